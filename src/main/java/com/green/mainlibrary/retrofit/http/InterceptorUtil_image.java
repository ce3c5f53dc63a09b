/*
 * Builds OkHttp interceptors for image requests. tokenInterceptor appends the stored user id and
 * token, package details, device brand, model and OS version, and noAes=1 to each request's URL,
 * keeping its method and body. LogInterceptor returns a logger whose messages go nowhere.
 */
package com.green.mainlibrary.retrofit.http;

import android.os.Build;

import com.green.mainlibrary.app.BaseApplication;
import com.green.mainlibrary.info.PackageUtil;
import com.green.mainlibrary.utils.SPUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

public class InterceptorUtil_image {
    public static String TAG = "InterceptorUtil";

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private static String Token = "";

    /**
     * The sink lambda ignores every message, and no level is set, so the logger keeps its default
     * level.
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        return new HttpLoggingInterceptor(message -> {
        });
    }

    public static Interceptor tokenInterceptor() {
        return chain -> {
            // Both fall back to "0" when nothing is stored.
            String user_id = (String) SPUtils.get(BaseApplication.getContext(), "user_id", "0");
            String token = (String) SPUtils.get(BaseApplication.getContext(), "token", "0");

            Request originalRequest = chain.request();

            // Setting scheme and host to the URL's own values leaves them unchanged, so only the
            // appended parameters differ from the original URL.
            HttpUrl.Builder builder = originalRequest.url().newBuilder()
                    .scheme(originalRequest.url().scheme())
                    .host(originalRequest.url().host());
            // Values are appended, not replaced. For example, ?w=100 becomes
            // ?w=100&user_id=…&token=…, and a URL already carrying user_id gets a second one.
            builder.addQueryParameter("user_id", user_id)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", PackageUtil.getPackageName())
                    .addQueryParameter("version", "" + PackageUtil.getVersionCode())
                    .addQueryParameter("channel", PackageUtil.getChannelName("UMENG_CHANNEL"))
                    .addQueryParameter("brand", Build.BRAND)
                    .addQueryParameter("model", Build.MODEL)
                    .addQueryParameter("os_version", Build.VERSION.RELEASE)
                    .addQueryParameter("noAes", "1");         // 表示不启用加密

            HttpUrl HttpUrlCommonUrl = builder.build();

            // newBuilder keeps the original headers, unlike tokenInterceptor in InterceptorUtil,
            // which builds a fresh request.
            Request request = originalRequest.newBuilder()
                    .method(originalRequest.method(), originalRequest.body())
                    .url(HttpUrlCommonUrl)
                    .build();

            return chain.proceed(request);
        };
    }
}
