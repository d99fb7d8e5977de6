/*
 * Adds a fixed Bearer token header to each request except one whose encoded path is exactly
 * /oauth/token, so the token endpoint is called without it.
 */
package com.normetec.mobile.enmanager.api;

import com.normetec.mobile.enmanager.utils.StringUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 엔카 API Interceptor
 */

public class NormetecAuthApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String token = "YOUR_API_ACCESS_TOKEN";
        // The comparison is exact, so a token endpoint reached under a longer path prefix would
        // still receive the header.
        if(!StringUtil.isNull(token) && !"/oauth/token".equals(request.url().encodedPath())) {
            request = request.newBuilder()
                    .addHeader("Authorization", "Bearer " + token)
                    .build();
        }

        return chain.proceed(request);
    }
}
