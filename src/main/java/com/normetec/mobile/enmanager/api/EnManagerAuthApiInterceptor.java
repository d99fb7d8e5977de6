/*
 * An OkHttp interceptor that passes each request down the chain unchanged, adding no header or
 * authentication of its own.
 */
package com.normetec.mobile.enmanager.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 엔카매니저 API Interceptor
 */

public class EnManagerAuthApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
