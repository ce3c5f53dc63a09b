/*
 * Uses RectangleDialog's content, title, image and button handling with its own layout and centred
 * gravity, and adds a factory that passes rich text. Each factory builds and returns a local
 * instance and leaves the static dialog field unchanged.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.view.Gravity;

import cn.suoqingning.db.R;

import com.tang.project.bean.MySpannableString;

public class UpDownButtonDialog extends RectangleDialog {
    /**
     * Shared instance kept for existing references; each factory builds a new dialog.
     */
    static UpDownButtonDialog dialog = new UpDownButtonDialog();

    public static UpDownButtonDialog newInstance(String title, int imageid, MySpannableString spannableString) {
        UpDownButtonDialog dialog = new UpDownButtonDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("imageId", imageid);
        // Stored under the key that RectangleDialog's onCreate reads as rich content. No "content"
        // key is set here, so the spannable branch supplies the shown text.
        args.putSerializable("spannable_string", spannableString);
        dialog.setArguments(args);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * No "title" key is set, so the title view is hidden.
     */
    public static UpDownButtonDialog newInstance(int imageid, String content) {
        UpDownButtonDialog dialog = new UpDownButtonDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        dialog.setArguments(args);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Without "imageId" the image reads as 0 and is hidden, and without "title" the title is
     * hidden too.
     */
    public static UpDownButtonDialog newInstance(String content) {
        UpDownButtonDialog dialog = new UpDownButtonDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        dialog.setArguments(args);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_agreement_zhangjing;
    }
}
