/*
 * Lazily builds one shared Retrofit client on MyServiceConfig.WATERMARK_BASE_URL and hands out
 * service implementations from it. The first call to getInstance runs the constructor, which
 * configures OkHttp and then Retrofit with the custom converter and the RxJava2 adapter.
 */
package com.tang.project.net.retrofit;

import com.tang.project.config.MyServiceConfig;
import com.tang.project.utils.MyUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 描述:      南京服务器
 */
public class RetrofitFactory_NanjingServer {

    private static RetrofitFactory_NanjingServer mRetrofitFactory;

    private final Retrofit mRetrofit;

    private boolean isAes = !MyUtils.isMyDebug();


    public static RetrofitFactory_NanjingServer getInstance() {
        // The null check is made twice, so the class lock is taken only while no instance exists.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_NanjingServer.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_NanjingServer();
                }
            }
        }
        return mRetrofitFactory;
    }


    /**
     * 获取请求示例
     * create接受的是 接口类.class
     */
    public <T> T create(final Class<T> service) {
        // Retrofit returns a proxy that implements the given service interface.
        return mRetrofit.create(service);
    }

    private RetrofitFactory_NanjingServer() {
        // Connecting times out after 15 s, reading and writing after 60 s, and the interceptors
        // run in the order they were added.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.headerInterceptor())
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();

        // The converter is created with encryption off and an empty password, so responses are
        // parsed as plain JSON.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(MyServiceConfig.WATERMARK_BASE_URL)
                .addConverterFactory(MGsonConverterFactory.create(false, ""))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

}
