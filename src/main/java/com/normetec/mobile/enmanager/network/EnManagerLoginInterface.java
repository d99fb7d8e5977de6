/*
 * Runs login, logout and password change against the server through Retrofit calls that block on
 * execute(), so the int-returning methods must run off the main thread. The asynchronous
 * requestLogout overload does this with an AsyncTask and passes the code to the stored listener
 * through notifyResult on the UI thread. Each response's JSON "result" field is mapped to one of
 * the int constants. A successful login stores the session cookie in the WebView CookieManager and
 * in shared data, saves the credentials and may register FCM. A successful logout clears cookies,
 * blanks the stored credentials and registers FCM again with an empty id.
 */
package com.normetec.mobile.enmanager.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.normetec.mobile.enmanager.EnManagerApplication;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.fcm.FcmManager;
import com.normetec.mobile.enmanager.utils.EnManagerProperty;
import com.normetec.mobile.enmanager.utils.Log;
import com.normetec.mobile.enmanager.utils.StringUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class EnManagerLoginInterface {

    /**
     * Result codes are grouped by range: 2xx for success, 3xx for login and password-change
     * failures, 4xx for logout failures.
     */
    public static final int RESULT_LOGIN_SUCCESS = 200;
    public static final int RESULT_LOGOUT_SUCCESS = 210;
    public static final int RESULT_PASSWORD_MODIFY_SUCCESS = 220;

    public static final int RESULT_LOGIN_FAIL = 300;
    public static final int RESULT_LOGIN_FAIL_ID = 310;
    public static final int RESULT_LOGIN_FAIL_PASSWORD = 320;

    public static final int RESULT_PASSWORD_MODIFY_FAIL = 330;
    public static final int RESULT_PASSWORD_MODIFY_FAIL_SESSION = 340;
    public static final int RESULT_PASSWORD_MODIFY_FAIL_PASSWORD = 350;

    public static final int RESULT_LOGOUT_ERROR = 400;
    public static final int RESULT_LOGOUT_FAIL_SESSION = 410;

    /**
     * Has one constant per int result code, each with a Korean label that getActionName returns.
     * The int methods below return the int constants, not these values.
     */
    public enum LOGIN_RESULT_ACTION {
        RESULT_LOGIN_SUCCESS("로그인성공"),
        RESULT_LOGOUT_SUCCESS("로그아웃성공"),
        RESULT_PASSWORD_MODIFY_SUCCESS("패스워드변경성공"),

        RESULT_LOGIN_FAIL("로그인실패"),
        RESULT_LOGIN_FAIL_ID("로그인아이디없음"),
        RESULT_LOGIN_FAIL_PASSWORD("로그인패스워드실패"),

        RESULT_PASSWORD_MODIFY_FAIL("패스워드변경실패"),
        RESULT_PASSWORD_MODIFY_FAIL_SESSION("패스워드변경실패세션끊김"),
        RESULT_PASSWORD_MODIFY_FAIL_PASSWORD("패스워드변경실패패스워드틀림"),

        RESULT_LOGOUT_ERROR("로그아웃에러"),
        RESULT_LOGOUT_FAIL_SESSION("로그아웃실패세션");

        LOGIN_RESULT_ACTION(String name) {
            actionName = name;
        }

        private String actionName;

        public String getActionName() {
            return actionName;
        }
    }

    private Activity activity;
    private CookieManager cookieManager;

    /**
     * The activity serves as the Context for every shared-data read and write and for FcmManager.
     * The WebView CookieManager singleton is fetched once here.
     */
    public EnManagerLoginInterface(Activity activity) {
        this.activity = activity;
        cookieManager = CookieManager.getInstance();
    }

    /**
     * Blocks until the server answers. pwType is sent unchanged, and sitecd is always MWORLD.
     * Network errors and bodies that are not a JSON object with a "result" field throw instead of
     * returning a fail code.
     */
    public int requestLogin(String id, String password, String pwType, boolean autoLogin) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userid", id);
        paramMap.put("userpw", password);
        paramMap.put("pwtype", pwType);
        paramMap.put("sitecd", "MWORLD");

        Call<String> call = EnManagerApplication.getAppInstance().getEnManagerApiInterface().postLogin(EnManagerProperty.SITE_URL+"/login.do", paramMap);
        Response<String> response = call.execute();
        // For a non-2xx status Retrofit leaves body() null, so the JSON parse below fails and the
        // method throws.
        String jsonData = response.body();
        Log.d("EnManagerLoginInterface", "response = " + response.toString());
        Log.d("EnManagerLoginInterface", "response jsonData received = " + !StringUtil.isNull(jsonData));

        JSONObject jsonObject = new JSONObject(jsonData);
        if ("SUCC".equals(jsonObject.getString("result"))) {
            // Only one Set-Cookie header value is read. If the header is missing or blank, no
            // cookie is stored, but login still succeeds.
            String cookieAndSession = response.headers().get("Set-Cookie");
            Log.d("EnManagerLoginInterface", "cookie And Session received = " + !StringUtil.isNull(cookieAndSession));
            if(!StringUtil.isNull(cookieAndSession)) {
                // Copying the cookie into the WebView store means WebView requests to SITE_URL
                // carry the session. The shared-data copy is what requestLogout and
                // requestPasswordModify send explicitly.
                cookieManager.setCookie(EnManagerProperty.SITE_URL, cookieAndSession);
                EnManagerSharedData.setCookie(activity, cookieAndSession);
            }
            // The stored password is the "userpw" value from the response, not the password
            // argument.
            saveLoginInfo(id, jsonObject.getString("userpw"), autoLogin);
            // FCM is registered on login only when the first push agreement is recorded. The flag
            // passed is whether the stored push preference equals the string "true".
            if(EnManagerSharedData.isPushFirstAgreed(activity)) {
                registerFcm(id, "true".equals(EnManagerSharedData.getPushAgree(activity)));
            }
            return RESULT_LOGIN_SUCCESS;
        } else if ("FAIL01".equals(jsonObject.getString("result"))) { // 아이디 틀림
            return RESULT_LOGIN_FAIL_ID;
        } else if ("FAIL02".equals(jsonObject.getString("result"))) { // 비번틀림
            return RESULT_LOGIN_FAIL_PASSWORD;
        } else {
            return RESULT_LOGIN_FAIL;
        }
    }

    /**
     * Sends the cookie saved at login with an empty body. Like requestLogin, it blocks and throws
     * when the body is missing or not JSON.
     */
    public int requestLogout() throws Exception {
        String cookie = EnManagerSharedData.getCookie(activity);

        Call<String> newCall = EnManagerApplication.getAppInstance().getEnManagerApiInterface().postLogout(cookie, EnManagerProperty.SITE_URL+"/logout.do", "");
        Response<String> logoutResponse = newCall.execute();
        String logoutJsonData = logoutResponse.body();
        JSONObject logoutJsonObject = new JSONObject(logoutJsonData);

        if ("SUCC".equals(logoutJsonObject.getString("result"))) {
            // Clears local state only after the server reports success. Credentials are blanked
            // and autoLogin turned off. FCM is then registered again with an empty id, keeping the
            // push preference. Unlike login, this does not check the first push agreement.
            clearCookies();
            saveLoginInfo("", "", false);
            registerFcm("", "true".equals(EnManagerSharedData.getPushAgree(activity)));
            return RESULT_LOGOUT_SUCCESS;
        } else if ("FAIL03".equals(logoutJsonObject.getString("result"))) {
            return RESULT_LOGOUT_FAIL_SESSION;
        } else {
            return RESULT_LOGOUT_ERROR;
        }
    }

    /**
     * Holds a single listener slot. A second asynchronous logout overwrites it, so every pending
     * task reports to the most recent listener.
     */
    private ILoginActionListener actionListener;

    public interface ILoginActionListener {

        /**
         * 로그인/로그아웃/패스워드 변경 결과 반환
         *
         * RESULT_LOGIN_SUCCESS : 로그인 성공
         * RESULT_LOGIN_FAIL : 로그인 실패
         * RESULT_LOGOUT_SUCCESS : 로그아웃 성공
         * RESULT_LOGOUT_ERROR : 로그아웃 실패
         * RESULT_PASSWORD_MODIFY_SUCCESS : 패스워드 변경 성공
         * RESULT_PASSWORD_MODIFY_FAIL : 패스워드 변경 실패
         */
        void result(int result);
    }

    /**
     * 로그아웃를 위한 백그라운드 실행 태스크
     */
    public void requestLogout(ILoginActionListener actionListener) {
        this.actionListener = actionListener;
        // doInBackground turns any exception into RESULT_LOGOUT_ERROR, so the listener always gets
        // a code. onPostExecute runs on the UI thread.
        AsyncTask<Void, Void, Integer> requestLogoutTask = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int result = RESULT_LOGOUT_ERROR;
                try {
                    result = requestLogout();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = RESULT_LOGOUT_ERROR;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                notifyResult(result);

            }
        };

        requestLogoutTask.execute();
    }

    private void notifyResult(Integer result){
        // With no listener set, the result is dropped silently.
        if (actionListener != null) {
            actionListener.result(result);
        }
    }

    /**
     * The login id, current password and new password are URL-encoded as UTF-8 before they go into
     * the map. pwtype is always RAW. passwordConfirm is what is sent as usernewpw.
     */
    public int requestPasswordModify(String password, String passwordConfirm) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userid", URLEncoder.encode(EnManagerSharedData.getLoginId(activity), "utf-8"));
        paramMap.put("userpw", URLEncoder.encode(password, "utf-8"));
        paramMap.put("pwtype", "RAW");
        paramMap.put("usernewpw", URLEncoder.encode(passwordConfirm, "utf-8"));
        paramMap.put("sitecd", "MWORLD");
        String cookie = EnManagerSharedData.getCookie(activity);
        Log.e("EnManagerLoginInterface", "jsession exists = " + !StringUtil.isNull(cookie));
        Call<String> call = EnManagerApplication.getAppInstance().getEnManagerApiInterface().postUpdatePasswordInfo(cookie, EnManagerProperty.SITE_URL + "/uptUserPasswordInfo.do", paramMap);
        Response<String> response = call.execute();
        String jsonData = response.body();
        Log.e("EnManagerLoginInterface", "jsonData = " + jsonData);

        JSONObject jsonObject = new JSONObject(jsonData);
        if ("SUCC".equals(jsonObject.getString("result"))) {
            return RESULT_PASSWORD_MODIFY_SUCCESS;
        } else if ("FAIL03".equals(jsonObject.getString("result"))) {
            return RESULT_PASSWORD_MODIFY_FAIL_SESSION;
        } else if ("FAIL04".equals(jsonObject.getString("result"))) {
            return RESULT_PASSWORD_MODIFY_FAIL_PASSWORD;
        } else {
            return RESULT_PASSWORD_MODIFY_FAIL;
        }
    }

    private void clearCookies() {
        Log.d("EnManagerLoginInterface", "쿠키제거 전 : " + cookieManager.getCookie(EnManagerProperty.SITE_URL));

        // Removes every cookie in the WebView store, not only those for SITE_URL. The log lines
        // before and after show the effect for SITE_URL.
        cookieManager.removeAllCookie();
        cookieManager.removeExpiredCookie();
        cookieManager.removeSessionCookie();

        Log.d("EnManagerLoginInterface", "쿠키제거 후 : " + cookieManager.getCookie(EnManagerProperty.SITE_URL));
    }

    /**
     * Writes the id, password and autoLogin flag together. Logout calls it with empty strings and
     * false to clear them.
     */
    private void saveLoginInfo(String id, String password, boolean autoLogin) {
        EnManagerSharedData.setLoginId(activity, id);
        EnManagerSharedData.setLoginPassword(activity, password);
        EnManagerSharedData.setAutoLogin(activity, autoLogin);
    }

    /**
     * Creates a new FcmManager on each call. Exceptions from registration propagate to the login
     * or logout caller.
     */
    private void registerFcm(String id, boolean useYN) throws Exception {
        new FcmManager(activity).registerEnManagerFcm(id, useYN);
    }

}
