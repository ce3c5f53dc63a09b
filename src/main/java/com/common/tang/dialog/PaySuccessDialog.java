/*
 * MyDialog variant for the dialog_pay_success layout, centred on screen. Each factory puts a new
 * instance in the static dialog field, writes content, an icon id and optionally a title, and
 * returns it.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.view.Gravity;

import cn.suoqingning.db.R;

/**
 * 说明：支付成功的dialog
 */

public class PaySuccessDialog extends MyDialog {
    /**
     * The dialog built by the latest newInstance call; each call builds a new one.
     */
    static PaySuccessDialog dialog = new PaySuccessDialog();


    public static PaySuccessDialog newInstance(String title, int imageId, String content) {
        dialog = new PaySuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("imageId", imageId);
        dialog.setArguments(bundle);
        // Set to CENTER here because these factories do not go through MyDialog's initialDialog
        // and its BOTTOM setting.
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }


    /**
     * Without a "title" key, MyDialog hides the title view.
     */
    public static PaySuccessDialog newInstance(int imageId, String content) {
        dialog = new PaySuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        dialog.setArguments(bundle);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_pay_success;
    }
}
