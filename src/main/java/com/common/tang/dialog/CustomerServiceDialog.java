/*
 * MyDialog variant bound to the dialog_service layout, built either from a title, icon id and
 * content, or with no arguments.
 */
package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

/**
 * 说明：联系客服的dialog
 */

public class CustomerServiceDialog extends MyDialog {


    public static CustomerServiceDialog newInstance(String title, int imageId, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("imageId", imageId);
        bundle.putString("content", content);
        CustomerServiceDialog dialog = new CustomerServiceDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * No arguments are set, so MyDialog's getArgumentsFromBundle returns early and content, title
     * and imageId keep their defaults of null, null and 0.
     */
    public static CustomerServiceDialog newInstance() {

        return new CustomerServiceDialog();
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_service;
    }
}
