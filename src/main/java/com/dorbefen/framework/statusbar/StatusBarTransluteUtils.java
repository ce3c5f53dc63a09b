/*
 * Wraps one Activity to make its status bar transparent or translucent and to choose a readable
 * text shade. The activity is stored only by newInstance. The transparency setters return the
 * wrapper, so a text call can follow them in one chain.
 */
package com.dorbefen.framework.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import com.dorbefen.framework.statusbar.utils.StatusBarUtil;

 public class StatusBarTransluteUtils {


    private Activity activity;

    /**
     * 初始化
     *
     * @param activity
     */
    public static StatusBarTransluteUtils newInstance(Activity activity) {
        StatusBarTransluteUtils statusBarUtils = new StatusBarTransluteUtils();
        statusBarUtils.activity = activity;
        return statusBarUtils;
    }

    /**
     * 设置状态栏透明
     */
    public StatusBarTransluteUtils setStatusBarTransparent() {
        // Transparency itself is delegated to StatusBarUtil.setTranslucentStatus.
        StatusBarUtil.setTranslucentStatus(activity);
        return this;
    }

    /**
     * 设置状态栏半透明
     *
     * @return
     */
    public StatusBarTransluteUtils setStatusBarTranslucent() {
        // FLAG_TRANSLUCENT_STATUS is set only from Lollipop on; on older releases the window is
        // left as it was, and the wrapper is still returned for chaining.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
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

        // A light color gets dark status bar text and returns Color.BLACK; any other color gets
        // light text and returns Color.WHITE, so callers can match their own views.
        if(StatusBarUtil.isLightColor(color)){
            StatusBarUtil.setStatusBarDarkTheme(activity,true);
            return Color.BLACK;
        }else {
            StatusBarUtil.setStatusBarDarkTheme(activity,false);
            return Color.WHITE;
        }
    }
}
