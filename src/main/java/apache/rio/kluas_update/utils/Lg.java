/*
 * Thin wrapper over android.util.Log that writes debug and error lines under one fixed tag, or
 * under a caller's tag for the two-argument d.
 */
package apache.rio.kluas_update.utils;

import android.util.Log;

/**
 * The update module's log.
 */
public class Lg {

    private static final String TAG = "kluas_update";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
