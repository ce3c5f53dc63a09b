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

    /**
     * SpannableString holds no field that serialization writes and has no no-argument
     * constructor, so an instance travels as its text; its spans, such as ClickText's, hold
     * objects that cannot be serialized and do not travel.
     */
    private Object writeReplace() {
        return new SerializedText(toString());
    }

    private static class SerializedText implements Serializable {
        private final String text;

        SerializedText(String text) {
            this.text = text;
        }

        private Object readResolve() {
            return new MySpannableString(text);
        }
    }
}
