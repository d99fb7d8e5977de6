package com.normetec.mobile.enmanager.api;

import com.normetec.mobile.enmanager.model.AuthToken;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * 엔카 API Interface
 */

public interface NormetecApiInterface {

    //Auth
    @POST("oauth/token")
    Call<AuthToken> getAuthKey(@Query("grant_type") String grantType, @Query("scope") String scope,
                               @Query("client_id") String clientId, @Query("client_secret") String clientSecret);

    //Push Info
    @Headers({"Accept: application/json"})
    @PUT("message/push/device")
    Call<ResponseBody> putPushInfo(@Body HashMap<String, Object> params);
}
