/*
 * Builds the one ApiService that subclasses call, on an OkHttp client with a 10 MiB response cache
 * in the app's external cache directory and fixed timeouts. A logging interceptor and one request
 * rewriter, chosen by isAes, sit in front of the network. The same flag tells
 * MGsonConverterFactory whether to decrypt response bodies, so requests and responses always agree
 * on encryption.
 */
package com.dorbefen.commonframe.http.aes;

import com.dorbefen.commonframe.FrameApplication;
import com.dorbefen.commonframe.http.ApiService;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 用于管理ApiService的辅助类
 */

public class BaseRetrofitHelper {
    protected ApiService apiService;

    /**
     * Interceptors run in the order added, so the logger sees the request before the AES or plain
     * interceptor rewrites it. It then sees the response that comes back through them.
     */
    protected BaseRetrofitHelper(boolean isAes,String baseURL) {
        File cacheFile = new File(FrameApplication.mContext.getExternalCacheDir(), "responses");
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(cacheFile, cacheSize);
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .addInterceptor(InterceptorUtil.isAesInterceptor(isAes))
                .build();
        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl(baseURL) //必须要以 "/"  标识 结束
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MGsonConverterFactory.create(isAes))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Leaves apiService null; a subclass using this constructor must assign it before any call.
     */
    protected BaseRetrofitHelper() {
    }


}
