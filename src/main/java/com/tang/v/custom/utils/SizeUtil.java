/*
 * Converts between dp and pixels with the display density, and sets up a dialog's window: a
 * transparent background, a window animation style for AlertDialogs, a gravity, and a width and
 * height. Every dialog helper fetches the dialog's Window, applies background, animation and
 * gravity, edits the window's LayoutParams, and writes them back with setAttributes. Depending on
 * the method, sizes are layout constants, dp values run through dip2px, or raw pixels passed
 * through unchanged.
 */
package com.tang.v.custom.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.tang.v.R;

public class SizeUtil {
    private static final String TAG = SizeUtil.class.getSimpleName();


    /**
     * Multiplies by density and adds 0.5 before the int cast, so non-negative results round to
     * nearest: 5dp at density 2.75 is 13.75 + 0.5 = 14.25, giving 14px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same add-0.5 rounding: 45px at density 3.0 gives 15 + 0.5 = 15.5,
     * truncated to 15dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 设置dialog的宽度
     *
     * @param dialog 目的dialog
     */
    public static void setDialogTransparent(ProgressDialog dialog) {
        // Unlike the AlertDialog helpers, no window animation is set here; the dialog wraps its
        // content and sits centred.
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // setAttributes pushes the edited params to the window; changing the params object without
        // it may not take effect.
        win.setAttributes(params);
    }

    /**
     * 设置dialog的宽度
     *
     * @param dialog 目的dialog
     */
    public static void setDialogSize(Context context, AlertDialog dialog, int width) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        // The width argument is in dp; 300dp at density 2.0 becomes 600px.
        params.width = SizeUtil.dip2px(context, width);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * 设置dialog的宽度
     *
     * @param dialog 目的dialog
     */
    public static void setDialogSize(Context context, AlertDialog dialog, int width, int height) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.width = SizeUtil.dip2px(context, width);
        // Height is given in dp and converted here, the same as width.
        params.height = SizeUtil.dip2px(context, height);
        win.setAttributes(params);
    }

    /**
     * The width argument is not read; the result matches setDialogSizeBottom(dialog): full width
     * at the bottom, with height wrapping the content.
     */
    public static void setDialogSizeBottom(int width, AlertDialog dialog) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    public static void setDialogFullWidthBottom(AlertDialog dialog, int height) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is taken as raw pixels with no dp conversion, unlike setDialogSize; a
        // LayoutParams constant such as WRAP_CONTENT can also be passed since it is an int.
        params.height = height;
        win.setAttributes(params);
    }

    /**
     * Height comes before width in the arguments, and both are raw pixels. Gravity uses RIGHT
     * rather than END, so the dialog stays on the right in right-to-left layouts too.
     */
    public static void setDialogEndAndBottom(AlertDialog dialog, int height, int width) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        params.width = width;
        params.height = height;
        win.setAttributes(params);
    }

    /**
     * 设置dialog的宽度
     *
     * @param dialog 目的dialog
     */
    public static void setDialogTranslate(AlertDialog dialog) {
        // Same result as setDialogTransparent, plus the ActivityStyle window animation.
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    public static void setDialogSizeBottom(AlertDialog dialog) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.BOTTOM);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }

    /**
     * Stretches to the full window width but stays vertically centred, with height wrapping the
     * content.
     */
    public static void setDialogSizeCenter(AlertDialog dialog) {
        Window win = dialog.getWindow();
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        win.setWindowAnimations(R.style.ActivityStyle);
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.CENTER);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
    }
}
