/*
 * Builds a vertical, centred pair of an icon above a text label, both read from the layout's
 * android:src and android:text; only the icon can be changed after inflation.
 */
package com.common.tang.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon over its label (a share target), from android:src and android:text.
 */
public class RioImgText extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};
    private final ImageView imageView;

    public RioImgText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        TextView textView = new TextView(context);
        // Indexes 0 and 1 below follow the order of ATTRS, and the TypedArray is recycled right
        // after both reads, so no value may be read from it later.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        imageView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();
        addView(imageView);
        addView(textView);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }
}
