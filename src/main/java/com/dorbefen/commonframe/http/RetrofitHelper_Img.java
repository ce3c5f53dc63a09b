/*
 * Builds its own OkHttp client with a response cache, timeouts and an interceptor, then a Retrofit
 * instance on the general host. It exposes the resulting ApiService through a lazily created
 * singleton, like RetrofitHelper.
 */
package com.dorbefen.commonframe.http;

import com.dorbefen.commonframe.config.AppFileConfig;
import com.dorbefen.commonframe.http.aes.BaseRetrofitHelper;
import com.dorbefen.commonframe.http.aes.InterceptorUtil;
import com.dorbefen.commonframe.http.aes.MGsonConverterFactory;
import com.dorbefen.framework.ConstantConfig;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 常规接口,带缓存，添加缓存路径
 */
public final class RetrofitHelper_Img extends BaseRetrofitHelper {

    private static RetrofitHelper_Img RETROFIT_CLIENT;

    public static ApiService getInstance() {
        if (RETROFIT_CLIENT == null) {
            synchronized (RetrofitHelper_Img.class) {
                if (RETROFIT_CLIENT == null) {
                    RETROFIT_CLIENT = new RetrofitHelper_Img();
                }
            }
        }
        return RETROFIT_CLIENT.apiService;
    }

    private RetrofitHelper_Img() {
        // Depends on AppFileConfig.init having run, since the cache folder is taken from the app's
        // files directory.
        File cacheFile = new File(AppFileConfig.getCacheFile(), "responses");
        // 1024 * 1024 * 10 bytes is a 10 MiB cache limit.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
        OkHttpClient retrofitClient = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(InterceptorUtil.isAesInterceptor(false))
                .build();

        Retrofit mRetrofit = new Retrofit.Builder()
                .baseUrl(ConstantConfig.GENERAL_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MGsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(retrofitClient)
                .build();
        // Fills the inherited apiService field that getInstance returns.
        apiService = mRetrofit.create(ApiService.class);
    }

}
