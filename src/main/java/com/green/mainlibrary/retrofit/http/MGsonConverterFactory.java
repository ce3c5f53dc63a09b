/*
 * Retrofit converter factory that parses response bodies with fastjson, decrypting them first when
 * created with isAes true. It serializes request bodies to JSON with a single Gson instance shared
 * by every request converter it builds. Each call to responseBodyConverter creates a new converter
 * that carries the factory's isAes flag.
 */
package com.green.mainlibrary.retrofit.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.google.gson.Gson;
import com.green.mainlibrary.aes.FH_CipherUtilWithPHP;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class MGsonConverterFactory extends Converter.Factory {
    /**
     * 创建默认的加解密字段 Converter Factory.
     * */
    public static MGsonConverterFactory create(boolean isAes) {
        return new MGsonConverterFactory(isAes);
    }

    private Gson gson;
    private boolean isAes = false;

    private MGsonConverterFactory(boolean aes) {
        this.isAes = aes;
        this.gson = new Gson();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseBodyConverter<>(type,isAes);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestBodyConverter<>(type,isAes,gson);
    }

    /**
     * Reads the whole body as a string. When isAes is set, it replaces that string with the text
     * of the decrypted bytes, then parses the result into the requested type. The finally block
     * closes the body on every path, including parse failures.
     */
    public class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {

        private Type type;
        private boolean isAes;

        ResponseBodyConverter(Type type,boolean aes) {
            this.isAes = aes;
            this.type = type;
        }

        @Override
        public T convert(ResponseBody value) throws IOException {
            try {
                //需要解密
                if(isAes){
                    String json = value.string();
                    FH_CipherUtilWithPHP ut = new FH_CipherUtilWithPHP();
                    byte[] decrypt_result = ut.decrypt(json);
                    // The decrypted bytes are turned into text with the platform default charset,
                    // since no charset is given.
                    json = new String(decrypt_result);
                    try {
                        return JSON.parseObject(json, type, new Feature[0]);
                    }catch (Exception e){
                        // If parsing fails, the text is parsed once more with every "[]" replaced
                        // by null, so {"data":[]} becomes {"data":null}. An error from this second
                        // attempt propagates to the caller.
                        return JSON.parseObject(json.replace("[]","null"), type, new Feature[0]);
                    }
                }else{
                    String json = value.string();
                    try {
                        return JSON.parseObject(json, type, new Feature[0]);
                    }catch (Exception e){
                        return JSON.parseObject(json.replace("[]","null"), type, new Feature[0]);
                    }
                }

            } finally {
                value.close();
            }
        }
    }


    public static class RequestBodyConverter<T> implements Converter<T, RequestBody> {
        private static final MediaType MEDIA_TYPE = MediaType.parse("application/wxt;charset=UTF-8");
        private static final MediaType MEDIA_TYPE1 = MediaType.parse("application/json;charset=UTF-8");

        private Type type;
        private boolean isAes;

        private final Gson gson;

        RequestBodyConverter(Type type, boolean aes,Gson gson) {
            this.isAes = aes;
            this.gson = gson;
            this.type = type;
        }

        @Override
        public RequestBody convert(T value) throws IOException {
            // Serializes the value with Gson and sends it as UTF-8 JSON.
            String body = gson.toJson(value);
            return RequestBody.create(body, MEDIA_TYPE1);
        }
    }
}
