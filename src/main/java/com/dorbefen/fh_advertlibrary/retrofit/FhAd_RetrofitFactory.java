/*
 * Builds and caches one Retrofit client for the advert host set in AdvertConfig, with Gson
 * conversion and RxJava 2 call adapters. getInstance rebuilds the client whenever the configured
 * host string changes and otherwise returns the cached one. An OkHttp interceptor appends package,
 * channel and oaid query parameters to every request.
 */
package com.dorbefen.fh_advertlibrary.retrofit;

import android.content.Context;

import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.dorbefen.fh_advertlibrary.utils.Fhad_PackageUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 指向 AdvertConfig.GENERAL_HOST_BUSS 的 Retrofit；每个请求带上包名、渠道和 OAID
 */
public class FhAd_RetrofitFactory {
    /**
     * Both fields are read and written only inside the synchronized getInstance; host holds the
     * normalized base URL that the cached retrofit was built with.
     */
    private static Retrofit retrofit;
    private static String host;

    public static synchronized Retrofit getInstance(Context context) {
        // Retrofit rejects a base URL without a trailing slash, so one is appended when it is
        // absent.
        String baseUrl = AdvertConfig.GENERAL_HOST_BUSS.endsWith("/") ? AdvertConfig.GENERAL_HOST_BUSS : AdvertConfig.GENERAL_HOST_BUSS + "/";
        if (retrofit == null || !baseUrl.equals(host)) {
            final String packageName = Fhad_PackageUtil.getPackageName(context);
            // Package and channel are read once per build and captured by the interceptor; a null
            // channel just leaves the parameter out.
            final String channel = Fhad_PackageUtil.getChannelName(context, "UMENG_CHANNEL");
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        HttpUrl.Builder url = chain.request().url().newBuilder()
                                .addQueryParameter("package", packageName);
                        if (channel != null) url.addQueryParameter("channel", channel);
                        // oaid is read on each request, so a value set after the client was built
                        // is still sent.
                        if (AdvertConfig.oaid != null) url.addQueryParameter("oaid", AdvertConfig.oaid);
                        return chain.proceed(chain.request().newBuilder().url(url.build()).build());
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            host = baseUrl;
        }
        return retrofit;
    }
}
