/*
 * MyDialog variant using the dialog_common_with_dif_bg_for_cancel layout. Its factories put a new
 * instance in the static dialog field, fill the same three argument keys with bottom gravity, and
 * return that field.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.view.Gravity;

import cn.suoqingning.db.R;

public class MyDialog2 extends MyDialog {

    /**
     * The dialog built by the latest newInstance call; each call builds a new one.
     */
    static MyDialog2 dialog = new MyDialog2();

    public static MyDialog2 newInstance(int imageId, String content) {
        // A null title is stored, so MyDialog hides the title view.
        initialDialog(null, imageId, content);
        return dialog;
    }


    public static MyDialog2 newInstance(String title, int imageId, String content) {
        initialDialog(title, imageId, content);
        return dialog;
    }


    private static void initialDialog(String title, int imageId, String content) {
        dialog = new MyDialog2();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        dialog.setGravity(Gravity.BOTTOM);
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_common_with_dif_bg_for_cancel;
    }
}
