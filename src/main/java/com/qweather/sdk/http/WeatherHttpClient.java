/*
 * Sends asynchronous HTTP requests through one shared OkHttp client and hands each outcome to a
 * callback through the shared dispatcher. getInstance has to run before any request method,
 * because it lazily creates the static client, Gson and dispatcher that those methods read.
 * getList and getString turn a parameter map into a GET query string, while post2 sends the map as
 * a form body. All three add the same client, SdkVersion and OS-version headers, plus
 * identification headers when HeContext.context is set. Bodies are read on OkHttp's callback
 * thread and passed on as raw strings.
 */
package com.qweather.sdk.http;

import android.os.Build;

import com.google.gson.Gson;
import com.qweather.sdk.callback.ListCallback;
import com.qweather.sdk.callback.StringCallback;
import com.qweather.sdk.view.HeConfig;
import com.qweather.sdk.view.HeContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeatherHttpClient {
    /**
     * These static fields are shared by the single instance. They are volatile so that the
     * unlocked null test in getInstance never sees a half-built object.
     */
    private static volatile WeatherHttpClient instance;
    private static volatile OkHttpClient client;
    private static volatile Gson gson;
    private static volatile MainThreadDispatcher dispatcher;

    private WeatherHttpClient(){}

    /**
     * Uses double-checked lazy setup. After the first call, the unlocked check skips the lock.
     * Inside the lock, each dependency is created only if it is still null, and instance is
     * assigned last, so a non-null instance means client, gson and dispatcher are already set.
     */
    public static WeatherHttpClient getInstance(){
        if(instance == null) {
            synchronized (WeatherHttpClient.class) {
                if(gson == null){
                    gson = new Gson();
                }
                if(client == null){
                    client = new OkHttpClient.Builder().build();
                }
                if(dispatcher == null){
                    dispatcher = MainThreadDispatcher.getInstance();
                }
                if(instance == null){
                    instance = new WeatherHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns as soon as the call is enqueued, and the result reaches the callback later. An
     * exception while building the URL or request, such as a url that Request.Builder rejects, is
     * caught below and sent to onError rather than thrown to the caller.
     */
    public <T> void getList(String url, Map<String, String> commandParams, final ListCallback<T> callback) {
        try {
            // With a null map the url is used unchanged. Keys and values are appended exactly as
            // given, in the map's iteration order, so the caller must escape them first. For
            // example, base u with {a=1, b=2} gives u?a=1&b=2, and an empty map leaves u as it
            // was.
            if(commandParams != null){
                StringBuilder builder = new StringBuilder(url);
                boolean start = true;
                for(String key : commandParams.keySet()){
                    if(start){
                        builder.append("?");
                        builder.append(key);
                        builder.append("=");
                        builder.append(commandParams.get(key));
                        start = false;
                        continue;
                    }
                    builder.append("&");
                    builder.append(key);
                    builder.append("=");
                    builder.append(commandParams.get(key));
                }
                url = builder.toString();
            }
            Request.Builder builder = new Request.Builder().get().url(url)
                    .addHeader("client", "android")
                    .addHeader("SdkVersion", "4.17")
                    .addHeader("version", Build.VERSION.RELEASE);
            // Package and key-id headers need an application context. Without one, the request
            // still goes out with only the three base headers.
            if(HeContext.context != null){
                builder.addHeader("bid", HeContext.context.getPackageName());
                builder.addHeader("keyId", HeConfig.getPublicId());
            }
            Request request = builder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // If there is no callback, or no dispatcher to post through, the failure is
                    // dropped and nothing is reported.
                    if(callback == null || dispatcher == null){
                        return;
                    }
                    dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new RuntimeException(" Request weather data occurred IOException, " +
                                    e.getMessage(), e));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try{
                        // A missing body gives null, and that null is still stored as the list's
                        // one element.
                        final String data = response.body() != null ? response.body().string() : null;
                        // the raw body is passed on as the only list element
                        final List<T> list = new ArrayList<T>();
                        // Under erasure this cast does no check at run time, so the element is
                        // always the String body or null, and callers must treat T as String.
                        list.add((T) data);
                        // The body is read before this check, so the finally block still closes
                        // the response even when no callback is waiting.
                        if(callback == null || dispatcher == null){
                            return;
                        }
                        dispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(list);
                            }
                        });
                    }catch (final Exception e){
                        // Reached when reading the body throws, for example an IOException in the
                        // middle of the stream.
                        if(callback == null || dispatcher == null){
                            return;
                        }
                        dispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new RuntimeException(" Parse weather data (json format) occurred JSONException ", e));
                            }
                        });
                    }finally {
                        try {
                            // Closing releases the connection. Any exception from close is
                            // swallowed so that it does not escape onto OkHttp's thread.
                            response.close();
                        }catch (Exception e){}
                    }

                }
            });
        } catch (final Exception ex) {
            // Catches setup failures that happen before enqueue, including a null client when
            // getInstance has not run.
            if(callback == null || dispatcher == null){
                return;
            }
            dispatcher.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new RuntimeException(" Request weather data occurred unexpected exception, " +
                            ex.getMessage(), ex));
                }
            });
        }
    }

    /**
     * Builds the URL, headers and setup-error handling the same way as getList. A successful
     * response goes through postString, which delivers the body as one String instead of a list.
     */
    public void getString(String url, Map<String, String> commandParams, final StringCallback callback) {
        try {
            if(commandParams != null){
                StringBuilder builder = new StringBuilder(url);
                boolean start = true;
                for(String key : commandParams.keySet()){
                    if(start){
                        builder.append("?");
                        builder.append(key);
                        builder.append("=");
                        builder.append(commandParams.get(key));
                        start = false;
                        continue;
                    }
                    builder.append("&");
                    builder.append(key);
                    builder.append("=");
                    builder.append(commandParams.get(key));
                }
                url = builder.toString();
            }
            Request.Builder builder = new Request.Builder().get().url(url)
                    .addHeader("client", "android")
                    .addHeader("SdkVersion", "4.17")
                    .addHeader("version", Build.VERSION.RELEASE);
            if(HeContext.context != null){
                builder.addHeader("bid", HeContext.context.getPackageName());
                builder.addHeader("keyId", HeConfig.getPublicId());
            }
            Request request = builder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if(callback == null || dispatcher == null){
                        return;
                    }
                    dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new RuntimeException(" Request weather data occurred IOException, " + e.getMessage(), e));

                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    if(callback == null || dispatcher == null){
                        return;
                    }
                    // This call reads the body right here on OkHttp's thread, so it must not be
                    // moved inside a dispatched Runnable.
                    postString(response, callback);

                }
            });
        } catch (final Exception ex) {
            if(callback == null || dispatcher == null){
                return;
            }
            dispatcher.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new RuntimeException(" Request weather data occurred unexpected exception, " +
                            ex.getMessage(), ex));

                }
            });
        }
    }

    /**
     * Unlike the GET methods, FormBody encodes each key and value itself. This method adds no
     * keyId header and has no surrounding try, so an exception while building the request, such as
     * a malformed url, reaches the caller instead of onError.
     */
    public <T> void post2(String url, Map<String, String> commandParams, final StringCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null map sends an empty form body.
        if(commandParams != null){
            for(String key : commandParams.keySet()){
                formBuilder.add(key, commandParams.get(key));
            }
        }
        Request.Builder builder = new Request.Builder().post(formBuilder.build()).url(url)
                .addHeader("client", "android")
                .addHeader("SdkVersion", "4.17")
                .addHeader("version", Build.VERSION.RELEASE);
        if(HeContext.context != null){
            builder.addHeader("bid", HeContext.context.getPackageName());
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if(callback == null || dispatcher == null){
                    return;
                }
                dispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the GET methods, the IOException message is not added to this
                        // text, though it can still be read from the cause.
                        callback.onError(new RuntimeException(" Request weather data occurred IOException ", e));

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                if(callback == null || dispatcher == null){
                    return;
                }
                postString(response, callback);

            }
        });
    }

    /**
     * As in getList, reads the body on the calling OkHttp thread, then posts it to onSuccess; the
     * response is closed once the posted Runnable runs, and a read failure or an exception thrown
     * by onSuccess itself reaches onError.
     */
    private static void postString(final Response response, final StringCallback callback) {
        // body and failure start as null, so exactly one of them is set once the read attempt
        // finishes.
        String body = null;
        Exception failure = null;
        try{
            // response.body() is not checked for null, so a NullPointerException here is caught
            // and treated like any other read error.
            body = response.body().string();
        }catch (Exception e){
            failure = e;
        }
        // These are copied into final locals because the anonymous Runnable can only capture
        // effectively final variables, and body and failure are reassigned above.
        final String data = body;
        final Exception readError = failure;
        dispatcher.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(readError != null){
                        // Rethrowing sends a read failure into the same catch that handles an
                        // exception from onSuccess, so onError gets the original exception without
                        // a RuntimeException wrapper.
                        throw readError;
                    }
                    callback.onSuccess(data);

                }catch (Exception e){
                    callback.onError(e);

                }finally {
                    try {
                        // Any exception from close is swallowed so that it does not escape onto
                        // the dispatcher's thread after the callback has run.
                        response.close();
                    }catch (Exception e){}
                }
            }
        });
    }

}
