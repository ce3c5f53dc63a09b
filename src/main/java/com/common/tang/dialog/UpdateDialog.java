package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

/**
 * MyDialog variant with an update layout. Every factory call builds a new dialog.
 */
public class UpdateDialog extends MyDialog {

    static UpdateDialog dialog = new UpdateDialog();

    /**
     * Sets no title key, so no title is shown.
     */
    public static UpdateDialog newInstance(int imageid, String content) {
        dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        dialog.setArguments(args);
        return dialog;
    }

    public static UpdateDialog newInstance(String title, int imageid, String content) {
        dialog = new UpdateDialog();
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
