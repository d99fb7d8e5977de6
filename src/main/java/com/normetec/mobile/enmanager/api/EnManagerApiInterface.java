/*
 * Declares Retrofit calls for the login, logout and password-change form posts. Each takes its
 * target URL as an argument at call time and returns the raw response body as a String. Logout and
 * password change also take a cookie string, which is sent as the Cookie header.
 */
package com.normetec.mobile.enmanager.api;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface EnManagerApiInterface {

    //Login
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<String> postLogin(@Url String url, @FieldMap HashMap<String, String> params);

    //Logout
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<String> postLogout(@Header("Cookie") String cookie, @Url String url, @Field("userid") String userId);

    // 비밀번호정보변경
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST
    Call<String> postUpdatePasswordInfo(@Header("Cookie") String cookie, @Url String url, @FieldMap HashMap<String, String> params);
}
