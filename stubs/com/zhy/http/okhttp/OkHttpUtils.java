// Stand-in for zhy okhttputils (not the real library): a small implementation over okhttp 4 with
// the members the app calls. Callbacks run on the main thread; parseNetworkResponse runs on
// OkHttp's thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    static void runOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private int id;

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestBuilder id(int id) {
            this.id = id;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(this);
        }

        Request toRequest() {
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                return new Request.Builder().url(url).post(form.build()).build();
            }
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                httpUrl.addQueryParameter(e.getKey(), e.getValue());
            }
            return new Request.Builder().url(httpUrl.build()).get().build();
        }
    }

    public static class RequestCall {
        private final RequestBuilder builder;

        RequestCall(RequestBuilder builder) {
            this.builder = builder;
        }

        public void execute(Callback callback) {
            final Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
            final int id = builder.id;
            final Request request;
            try {
                // A null url surfaces here as onError with a null Call; okhttputils throws
                // IllegalArgumentException for it already in build().
                request = builder.toRequest();
            } catch (final Exception e) {
                runOnMain(() -> {
                    cb.onError(null, e, id);
                    cb.onAfter(id);
                });
                return;
            }
            // onBefore is posted to the main thread, so it runs after execute returns; in
            // okhttputils it runs on the calling thread before the call is queued.
            runOnMain(() -> cb.onBefore(request, id));
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(cb, call, e, id);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // No cancelled-call check comes before validation, unlike okhttputils, which
                    // reports a cancelled call to onError first.
                    try {
                        if (!cb.validateReponse(response, id)) {
                            fail(cb, call, new IOException("request failed, response's code is : " + response.code()), id);
                            return;
                        }
                        final Object result = cb.parseNetworkResponse(response, id);
                        runOnMain(() -> {
                            cb.onResponse(result, id);
                            cb.onAfter(id);
                        });
                    } catch (Exception e) {
                        fail(cb, call, e, id);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void fail(Callback cb, Call call, Exception e, int id) {
            runOnMain(() -> {
                cb.onError(call, e, id);
                cb.onAfter(id);
            });
        }
    }
}
