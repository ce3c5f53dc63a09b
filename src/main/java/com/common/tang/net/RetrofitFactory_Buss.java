/*
 * Holds one lazily built Retrofit instance shared by all business requests and hands out NetAPI
 * proxies from it. Its OkHttp client adds the header and logging interceptors and allows 15
 * seconds to connect and 60 seconds to read or write.
 */
package com.common.tang.net;

import com.tang.project.config.MyServiceConfig;
import com.tang.project.net.retrofit.InterceptorUtil;
import com.tang.project.net.retrofit.MGsonConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitFactory_Buss {

    private static RetrofitFactory_Buss mRetrofitFactory;
    private final Retrofit mRetrofit;

    private boolean isAes = true;

    private RetrofitFactory_Buss() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.headerInterceptor())
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .build();
        // isAes is never changed in this class, so the converter is always built with it true and
        // with the fixed string argument.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(MyServiceConfig.BASE_URL)
                .addConverterFactory(MGsonConverterFactory.create(isAes,"abc0123456789abc"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }

    /**
     * The first caller builds the instance under the class lock; the second null check stops a
     * thread that waited on the lock from building another.
     */
    public static RetrofitFactory_Buss getInstance() {
        if (mRetrofitFactory == null) {
            synchronized (RetrofitFactory_Buss.class) {
                if (mRetrofitFactory == null)
                    mRetrofitFactory = new RetrofitFactory_Buss();
            }
        }
        return mRetrofitFactory;
    }


    public <T> T create(final Class<T> service) {
        return mRetrofit.create(service);
    }
}
