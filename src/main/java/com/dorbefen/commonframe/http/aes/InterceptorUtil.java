/*
 * Supplies the OkHttp interceptors used by BaseRetrofitHelper. One is a logger that writes only
 * when ConstantConfig.DEBUGABLE is set; the other is one of two request rewriters picked by isAes.
 * The encrypting rewriter gathers user, app and device fields plus the URL query parameters into
 * JSON, encrypts them with FH_CipherUtilWithPHP, and sends them as a form POST with a single
 * APIDATA field. The plain rewriter appends those same fields as query parameters, adds noAes=1,
 * and keeps the original method and body. Both read the logged-in user id from preferences on
 * every request.
 */
package com.dorbefen.commonframe.http.aes;

import android.os.Build;
import android.util.Log;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.framework.ConstantConfig;
import com.dorbefen.utils.PackageUtil;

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

    public static HttpLoggingInterceptor LogInterceptor(){
        return new HttpLoggingInterceptor(message -> {
            if (ConstantConfig.DEBUGABLE)
                Log.d(TAG, message);
        });
    }

    /**
     * 有无加密拦截器
     */
    public static Interceptor isAesInterceptor(boolean isAes){
        return isAes?aesInterceptor():NoAesInterceptor();
    }

    /**
     * 加密拦截器
     */
    private static Interceptor aesInterceptor(){
        return chain -> {
            String user_id = PreferenceConfig.getKeyValue("uid_of_login",String.class);
            Request req = chain.request();
            if(ConstantConfig.DEBUGABLE)
                Log.d(TAG,"host:"+req.url().toString());
            HttpUrl httpUrl = req.url();
            Set<String> names = httpUrl.queryParameterNames();
            String apiData = null;
            JSONObject request = new JSONObject();
            FH_CipherUtilWithPHP cipher = null;
            try {
                // With org.json, putting a null value removes the key, so when no uid is stored
                // the JSON has no user_id field.
                request.put("user_id", user_id);
                request.put("package_name", PackageUtil.getInstance().getPackageName());
                request.put("version_code", PackageUtil.getInstance().getVersionCode());
                request.put("channel",PackageUtil.getInstance().getChannelName());
                request.put("brand", Build.BRAND);//手机厂商
                request.put("model",Build.MODEL);//手机型号
                request.put("os_version",Build.VERSION.RELEASE);//系统版本

                // Query parameters are written after the fixed fields, so one with the same name,
                // e.g. ?channel=x, replaces the channel value.
                for (String s : names) {
                    request.put(s, httpUrl.queryParameter(s));
                }

                if (ConstantConfig.DEBUGABLE)
                    Log.d(TAG, "加密前的请求参数:" + request.toString());

                cipher = new FH_CipherUtilWithPHP();
                // The JSON text is encoded with the platform default charset before encryption.
                apiData = cipher.encrypt(request.toString().getBytes());

                if (ConstantConfig.DEBUGABLE)
                    Log.d(TAG, "加密后的请求参数:" + apiData);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("APIDATA", apiData);
            // The new request keeps only the URL, so the original method, headers and body are
            // dropped. The query string stays in the URL as well as inside the encrypted payload.
            Request formRequest = new Request.Builder().url(req.url().toString()).post(builder.build()).build();
            return chain.proceed(formRequest);
        };
    }


    /**
     * 无加密拦截器
     */
    private static Interceptor NoAesInterceptor(){
        return chain -> {
            Request request = chain.request();
            if(ConstantConfig.DEBUGABLE)
                Log.d(TAG,"host:"+request.url().toString());
            String user_id = PreferenceConfig.getKeyValue("uid_of_login",String.class);
            // addQueryParameter appends, so a parameter the caller already set, such as user_id,
            // ends up twice in the URL. The scheme and host are set to their current values.
            HttpUrl.Builder builder = request.url()
                    .newBuilder()
                    .scheme(request.url().scheme())
                    .host(request.url().host())
                    .addQueryParameter("brand", Build.BRAND)//手机厂商
                    .addQueryParameter("model",Build.MODEL)//手机型号
                    .addQueryParameter("os_version",Build.VERSION.RELEASE)//系统版本
                    .addQueryParameter("user_id",user_id)
                    .addQueryParameter("package_name", PackageUtil.getInstance().getPackageName())
                    .addQueryParameter("version_code", PackageUtil.getInstance().getVersionCode()+"")
                    .addQueryParameter("channel",PackageUtil.getInstance().getChannelName())
                    .addQueryParameter("noAes","1");
            // Only the URL changes; newBuilder keeps the headers, and the method and body are
            // copied over.
            request = request.newBuilder()
                    .method(request.method(),request.body())
                    .url(builder.build())
                    .build();
            return chain.proceed(request);
        };
    }


}
