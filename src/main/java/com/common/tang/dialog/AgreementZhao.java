/*
 * Same agreement dialog shape as AgreementXia, differing only in returning the
 * dialog_agreement_zhao layout. Each static factory wraps its arguments in a Bundle set as
 * fragment arguments, which survive fragment re-creation. The base RectangleDialog is responsible
 * for rendering them.
 */
package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

import com.tang.project.bean.MySpannableString;

public class AgreementZhao extends RectangleDialog {

    public static AgreementZhao newInstance(MySpannableString spannableString) {
        final Bundle args = new Bundle();
        args.putSerializable("spannable_string", spannableString);
        AgreementZhao fragment = new AgreementZhao();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Places the content string under the "title" key, alongside the image id and the spannable
     * text.
     */
    public static AgreementZhao newInstance(String content, int imageId, MySpannableString spannableString) {
        final Bundle args = new Bundle();
        args.putString("title", content);
        args.putInt("imageId", imageId);
        args.putSerializable("spannable_string", spannableString);
        AgreementZhao fragment = new AgreementZhao();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts plain text under "content" and leaves out the spannable.
     */
    public static AgreementZhao newInstance(int imageId, String content) {
        final Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageId);
        AgreementZhao fragment = new AgreementZhao();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_agreement_zhao;
    }
}
