package com.tang.project.bean;

import android.text.SpannableString;

import java.io.Serializable;

/**
 * Adds Serializable so the spannable text can be passed where a Serializable value is required.
 */
public class MySpannableString extends SpannableString implements Serializable {

    public MySpannableString(CharSequence source) {
        super(source);
    }
}
