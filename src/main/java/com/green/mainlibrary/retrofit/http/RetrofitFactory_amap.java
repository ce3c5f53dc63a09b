/*
 * Lazily builds one shared Retrofit client for the map query service, with the same timeouts as
 * the other factories and only the logging interceptor.
 */
package com.green.mainlibrary.retrofit.http;

import com.green.mainlibrary.config.HttpConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建Retrofit
 */
public class RetrofitFactory_amap {
    private static RetrofitFactory_amap mRetrofitFactory;
    private Retrofit mRetrofit;

    private RetrofitFactory_amap(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        // Uses Retrofit's standard Gson converter rather than MGsonConverterFactory, so responses
        // are neither decrypted nor retried with empty arrays turned into null.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.amap_url)
                .addConverterFactory(GsonConverterFactory.create())         //json  gson
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Double-checked creation: the second null check inside the class lock stops two threads that
     * both saw null from each building a client.
     */
    public static RetrofitFactory_amap getInstence(){
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_amap.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_amap();
                }
            }
        }
        return mRetrofitFactory;
    }

    public <T> T create(final Class<T> service)
    {
        return mRetrofit.create(service);
    }

}
