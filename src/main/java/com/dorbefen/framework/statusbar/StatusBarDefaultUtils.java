/*
 * Wraps one Activity and forwards status bar color and text-shade calls to StatusBarUtil. The
 * activity is stored only by newInstance, so instances must come from it. setStatusBarColor
 * returns the wrapper so a text call can be chained after it.
 */
package com.dorbefen.framework.statusbar;

import android.app.Activity;
import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.dorbefen.framework.statusbar.utils.StatusBarUtil;

 public class StatusBarDefaultUtils {

    private Activity activity;

    /**
     * 初始化
     *
     * @param activity
     */
    public static StatusBarDefaultUtils newInstance(Activity activity) {
        StatusBarDefaultUtils statusBarUtils = new StatusBarDefaultUtils();
        statusBarUtils.activity = activity;
        return statusBarUtils;
    }

    /**
     * 设置颜色
     *
     * @param color 带透明度的color
     */
    public StatusBarDefaultUtils setStatusBarColor(@ColorInt int color) {
        StatusBarUtil.setStatusBarColor(activity, color);
        return this;
    }

    /**
     * 设置状态栏字体
     *
     * @param textBlack 是否黑色
     */
    public void setTextBlack(boolean textBlack) {
        StatusBarUtil.setStatusBarDarkTheme(activity, textBlack);
    }

    /**
     * 根据状态栏颜色，设置字体的颜色
     */
    public int setTextColor(@ColorInt int color) {
        // A light background gets dark status bar text and returns Color.BLACK so the caller can
        // tint its own views to match; any other color gets light text and Color.WHITE.
        if(StatusBarUtil.isLightColor(color)){
            StatusBarUtil.setStatusBarDarkTheme(activity,true);
            return Color.BLACK;
        }else {
            StatusBarUtil.setStatusBarDarkTheme(activity,false);
            return Color.WHITE;
        }
    }

    /**
     * 获取状态栏字体颜色
     */
    public int getTextColor(@ColorInt int color) {
        // Same light-color test as setTextColor, but it only computes the matching text color and
        // leaves the window untouched.
        if (StatusBarUtil.isLightColor(color))
            return Color.BLACK;
        return Color.WHITE;
    }
}
