/*
 * Keeps a static reference to the running application and lazily builds three Retrofit API
 * clients, each with its own base URL, auth interceptor and converter. The getters are
 * synchronized, so concurrent first callers share one client instead of each building its own, and
 * later calls return the cached instance. Every client delivers asynchronous callbacks through a
 * handler on the main looper, so code reacting to an enqueued call can touch views directly.
 */
package com.normetec.mobile.enmanager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.normetec.mobile.enmanager.api.EnManagerApiInterface;
import com.normetec.mobile.enmanager.api.EnManagerAuthApiInterceptor;
import com.normetec.mobile.enmanager.api.MobileApiInterface;
import com.normetec.mobile.enmanager.api.MobileAuthApiInterceptor;
import com.normetec.mobile.enmanager.api.NormetecApiInterface;
import com.normetec.mobile.enmanager.api.NormetecAuthApiInterceptor;
import com.normetec.mobile.enmanager.utils.EnManagerProperty;

import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EnManagerApplication extends Application {

    private static EnManagerApplication appInstance;

    private MobileApiInterface mobileApiInterface;
    private NormetecApiInterface normetecApiInterface;
    private EnManagerApiInterface enManagerApiInterface;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate runs, getAppInstance returns null.
        appInstance = this;
    }

    public static EnManagerApplication getAppInstance() {
        return appInstance;
    }

    public synchronized MobileApiInterface getMobileApiInterface() {
        if (mobileApiInterface == null) {
            // The mobile API gets plain-string bodies through the scalars converter and is the
            // only one whose interceptor is handed this context.
            mobileApiInterface = createRetrofit(EnManagerProperty.API_URL, new MobileAuthApiInterceptor(this),
                    ScalarsConverterFactory.create()).create(MobileApiInterface.class);
        }
        return mobileApiInterface;
    }

    public synchronized NormetecApiInterface getNormetecApiInterface() {
        if (normetecApiInterface == null) {
            // Same base URL as the mobile API but with Gson conversion, so its methods can return
            // parsed model objects.
            normetecApiInterface = createRetrofit(EnManagerProperty.API_URL, new NormetecAuthApiInterceptor(),
                    GsonConverterFactory.create()).create(NormetecApiInterface.class);
        }
        return normetecApiInterface;
    }

    public synchronized EnManagerApiInterface getEnManagerApiInterface() {
        if (enManagerApiInterface == null) {
            // Points at the site URL rather than the API URL, with plain-string bodies.
            enManagerApiInterface = createRetrofit(EnManagerProperty.SITE_URL, new EnManagerAuthApiInterceptor(),
                    ScalarsConverterFactory.create()).create(EnManagerApiInterface.class);
        }
        return enManagerApiInterface;
    }

    /**
     * 비동기 호출의 결과는 메인 스레드에서 받는다.
     */
    private Retrofit createRetrofit(String baseUrl, Interceptor interceptor, Converter.Factory converterFactory) {
        // Created once per Retrofit instance and captured by the executor below, so enqueued
        // callbacks are posted to the main thread; synchronous execute() calls bypass it and
        // return on the caller's thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each API gets a fresh OkHttpClient, so a client only ever runs its own interceptor.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().addInterceptor(interceptor).build())
                .addConverterFactory(converterFactory)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }
}
