// Stand-in for the QWeather SDK's callback (not the real library).
package com.qweather.sdk.callback;

public interface StringCallback {
    void onSuccess(String response);

    void onError(Throwable e);
}
