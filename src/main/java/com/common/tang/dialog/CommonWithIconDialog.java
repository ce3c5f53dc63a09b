/*
 * Factories that build a MyDialog with an icon id, content text and an optional title, and keep
 * MyDialog's dialog_common layout. MyDialog's onCreate and convertView read back the "content",
 * "imageId" and "title" keys written here. Unlike MyDialog's own factories, these set no gravity.
 */
package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

/**
 * 说明：带有标题图标的dialog
 */

public class CommonWithIconDialog extends MyDialog {

    /**
     * Legacy shared instance; factories now return a fresh dialog each call.
     */
    static CommonWithIconDialog dialog = new CommonWithIconDialog();

    public static CommonWithIconDialog newInstance(String title, int imageId, String content) {
        CommonWithIconDialog dialog = new CommonWithIconDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        bundle.putString("title", title);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * With no "title" key, MyDialog reads a null title and hides the title view.
     */
    public static CommonWithIconDialog newInstance(int imageId, String content) {
        CommonWithIconDialog dialog = new CommonWithIconDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public int intLayoutId() {
        return R.layout.dialog_common;
    }
}
