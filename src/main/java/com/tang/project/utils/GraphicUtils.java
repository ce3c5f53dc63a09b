/*
 * Converts dp to pixels using the system density, and reads the status bar height from the
 * platform's dimension resource.
 */
package com.tang.project.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes in pixels.
 */
public class GraphicUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, and the method then
        // returns 0.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
