/*
 * Parses each HTTP response body with Gson into the subclass's type argument and passes non-null
 * results to success; failures are only logged.
 */
package com.dorbefen.fh_advertlibrary.network.bean;

import android.util.Log;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 把响应体按子类声明的类型解析，成功时回调 success
 */
public abstract class Fhad_BaseCallBack<T> extends Callback<T> {

    public abstract void success(T t);

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        // The type comes from the direct superclass, so a subclass must extend this class with a
        // concrete type, for example new Fhad_BaseCallBack<FreeTimeModel>() {}.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().string(), type);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("Fhad_BaseCallBack", "onError: " + e.getMessage());
    }

    @Override
    public void onResponse(T response, int id) {
        if (response != null) success(response);
    }
}
