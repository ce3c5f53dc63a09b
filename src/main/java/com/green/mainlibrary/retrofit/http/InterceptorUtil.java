/*
 * Builds OkHttp interceptors that attach the user id and token stored in shared preferences, along
 * with package and device details, to each request. tokenInterceptor merges these with the URL's
 * query parameters into one JSON object, encrypts it, and sends it as a single form field.
 * tokenInterceptor_NoAes instead copies the form fields and the common values into the URL without
 * encryption. LogInterceptor supplies a request logger to sit beside either one.
 */
package com.green.mainlibrary.retrofit.http;

import android.os.Build;
import android.util.Log;

import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;
import com.green.mainlibrary.app.BaseApplication;
import com.green.mainlibrary.info.PackageUtil;
import com.green.mainlibrary.utils.SPUtils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class InterceptorUtil {
    public static String TAG = "InterceptorUtil";

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /**
     * Messages go to Log.d under TAG at BASIC level, which logs request and response lines but not
     * headers or bodies.
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.d(TAG, "LogInterceptor() called :" + message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return loggingInterceptor;
    }

    public static Interceptor tokenInterceptor() {
        return chain -> {

            String apiData = "";
            // Both values fall back to "0" when nothing is stored, so a request is still sent for
            // a user with no saved session.
            String user_id = (String) SPUtils.get(BaseApplication.getContext(), "user_id", "0");
            String token = (String) SPUtils.get(BaseApplication.getContext(), "token", "0");
            Request originalRequest = chain.request();
            Request request = null;
            HttpUrl modifiedUrl = originalRequest.url();
            Set<String> oldparamsNames = modifiedUrl.queryParameterNames();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", user_id);
                jsonObject.put("token", token);
                jsonObject.put("package_name", PackageUtil.getPackageName());
                jsonObject.put("version", "" + PackageUtil.getVersionCode());
                jsonObject.put("channel", PackageUtil.getChannelName("UMENG_CHANNEL"));
                jsonObject.put("brand", android.os.Build.BRAND);
                jsonObject.put("model", android.os.Build.MODEL);
                jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
                String contrystr = Locale.getDefault().getCountry();
                // lang is zh when the default locale's country code is zh or CN, and en otherwise.
                if (contrystr.equals("zh") || contrystr.equals("CN")) {
                    jsonObject.put("lang", "zh");
                } else {
                    jsonObject.put("lang", "en");
                }

                // Query parameters are put after the common fields, so a parameter with the same
                // name replaces the common value. For ?token=abc&page=2, the JSON carries token
                // abc and page 2. Only the first value of a repeated name is taken.
                for (String name : oldparamsNames){
                    jsonObject.put(name, modifiedUrl.queryParameter(name));
                }

                // 参数整体加密后以 APIDATA 表单字段提交
                FH_CipherUtilWithPHP fh_cipherUtilWithPHP = new FH_CipherUtilWithPHP();
                apiData = fh_cipherUtilWithPHP.encrypt(jsonObject.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("APIDATA",apiData);
            // A fresh request is built, so the original method, headers and body are not carried
            // over. Every call goes out as a POST to the unchanged URL, query string included,
            // with APIDATA as its only form field.
            request = new Request.Builder()
                    .url(originalRequest.url())
                    .post(formBuilder.build())
                    .build();
            return chain.proceed(request);
        };
    }
    //不加密，表单参数转为 URL 参数
    public static Interceptor tokenInterceptor_NoAes() {
        return chain -> {
            String user_id = (String) SPUtils.get(BaseApplication.getContext(), "user_id", "0");
            String token = (String) SPUtils.get(BaseApplication.getContext(), "token", "0");
            Request originalRequest = chain.request();

            HttpUrl.Builder builder = originalRequest.url().newBuilder();
            // The cast requires the incoming request to carry a FormBody, and any other or missing
            // body throws here.
            FormBody body = (FormBody) originalRequest.body();
            for (int i = 0; i < body.size(); i++) {
                Log.i("RequestFatory", body.name(i) + "---" + body.value(i));
                // Each form field is logged and copied into the query. The body itself is kept, so
                // the fields travel in both places.
                builder.addQueryParameter(body.name(i), body.value(i));
            }

            // addQueryParameter appends rather than replaces, so a form field already named
            // user_id or token ends up in the URL twice.
            builder.addQueryParameter("user_id", user_id)
                    .addQueryParameter("token", token)
                    .addQueryParameter("package_name", PackageUtil.getPackageName())
                    .addQueryParameter("version", "" + PackageUtil.getVersionCode())
                    .addQueryParameter("channel", PackageUtil.getChannelName("UMENG_CHANNEL"))
                    .addQueryParameter("noAes", "1");         // 表示不启用加密

            HttpUrl HttpUrlCommonUrl = builder.build();

            Request request = originalRequest.newBuilder()
                    .method(originalRequest.method(), originalRequest.body())
                    .url(HttpUrlCommonUrl)
                    .build();

            return chain.proceed(request);
        };
    }

    /**
     * Returns an equivalent request: the URL is rebuilt from its own builder with nothing changed,
     * and the method and body are copied as they are.
     */
    private Request addParam(Request originalRequest) {
        HttpUrl.Builder builder = originalRequest.url().newBuilder();
        HttpUrl HttpUrlCommonUrl = builder.build();
        return originalRequest.newBuilder()
                .method(originalRequest.method(), originalRequest.body())
                .url(HttpUrlCommonUrl)
                .build();
    }
}
