/*
 * Android screen helpers: unit conversions between dp, sp and px, screen size lookups, a
 * navigation-bar check, and plain geometry for points and angles. The conversions read density or
 * scaledDensity from the context's DisplayMetrics and add 0.5 before the int cast to round to the
 * nearest value. The screen methods ask the WINDOW_SERVICE WindowManager for its default display.
 * Nothing is cached, so each call reads the current metrics.
 */
package com.vellatro.mediaeditbase.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DisplayUtil {

    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework resource is missing, which leaves the default
        // of false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached by reflection, and its static get ignores the receiver
            // passed to invoke; a value of "1" forces false, "0" forces true, and any other value
            // or any exception keeps the resource result.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;

    }

    public static double degreeToRadian(double degree) {
        return (degree * Math.PI) / 180;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // With density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which is cast to 21; dp2px computes
        // the same.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float distance4PointF(PointF pf1, PointF pf2) {
        float x = pf2.x - pf1.x;
        float y = pf2.y - pf1.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getMaxValue(Integer... integers) {
        // Arrays.asList wraps the varargs array, so sorting reorders an Integer[] passed in
        // directly; here and in getMinValue, no arguments throws IndexOutOfBoundsException and a
        // null element ends in NullPointerException.
        List<Integer> list = Arrays.asList(integers);
        Collections.sort(list);
        int size = list.size();
        return list.get(size - 1);
    }

    public static int getMinValue(Integer... integers) {
        List<Integer> list = Arrays.asList(integers);
        Collections.sort(list);
        return list.get(0);
    }

    public static Point getRealScreenRelatedInformation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point pointRealScreen = new Point();

        if (null != wm) {
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics covers the whole physical display, including system bar areas; with
            // no WindowManager available the method returns null instead of a point.
            wm.getDefaultDisplay().getRealMetrics(dm);

            int mScreenWidth = dm.widthPixels;
            int mScreenHeight = dm.heightPixels;
            pointRealScreen.x = mScreenWidth;
            pointRealScreen.y = mScreenHeight;
            Log.d("display", "widthPixels = " + mScreenWidth
                    + ",heightPixels = " + mScreenHeight + "\n,densityDpi = "
                    + dm.densityDpi + "\n,density = " + dm.density
                    + ",scaledDensity = " + dm.scaledDensity);

            return pointRealScreen;
        }
        return null;
    }

    public static void getScreenRelatedInformation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (null != wm) {
            DisplayMetrics dm = new DisplayMetrics();
            // Only logs the metrics and returns nothing.
            wm.getDefaultDisplay().getMetrics(dm);

            int mScreenWidth = dm.widthPixels;
            int mScreenHeight = dm.heightPixels;
            Log.d("display", "widthPixels = " + mScreenWidth
                    + ",heightPixels = " + mScreenHeight + "\n,densityDpi = "
                    + dm.densityDpi + "\n,density = " + dm.density
                    + ",scaledDensity = " + dm.scaledDensity);
        }
    }

    public static Point getScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        // getSize can report less than getRealMetrics because it may leave out areas used by
        // system decorations.
        manager.getDefaultDisplay().getSize(outSize);
        return outSize;
    }

    public static float getTwoPointsDistance(PointF pf1, PointF pf2) {
        float x = pf2.x - pf1.x;
        float y = pf2.y - pf1.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, so sp values follow that setting
        // while dp values do not.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static double radianToDegree(double radian) {
        // For example, π radians gives 180 degrees; degreeToRadian is the inverse conversion.
        return (radian * 180) / Math.PI;
    }

    //根据手机的分辨率从 sp 的单位 转成为 px
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
