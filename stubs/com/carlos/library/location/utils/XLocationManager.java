// Stand-in for the XLocation library's manager (not the real library). The device's location is
// not read: the answer is the SharedPreferences file "xlocation", key "location", holding
// "lon,lat" (e.g. "114.06,22.54"), else the system property "xlocation.location" in the same form.
// With neither set (or a malformed value) onFailed(-1, ...) is called. Callbacks come on the main thread.
package com.carlos.library.location.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.carlos.library.location.XLocation;

public class XLocationManager {
    public static final String PREFS = "xlocation";
    public static final String KEY = "location";
    public static final String PROPERTY = "xlocation.location";

    private static final XLocationManager INSTANCE = new XLocationManager();

    public interface OnResultCallBack {
        void onSucceed(XLocation bean);

        void onFailed(int code, String message);
    }

    public static XLocationManager getInstance() {
        return INSTANCE;
    }

    public void queryCurrentLocation(Context context, final OnResultCallBack callBack) {
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY, System.getProperty(PROPERTY));
        final String[] parts = value == null ? new String[0] : value.split(",");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (parts.length == 2 && !parts[0].trim().isEmpty() && !parts[1].trim().isEmpty()) {
                callBack.onSucceed(new XLocation(parts[0].trim(), parts[1].trim()));
            } else {
                callBack.onFailed(-1, "location unavailable");
            }
        });
    }
}
