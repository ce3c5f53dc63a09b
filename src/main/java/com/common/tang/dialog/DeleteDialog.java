/*
 * Factories for a MyDialog that uses the dialog_delete layout and is centred, unlike the bottom
 * gravity that MyDialog's own factories apply. Each call writes content, an icon id and optionally
 * a title into a new Bundle. MyDialog reads them back in onCreate.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.view.Gravity;

import cn.suoqingning.db.R;

/**
 * 说明：删除提示的dialog
 */

public class DeleteDialog extends MyDialog {
    /**
     * Default instance; each factory call creates and configures its own new instance.
     */
    static DeleteDialog dialog = new DeleteDialog();


    public static DeleteDialog newInstance(String title, int imageId, String content) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("imageId", imageId);
        dialog.setArguments(bundle);
        // MyDialog's factories set Gravity.BOTTOM, and these factories bypass them, so this call
        // is what centres the delete prompt.
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }


    public static DeleteDialog newInstance(int imageId, String content) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        dialog.setArguments(bundle);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_delete;
    }
}
