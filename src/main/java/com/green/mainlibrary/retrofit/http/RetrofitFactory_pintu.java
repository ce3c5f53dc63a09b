/*
 * Lazily builds a single Retrofit client for HttpConfig.pintu_url and creates API interface
 * proxies bound to it. Its OkHttp setup uses the same timeouts and the token interceptor from
 * InterceptorUtil_image. Responses are decoded by the scalar converter for plain values and by the
 * Gson-based converter for everything else, and calls can be returned as RxJava2 types.
 * getInstance must be called to reach create.
 */
package com.green.mainlibrary.retrofit.http;

import com.green.mainlibrary.config.HttpConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory_pintu {
    private static RetrofitFactory_pintu mRetrofitFactory;
    private final Retrofit mRetrofit;

    private RetrofitFactory_pintu() {
        // Connect times out after 5 seconds, read after 20 and write after 60; the interceptor is
        // the one the image factory also uses.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(60, TimeUnit.SECONDS)//设置写的超时时间
                .addInterceptor(InterceptorUtil_image.tokenInterceptor())
                .build();

        // Order matters: the scalars converter claims String and primitive types before the
        // Gson-based converter sees them.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(HttpConfig.pintu_url)
                .addConverterFactory(ScalarsConverterFactory.create())//可以发送普通字符串
                .addConverterFactory(MGsonConverterFactory.create(false))//可以将数据返回直接转为json
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())//用于发送rx请求
                .client(client)
                .build();
    }


    //外部通过调用此方法获得单例
    public static RetrofitFactory_pintu getInstance() {
        // Double check: the first test skips the lock after creation, the second, inside the lock,
        // prevents a second instance when threads race on first use.
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_pintu.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new RetrofitFactory_pintu();
                }
            }
        }
        return mRetrofitFactory;
    }


    //获得ApiService接口中的请求方法
    public <T> T create(Class<T> tClass) {
        // Each proxy issues requests against pintu_url through the shared client.
        return mRetrofit.create(tClass);
    }

}
