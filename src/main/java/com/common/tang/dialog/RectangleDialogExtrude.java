package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

/**
 * Same as RectangleDialog but with a different layout.
 */
public class RectangleDialogExtrude extends RectangleDialog {
    /**
     * This field hides the parent's dialog field; it holds the dialog built by the latest
     * newInstance call here.
     */
    public static RectangleDialogExtrude dialog = new RectangleDialogExtrude();

    public static RectangleDialogExtrude newInstance(String content) {
        return newInstance("", content);
    }

    public static RectangleDialogExtrude newInstance(String title, String content) {
        initialDialog(title, 0, content);
        return dialog;
    }

    public static RectangleDialogExtrude newInstance(String title, int imageid, String content) {
        initialDialog(title, imageid, content);
        return dialog;
    }

    private static void initialDialog(String title, int imageid, String content) {
        dialog = new RectangleDialogExtrude();
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        args.putString("title", title);
        dialog.setArguments(args);
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_rectangle_extrude;
    }
}
