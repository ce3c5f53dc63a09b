package com.tang.project.utils;

import android.os.Build;

/**
 * Checks of the device's system that window and toast display depend on.
 */
public class WindowPermissionCheck {

    /**
     * Whether the device runs Xiaomi's MIUI.
     */
    public static boolean isMIUI() {
        // Only the manufacturer string is checked, ignoring case.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
