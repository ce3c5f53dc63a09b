/*
 * Creates dialogs with the update layout. Each factory builds a new instance and puts title, image
 * id and content into its arguments under the same keys that the other dialogs here use.
 */
package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

public class UpdateVersionDialog extends MyDialog {

    public static UpdateVersionDialog newInstance(String title, int imageId, String content) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("imageId", imageId);
        args.putString("content", content);
        UpdateVersionDialog dialog = new UpdateVersionDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Puts no "title" key into the arguments.
     */
    public static UpdateVersionDialog newInstance(int imageid, String content) {
        Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageid);
        UpdateVersionDialog dialog = new UpdateVersionDialog();
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_update;
    }
}
