/*
 * Builds two OkHttp interceptors that only log. One routes the logging interceptor's lines to
 * LogUtils; the other prints each request's headers and body, then passes the request on
 * unchanged.
 */
package com.tang.project.net.retrofit;

import com.blankj.utilcode.util.LogUtils;

import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 拦截器工具类
 */
public class InterceptorUtil_image {

    public static String TAG = "InterceptorUtil";

    /**
     * 打印返回json数据拦截器
     *
     * @return 拦截器
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        return new HttpLoggingInterceptor(message -> {
            LogUtils.d(message);
        });
    }

    private static String Token = "";

    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static Interceptor headerInterceptor() {

        return chain -> {
            Request request = chain.request();
            LogUtils.d("aaaaa  RequestHeaders", "| RequestHeaders:{" + request.headers().toString() + "}");
            // Concatenates the RequestBody object itself, not its bytes, and prints null for
            // requests without a body such as GET.
            LogUtils.d("aaaaa  RequestMethod", "| RequestMethod:" + request.body());
            return chain.proceed(request);

        };

    }


}
