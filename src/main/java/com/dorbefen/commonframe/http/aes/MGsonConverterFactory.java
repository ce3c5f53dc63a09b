/*
 * A Retrofit converter factory that accepts every type. Request objects are serialized to JSON
 * with Gson. Response bodies are read as text, decrypted through FH_CipherUtilWithPHP when isAes
 * is set, then parsed into the declared type by a new Gson.
 */
package com.dorbefen.commonframe.http.aes;

import android.util.Log;

import com.dorbefen.framework.ConstantConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 改写GSON转换器实现
 */
public class MGsonConverterFactory extends Converter.Factory {

    public static MGsonConverterFactory create(boolean isAes) {
        return new MGsonConverterFactory(isAes);
    }

    private Gson gson;
    private boolean isAes;

    private MGsonConverterFactory(boolean isAes) {
        this.isAes = isAes;
        gson = new Gson();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies are never encrypted here; for isAes the interceptor replaces the whole
        // body with its APIDATA form anyway.
        return new RequestBodyConverter<>(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The factory's isAes flag is passed in, so a converter decrypts only if its Retrofit
        // instance was built with the encrypting interceptor.
        return new ResponseBodyConverter<>(type, isAes);
    }

    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private Type type;
        private boolean isAes;

        public ResponseBodyConverter(Type type, boolean isAes) {
            this.isAes = isAes;
            this.type = type;
        }

        @Override
        public T convert(okhttp3.ResponseBody value) throws IOException {
            String response = null;
            try {
                // string() reads the whole body at once; the finally block closes it even when
                // decryption or parsing throws.
                response = value.string();
                if(ConstantConfig.DEBUGABLE)
                    Log.d("base解析前：",response);
                if (isAes) {
                    FH_CipherUtilWithPHP cipher = new FH_CipherUtilWithPHP();
                    // The response must be the same URL-safe Base64 envelope that encrypt
                    // produces, with a tag made under the same key.
                    byte[] responseByte = cipher.decrypt(response);
                    String js_object = new String(responseByte);
                    if(ConstantConfig.DEBUGABLE)
                        Log.d("base解析后：", js_object);
                    return new Gson().fromJson(js_object, type);
                }else {
                    return new Gson().fromJson(response, type);
                }
            } finally {
                value.close();
            }
        }
    }

    public static class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        /**
         * Declaring UTF-8 makes RequestBody.create encode the JSON text as UTF-8.
         */
        private static final MediaType MEDIA_TYPE1 = MediaType.parse("application/json;charset=UTF-8");

        private Gson gson;

        RequestBodyConverter(Gson gson) {
            this.gson = gson;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            String content = gson.toJson(value);
            return RequestBody.create(MEDIA_TYPE1, content);
        }
    }
}
