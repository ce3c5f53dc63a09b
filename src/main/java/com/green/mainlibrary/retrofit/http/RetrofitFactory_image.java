/*
 * Keeps one shared Retrofit instance pointed at HttpConfig.BASE_URL and hands out API interface
 * proxies from it. The private constructor first builds an OkHttp client with timeouts and the
 * token interceptor from InterceptorUtil_image, then wraps it with converters and an RxJava2 call
 * adapter. getInstence builds that singleton lazily on first use, and create delegates every proxy
 * request to it.
 */
package com.green.mainlibrary.retrofit.http;

import com.green.mainlibrary.config.HttpConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory_image {
    private static RetrofitFactory_image mRetrofitFactory;
    private final Retrofit mRetrofit;

    private RetrofitFactory_image() {
        // Connecting may take 5 seconds, reading 20 and writing 60, so uploads get the longest
        // allowance; every request passes through the token interceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
                .addInterceptor(InterceptorUtil_image.tokenInterceptor())
                .build();

        // Converters are tried in the order added, so plain String and primitive bodies go to the
        // scalars converter and all other types fall through to the Gson-based one.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())//可以发送普通字符串
                .addConverterFactory(MGsonConverterFactory.create(false))//可以将数据返回直接转为json
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//用于发送rx请求
                .client(client)
                .build();
    }


    //外部通过调用此方法获得单例
    public static RetrofitFactory_image getInstence() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // threads that both saw null from each building a client.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_image.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_image();
                }
            }
        }
        return mRetrofitFactory;
    }


    //获得ApiService接口中的请求方法
    public <T> T create(Class<T> tClass) {
        // The returned proxy sends each call through this factory's single shared client and base
        // URL.
        return mRetrofit.create(tClass);
    }

}
