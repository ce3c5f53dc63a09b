/*
 * Lazily builds one shared Retrofit client for the main API. Its responses go through
 * MGsonConverterFactory with decryption on, and its calls can be returned as RxJava 2 types.
 * Callers get the singleton with getInstence and obtain service interfaces from create.
 */
package com.green.mainlibrary.retrofit.http;

import com.green.mainlibrary.config.HttpConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 创建Retrofit
 */
public class RetrofitFactory {
    private static RetrofitFactory mRetrofitFactory;
    private Retrofit mRetrofit;

    private RetrofitFactory() {
        // Timeouts are 5 s to connect, 10 s to read and 60 s to write. The tokenInterceptor result
        // is added before the logging interceptor, so OkHttp runs it first.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.tokenInterceptor())
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.BASE_URL)
                .addConverterFactory(MGsonConverterFactory.create(true))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public static RetrofitFactory getInstence() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory();
                }
            }
        }
        return mRetrofitFactory;
    }

    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }

}
