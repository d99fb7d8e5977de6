/*
 * Adds a Bearer access token to each outgoing request. When no token is stored, or the stored one
 * has expired, it first fetches a client-credentials token through NormetecApiInterface. The
 * fetched token gets an absolute expiry time, is saved through EnManagerCommonUtil, and is read
 * back to build the header. If the server answers 401, the token is fetched again and the request
 * is retried once. Token fetches run synchronously on the thread executing the intercepted call.
 */
package com.normetec.mobile.enmanager.api;

import android.content.Context;

import com.normetec.mobile.enmanager.EnManagerApplication;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.model.AuthToken;
import com.normetec.mobile.enmanager.utils.EnManagerCommonUtil;
import com.normetec.mobile.enmanager.utils.StringUtil;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 엔카 앱 Interceptor
 */

public class MobileAuthApiInterceptor implements Interceptor {
    /**
     * The context is static, so constructing another interceptor replaces the context that every
     * instance uses.
     */
    private  static Context appContext;
    public MobileAuthApiInterceptor(Context appContext) {
        MobileAuthApiInterceptor.appContext = appContext;
    }

    /**
     * Clears the stored v2 token string first, then blocks on a token request. On a failed call or
     * an empty token, setAuthToken is not called, and callers re-read whatever getAuthToken then
     * returns.
     */
    private void refreshAuthToken(){
        //토큰 갱신
        EnManagerSharedData.setApiAuthTokenV2(appContext, "");
        final NormetecApiInterface apiInterface = EnManagerApplication.getAppInstance().getNormetecApiInterface();
        Call<AuthToken> call = apiInterface.getAuthKey("client_credentials", "read",
                "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

        //Sync 호출
        try{
            Response<AuthToken> response = call.execute();
            if(response.isSuccessful()){
                AuthToken authToken = response.body();
                if(authToken!=null && !StringUtil.isNull(authToken.getAccessToken())){
                    Calendar cal = Calendar.getInstance();
                    // expiresIn is taken as seconds from now. For example, 3600 gives an expiry
                    // one hour after this call, stored in epoch milliseconds.
                    cal.add(Calendar.SECOND, authToken.getExpiresIn());
                    authToken.setExpiresDt(cal.getTimeInMillis());

                    EnManagerCommonUtil.setAuthToken(appContext, authToken);
                }
            }
        }catch (Exception e){
            // Any exception, including a network failure, is only printed, and intercept carries
            // on with whatever token it can read.
            e.printStackTrace();
        }
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        AuthToken authToken = EnManagerCommonUtil.getAuthToken(appContext);
        if(authToken==null || StringUtil.isNull(authToken.getAccessToken())) {
            //토큰 신규 생성
            refreshAuthToken();
            authToken = EnManagerCommonUtil.getAuthToken(appContext);
        } else {
            //토큰 존재하면 만료여부 확인 후 만료시, 토큰 갱신
            Calendar nowCal = Calendar.getInstance();
            long nowDt = nowCal.getTimeInMillis();
            // A token is reused until the current time passes expiresDt, with no early margin.
            if(nowDt > authToken.getExpiresDt()) {
                refreshAuthToken();
                authToken = EnManagerCommonUtil.getAuthToken(appContext);
            }
        }

        // If no token could be obtained, the header still goes out as "Bearer " followed by an
        // empty value.
        okhttp3.Response response = chain.proceed(request.newBuilder()
                .addHeader("Authorization", "Bearer " + (authToken != null ? StringUtil.nullToString(authToken.getAccessToken()) : ""))
                .build());

        //인증 실패 시 토큰 재발급 후 재요청
        if(response.code() == 401) {
            refreshAuthToken();
            AuthToken refreshAuthToken = EnManagerCommonUtil.getAuthToken(appContext);
            if(refreshAuthToken!=null && !StringUtil.isNull(refreshAuthToken.getAccessToken())) {
               // The first response is closed so its resources are released before the retry. The
               // retry happens once: a second 401 is returned as is, and if the refresh yields no
               // token the original 401 is returned.
               response.close();
               return chain.proceed(request.newBuilder()
                        .addHeader("Authorization", "Bearer " + refreshAuthToken.getAccessToken())
                        .build());
            }
        }

        return response;
    }
}
