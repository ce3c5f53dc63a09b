/*
 * Holds a shared Retrofit client for business endpoints that can be rebuilt against another base
 * address. Unlike RetrofitFactory, it adds only the logging interceptor and parses responses
 * without decryption. Both getInstance overloads write the same static field, so after a switch
 * the no-argument getInstance returns the client for the last base address given.
 */
package com.green.mainlibrary.retrofit.http;

import com.green.mainlibrary.config.HttpConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 创建 Retrofit，可切换 BaseURL
 */
public class RetrofitFactory_Buss {
    private static RetrofitFactory_Buss mRetrofitFactory;
    private final Retrofit mRetrofit;

    private RetrofitFactory_Buss() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.bussi_url)
                .addConverterFactory(MGsonConverterFactory.create(false)) //不需要加解密
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    private RetrofitFactory_Buss(String base_url){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        mRetrofit = new Retrofit.Builder()
                .baseUrl(base_url)
                .addConverterFactory(MGsonConverterFactory.create(false)) //不需要加解密
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }

    /**
     * Returns whatever instance already exists, even one built for a switched base address. It
     * builds one with the configured business address only when none exists.
     */
    public static RetrofitFactory_Buss getInstance() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_Buss.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_Buss();
                }
            }
        }
        return mRetrofitFactory;
    }
    //切换不同的BaseURL
    public static RetrofitFactory_Buss getInstance(String base_url) {
        // On first use this builds the client for base_url. Once an instance exists, each call
        // discards it and builds a new one. A service obtained earlier through create keeps the
        // Retrofit, and so the base address, it was made with.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_Buss.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_Buss(base_url);
                }
            }
        } else {
            mRetrofitFactory = null;
            mRetrofitFactory = new RetrofitFactory_Buss(base_url);
        }
        return mRetrofitFactory;
    }

    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }
}
