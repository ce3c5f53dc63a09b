package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

/**
 * MyDialog variant with an update layout. It shares a single instance, so every factory call
 * replaces its arguments.
 */
public class UpdateDialog extends MyDialog {

    static UpdateDialog dialog = new UpdateDialog();

    /**
     * Sets no title key, so any title from a previous call is cleared.
     */
    public static UpdateDialog newInstance(int imageid, String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        dialog.setArguments(args);
        return dialog;
    }

    public static UpdateDialog newInstance(String title, int imageid, String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_rectangle_update;
    }
}
