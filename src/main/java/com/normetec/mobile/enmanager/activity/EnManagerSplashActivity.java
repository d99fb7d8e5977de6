/*
 * Launch screen that decides which screen the app opens first. When started from a push while
 * ActivityManager already tracks other activities, it closes at once. Otherwise it fetches intro
 * notices, selectNotice picks at most one, and showNoticeDialog then closes the app, opens the
 * store, settings or a browser, or calls prepareNextScreen. prepareNextScreen runs auto-login on a
 * worker thread and posts a Bundle with the push extras and the login result to handler.
 * moveToNextScreen then runs on the main thread and opens the web view after a successful login or
 * the login screen otherwise, plus a sub web view when a link notice set pendingUrl.
 */
package com.normetec.mobile.enmanager.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;

import com.normetec.mobile.enmanager.ActivityManager;
import com.normetec.mobile.enmanager.EnManagerApplication;
import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.common.EnManagerConstants;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.dialog.EnManagerCommonDialog;
import com.normetec.mobile.enmanager.model.NoticeData;
import com.normetec.mobile.enmanager.network.EnManagerLoginInterface;
import com.normetec.mobile.enmanager.network.NetworkUtil;
import com.normetec.mobile.enmanager.utils.EnManagerCommonUtil;
import com.normetec.mobile.enmanager.utils.Log;
import com.normetec.mobile.enmanager.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.util.ObjectUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnManagerSplashActivity  extends BaseActivity {

    /**
     * Set only by the positive button of a link notice. moveToNextScreen opens it in a sub web
     * view on top of the first screen.
     */
    private String pendingUrl;

    /**
     * The handler is created with the activity on the main thread. Messages posted from
     * prepareNextScreen's worker thread are therefore handled here on the UI thread, where
     * activities are started.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moveToNextScreen(msg.getData());
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the boolean is used here and the new Bundle is dropped. The extras are copied again
        // into a fresh bundle inside prepareNextScreen.
        boolean isPushExists = extractPushExtras(new Bundle());

        // When a push launch finds more than one activity tracked, the splash closes without
        // showing a layout or making the intro request.
        if(isPushExists && ActivityManager.getInstance().getActivityList().size() > 1){
            Log.d("EnManagerSplashActivity", "ActivityManager.getInstance().getActivityList().size() > 1");
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            requestAppIntro();
        }
    }

    /**
     * Orders notices by descending notice type, so higher type values are checked first; for
     * example, types 3, 1, 4 sort to 4, 3, 1.
     */
    class NoticeTypeComparator implements Comparator {
        public int compareNoticeType(NoticeData notice1, NoticeData notice2) {
            return notice1.getNoticeType() > notice2.getNoticeType() ? -1 : (notice1.getNoticeType() < notice2.getNoticeType() ? 1 : 0);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareNoticeType ((NoticeData) o1, (NoticeData) o2);
        }
    }

    /**
     * Returns the first notice, in the sorted order, whose condition holds; a null or empty list
     * returns null. No-support-OS notices need the device SDK level below the notice's version
     * number. Both update types need a positive compareVersion of the notice version against the
     * installed one. Server notices and all other types match unconditionally. The sort reorders
     * the caller's list in place.
     */
    private NoticeData selectNotice(ArrayList<NoticeData> notices){
        NoticeData resultNotice = null;

        if(ObjectUtils.isEmpty(notices)){
            return resultNotice;
        }

        String currentVersion = EnManagerCommonUtil.getVersion(this);

        Collections.sort(notices, new NoticeTypeComparator());

        for (NoticeData notice : notices)  {
            if (EnManagerConstants.NOTICE_TYPE_NO_SUPPORT_OS == notice.getNoticeType()) {
                // For example, a notice version "26" selects the notice on a device with SDK_INT
                // 24, but on SDK_INT 28 it is skipped and the loop moves on.
                if (Build.VERSION.SDK_INT < StringUtil.parseInt(notice.getVersion())) {
                    resultNotice = notice;
                    break;
                }
            } else if (EnManagerConstants.NOTICE_TYPE_SERVER_COMMING_SOON == notice.getNoticeType()) {
                resultNotice = notice;
                break;
            } else if (EnManagerConstants.NOTICE_TYPE_VERSION_FORCE_UPDATE == notice.getNoticeType()) {
                if(EnManagerCommonUtil.compareVersion(notice.getVersion(), currentVersion) > 0){
                    resultNotice = notice;
                    break;
                }
            } else if (EnManagerConstants.NOTICE_TYPE_VERSION_UPDATE == notice.getNoticeType()) {
                if(EnManagerCommonUtil.compareVersion(notice.getVersion(), currentVersion) > 0){
                    resultNotice = notice;
                    break;
                }
            } else {
                resultNotice = notice;
                break;
            }

        }

        return resultNotice;
    }

    private void requestAppIntro(){
        // Without a network the error dialog appears, and its only button closes the splash.
        if (!NetworkUtil.isAvailNetwork(EnManagerSplashActivity.this)) {
            networkErrorDialogShow();
        } else {

            try{
                Call<String> call = EnManagerApplication.getAppInstance().getMobileApiInterface().getAppIntro("EnManager", "Android");

                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        int statusCode = response.code();

                        String resultString = null;

                        ArrayList<NoticeData> resultList = null;

                        // A 204 response falls into the else branch like an HTTP error, so the
                        // error toast shows and resultList stays null.
                        if (response.isSuccessful() && statusCode != 204) {
                            resultString = response.body();

                            if (!StringUtil.isNull(resultString)) {
                                Gson gson = new Gson();
                                JsonParser jsonParser = new JsonParser();
                                // The body must be a JSON object whose "notices" array maps to
                                // NoticeData. The try below covers only building and enqueueing
                                // the call, not this parsing.
                                JsonObject jsonObject = jsonParser.parse(resultString).getAsJsonObject();

                                resultList = gson.fromJson(jsonObject.getAsJsonArray("notices"), new TypeToken<List<NoticeData>>() {
                                }.getType());
                            }

                        } else{
                            toastMessage(R.string.network_message_get_data_error);
                        }

                        // After an HTTP error or an empty body the list is null, so nothing is
                        // selected and startup continues.
                        NoticeData selectedNotice = selectNotice(resultList);

                        if(!ObjectUtils.isEmpty(selectedNotice)){

                            //Notice dialog 가 실행되면 내부 대화상자의 이벤트에 따라 처리된다.
                            showNoticeDialog(selectedNotice);
                        } else{
                            //Notice dialog 가 실행되지 않는 경우 다음 화면으로 이동한다.
                            prepareNextScreen();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A failed request does not block startup: the next screen is prepared and
                        // a timeout toast is shown.
                        prepareNextScreen();
                        toastMessage(R.string.network_message_timeout);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                prepareNextScreen();
                toastMessage(R.string.network_message_timeout);
            }
        }
    }

    /**
     * Each branch wires the buttons for one notice type. The dialog can't be dismissed by back or
     * by an outside touch, and every button wired here ends in finish() or prepareNextScreen.
     */
    private void showNoticeDialog(final NoticeData notice){
        final EnManagerCommonDialog dialog = new EnManagerCommonDialog(this);
        dialog.setDialogTitle(notice.getTitle());
        dialog.setDialogMessage(notice.getContents());

        // For an optional update, "update" opens the store page for this package and closes the
        // splash, while "later" continues startup.
        if(EnManagerConstants.NOTICE_TYPE_VERSION_UPDATE == notice.getNoticeType()){
            dialog.setOnPositiveListener(getString(R.string.txt_do_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(EnManagerConstants.URI_SCHEME_MARKET + getPackageName()));
                    startActivity(marketLaunch);

                    finish();
                }
            });

            dialog.setOnNegativeListener(getString(R.string.txt_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    prepareNextScreen();
                }
            });
        }else if(EnManagerConstants.NOTICE_TYPE_VERSION_FORCE_UPDATE == notice.getNoticeType()){
            // A forced update offers only the store button, so startup can't continue past this
            // notice.
            dialog.setOnPositiveListener(getString(R.string.txt_do_update), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(EnManagerConstants.URI_SCHEME_MARKET + getPackageName()));
                    startActivity(marketLaunch);

                    finish();
                }
            });

        }else if(EnManagerConstants.NOTICE_TYPE_SERVER_COMMING_SOON == notice.getNoticeType()){
            // For a server notice the only button closes the app.
            dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

        }else if(EnManagerConstants.NOTICE_TYPE_NO_SUPPORT_OS == notice.getNoticeType()){
            // Without a url the notice is informational and startup continues. With a url, the
            // user can open device info settings, or can either close the app (url "exit") or open
            // the url in a browser.
            if (StringUtil.isNull(notice.getUrl())) {
                dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareNextScreen();
                    }
                });
            } else {
                dialog.setOnNegativeListener(getString(R.string.txt_system_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
                        startActivity(intent);
                        finish();
                    }
                });

                dialog.setOnPositiveListener("exit".equals(notice.getUrl()) ? getString(R.string.txt_exit) : getString(R.string.txt_go_mobile_web), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("exit".equals(notice.getUrl())) {
                            finish();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getUrl()));
                            startActivity(intent);

                            finish();
                        }
                    }
                });
            }

        }else{
            if(EnManagerConstants.NOTICE_TYPE_LINK == notice.getNoticeType()){
                dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url is kept in pendingUrl rather than opened here, so it appears
                        // above the first screen once prepareNextScreen finishes.
                        pendingUrl = notice.getUrl();
                        prepareNextScreen();
                    }
                });
            }else{
                dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareNextScreen();
                    }
                });
            }
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Copies the push type and url from the launching intent into the given bundle, under the keys
     * the next screen reads. Returns true only when the intent has a push type; the url may then
     * be null.
     */
    private boolean extractPushExtras(Bundle extras){

        boolean isPushExists = false;

        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(EnManagerConstants.PUSH_RECIEVE_TYPE)) {
            String serviceType = getIntent().getExtras().getString(EnManagerConstants.PUSH_RECIEVE_TYPE);
            String url = getIntent().getExtras().getString(EnManagerConstants.PUSH_RECIEVE_URL);

            extras.putString(EnManagerConstants.KEY_PUSH_TYPE, serviceType);
            extras.putString(EnManagerConstants.KEY_PUSH_URL, url);

            Log.e("EnManagerSplashActivity", "serviceType = " + serviceType);
            Log.e("EnManagerSplashActivity", "url = " + url);

            isPushExists = true;
        }

        return  isPushExists;
    }

    /**
     * tryAutoLogin performs the login request synchronously, so it runs on a new thread. The
     * bundle then reaches the main thread through handler.
     */
    private void prepareNextScreen(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                extractPushExtras(bundle);

                bundle.putBoolean(EnManagerConstants.KEY_IS_LOGIN, tryAutoLogin());

                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    private void moveToNextScreen(Bundle extras) {

        // The network is checked again at navigation time. Without it the error dialog replaces
        // navigation, even after the notice step.
        if (!NetworkUtil.isAvailNetwork(EnManagerSplashActivity.this)) {
            networkErrorDialogShow();
        } else {

            Intent intent;

            // A missing key defaults to false, which sends the user to the login screen.
            if(extras.getBoolean(EnManagerConstants.KEY_IS_LOGIN, false)){
                intent = new Intent(EnManagerSplashActivity.this, EnManagerWebviewActivity.class);
            }else{
                intent = new Intent(EnManagerSplashActivity.this, EnManagerLoginActivity.class);
            }

            // The push type and url are forwarded so the opened screen can act on the push.
            intent.putExtras(extras);

            startActivity(intent);

            // The sub web view starts after the main screen, so it opens on top of it.
            if(!StringUtil.isNull(pendingUrl)){
                Intent subIntent = new Intent(EnManagerSplashActivity.this, EnManagerSubWebviewActivity.class);
                subIntent.putExtra(EnManagerConstants.KEY_REQUEST_URL, pendingUrl);
                startActivity(subIntent);
            }

            finish();
        }
    }

    /**
     * 이전에 로그인 한 정보로 사용자 인증
     * @return 인증 결과
     */
    private boolean tryAutoLogin(){

        // Returns true only when auto-login is enabled and the stored credentials receive HTTP
        // 200. Disabled auto-login, any other status or any exception returns false. It blocks, so
        // it is called only from prepareNextScreen's worker thread.
        boolean authResult = false;

        try{
            if(EnManagerSharedData.getAutoLogin(EnManagerSplashActivity.this)){
                String id = EnManagerSharedData.getLoginId(EnManagerSplashActivity.this);
                String password =  EnManagerSharedData.getLoginPassword(EnManagerSplashActivity.this);

                EnManagerLoginInterface loginInterface = new EnManagerLoginInterface(EnManagerSplashActivity.this);

                Log.d("EnManagerSplashActivity", "id = " + id);

                int loginStatus = loginInterface.requestLogin(id, password, "ENC", true);

                authResult = HttpURLConnection.HTTP_OK == loginStatus;

                Log.d("EnManagerSplashActivity", "loginStatus = " + loginStatus);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return authResult;
    }

    /**
     * Non-cancelable dialog whose only button closes the splash, used whenever the network is
     * unavailable.
     */
    public void networkErrorDialogShow() {
        EnManagerCommonDialog dialog = new EnManagerCommonDialog(EnManagerSplashActivity.this);
        dialog.setDialogMessage(getString(R.string.network_message_connect_error));
        dialog.setOnPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * onStart and onPause only delegate to BaseActivity.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
