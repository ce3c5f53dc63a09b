// Stand-in for DeviceToolHelper (com.tino.daily_active), not the real library: the device
// statistics service it reports to is not rebuilt, so init collects and sends nothing.
package com.tino.daily_active.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class DeviceToolHelper {
    public static void init(WeakReference<Activity> activity, String packageName) {
    }
}
