/*
 * Retrofit converter factory that writes request objects as JSON and parses JSON responses,
 * optionally decrypting an encrypted data field first. The factory keeps the isAes flag and the
 * password given to create. Each response converter copies the flag, and, as an inner class, reads
 * the outer factory's pwd for decryption. Request conversion ignores the flag and always sends
 * plain JSON.
 */
package com.tang.project.net.retrofit;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tang.project.bean.BaseEntity;
import com.tang.project.utils.MyUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 描述：字符串转换
 */
public class MGsonConverterFactory extends Converter.Factory {
    private Gson gson;
    private boolean isAes;
    private String pwd;

    public static MGsonConverterFactory create(boolean isAes, String pwd) {
        return new MGsonConverterFactory(isAes, pwd);
    }

    private MGsonConverterFactory(boolean isAes, String pwd) {
        this.isAes = isAes;
        this.gson = new Gson();
        this.pwd = pwd;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        // A new converter for each call; the factory's gson is passed in but replaced inside
        // convert.
        return new RequestBodyConverter<>(type, isAes, gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations,
                                                            Retrofit retrofit) {
        return new ResponseBodyConverter<>(type, isAes);
    }


    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
        private Type type;
        private boolean isAes;

        ResponseBodyConverter(Type type, boolean isAes) {
            this.isAes = isAes;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody responseBody) throws IOException {
            // Any failure, bad JSON or a decryption error included, is logged and turned into a
            // null result instead of an IOException, so callers must handle null.
            try {
                if (isAes) {
                    String response = responseBody.string();
                    LogUtils.d("aaa base解析前：", response);
                    BaseEntity baseEntity = new Gson().fromJson(response, BaseEntity.class);
                    // Decrypts only when data is non-empty; null or empty data skips this step,
                    // and the raw text is parsed as it arrived.
                    if (!TextUtils.isEmpty((CharSequence) baseEntity.getData())) {
                        String decryptData = MyUtils.decryptString((String) baseEntity.getData(), pwd);
                        // MyUtils merges the decrypted text back into the original JSON before the
                        // final parse into the target type.
                        response = MyUtils.getAssembleResult(response, decryptData);
                        LogUtils.d("aaa base解析后：", response);
                    }
                    Gson gson = new GsonBuilder()
                            .disableHtmlEscaping()   //取消默认相互转义等于&和>
                            .create();
                    return gson.fromJson(response, type);
                } else {
                    String response = responseBody.string();
                    LogUtils.d("aaa 【不加密返回数据】", response);
                    Gson gson = new GsonBuilder()
                            .disableHtmlEscaping() //是否转义显示
                            .create();
                    return gson.fromJson(response, type);
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("aaa [convert] exception:", e.toString());
                return null;
            } finally {
                // Closes the body on every path, including the one that returns null.
                responseBody.close();
            }
        }
    }

    public static class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/wxt;charset=UTF-8");
        private static final MediaType MEDIA_TYPE1 = MediaType.parse("application/json;charset=UTF-8");
        private Gson gson;
        private Type type;
        private boolean isAes;

        RequestBodyConverter(Type type, boolean isAes, Gson gson) {
            this.isAes = isAes;
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // Builds a fresh Gson with HTML escaping off on every call, so characters such as <, >
            // and = are written literally rather than as unicode escapes; this overwrites the Gson
            // given to the constructor.
            gson = new GsonBuilder()
                    .disableHtmlEscaping()   //取消默认相互转义等于&和>
                    .create();
            // The body is always sent as UTF-8 application/json, whatever isAes is.
            return RequestBody.create(gson.toJson(value), MEDIA_TYPE1);

        }

    }

}
