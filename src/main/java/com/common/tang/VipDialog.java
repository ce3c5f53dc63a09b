package com.common.tang;

import android.os.Bundle;
import android.view.Gravity;

import com.common.tang.dialog.MyDialog;

/**
 * Tells that a feature needs VIP; its confirm button leads to the purchase.
 */
public class VipDialog extends MyDialog {

    public static VipDialog newInstance(int imageId, String content) {
        return create(null, imageId, content);
    }

    public static VipDialog newInstance(String title, String content) {
        return create(title, 0, content);
    }

    private static VipDialog create(String title, int imageId, String content) {
        VipDialog dialog = new VipDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("imageId", imageId);
        dialog.setArguments(bundle);
        dialog.setGravity(Gravity.CENTER);
        return dialog;
    }
}
