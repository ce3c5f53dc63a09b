/*
 * Static factories that pack a title plus plain text, a MySpannableString, or an image id with
 * text into a new dialog's arguments Bundle, and bind it to the dialog_t_type layout. Reading the
 * keys back is left to RectangleDialog. This class only fixes which keys get written: "title",
 * "content", "spannable_string" and "imageId".
 */
package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

import com.tang.project.bean.MySpannableString;

public class CommonTTypeDialog extends RectangleDialog {
    /**
     * Not used by the factories below; each of them builds its own instance, so an earlier
     * result keeps its arguments.
     */
    static CommonTTypeDialog dialog = new CommonTTypeDialog();

    public static CommonTTypeDialog newInstance(String content) {
        // An empty title is passed instead of null, so the "title" key always holds a string.
        return newInstance("", content);
    }


    public static CommonTTypeDialog newInstance(String title, MySpannableString spannableString) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // Stored under "spannable_string" instead of "content". This overload writes no "content"
        // key at all.
        bundle.putSerializable("spannable_string", spannableString);
        CommonTTypeDialog dialog = new CommonTTypeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CommonTTypeDialog newInstance(String title, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        CommonTTypeDialog dialog = new CommonTTypeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public static CommonTTypeDialog newInstance(String title, int imageId, String content) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        bundle.putString("title", title);
        CommonTTypeDialog dialog = new CommonTTypeDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_t_type;
    }
}
