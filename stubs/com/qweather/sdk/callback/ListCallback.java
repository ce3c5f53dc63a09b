// Stand-in for the QWeather SDK's callback (not the real library).
package com.qweather.sdk.callback;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onError(Throwable e);
}
