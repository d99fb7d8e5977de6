/*
 * Declares one Retrofit GET to mobile/app, sending the app name and target OS as query parameters.
 */
package com.normetec.mobile.enmanager.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MobileApiInterface {

    // 최신 앱 정보 가져오기
    @GET("mobile/app")
    Call<String> getAppIntro(@Query("appName") String appName, @Query("targetOs") String targetOs);
}
