// Stand-in for the QWeather SDK's dispatcher (not the real library): runs callbacks on the main thread.
package com.qweather.sdk.http;

import android.os.Handler;
import android.os.Looper;

public class MainThreadDispatcher {
    private static final MainThreadDispatcher INSTANCE = new MainThreadDispatcher();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
