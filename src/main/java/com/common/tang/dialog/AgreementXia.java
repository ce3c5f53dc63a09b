/*
 * Agreement dialog variant built on RectangleDialog whose only own behaviour is choosing the
 * dialog_agreement_xia layout. Its static factories create the fragment and pack the given text,
 * image id and spannable into its argument Bundle. Android keeps that Bundle when it re-creates
 * the fragment. AgreementAlert uses the three-argument form to show the agreement text.
 */
package com.common.tang.dialog;

import android.os.Bundle;

import cn.suoqingning.db.R;

import com.tang.project.bean.MySpannableString;

public class AgreementXia extends RectangleDialog {

    public static AgreementXia newInstance(MySpannableString spannableString) {
        final Bundle args = new Bundle();
        args.putSerializable("spannable_string", spannableString);
        AgreementXia fragment = new AgreementXia();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores content under "title", not "content" as the two-argument overload does.
     */
    public static AgreementXia newInstance(String content, int imageId, MySpannableString spannableString) {
        final Bundle args = new Bundle();
        args.putString("title", content);
        args.putInt("imageId", imageId);
        args.putSerializable("spannable_string", spannableString);
        AgreementXia fragment = new AgreementXia();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores plain text under "content" and no spannable, unlike the other two factories.
     */
    public static AgreementXia newInstance(int imageId, String content) {
        final Bundle args = new Bundle();
        args.putString("content", content);
        args.putInt("imageId", imageId);
        AgreementXia fragment = new AgreementXia();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_agreement_xia;
    }
}
