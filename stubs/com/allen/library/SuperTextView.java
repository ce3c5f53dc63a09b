// Stand-in for SuperTextView (com.allen.library), not the real library: a row with a left, a
// centre and a right text, holding only the members this app calls.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.suoqingning.db.R;

public class SuperTextView extends LinearLayout {
    private final TextView leftView;
    private final TextView centerView;
    private final TextView rightView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        leftView = addText(context, Gravity.START);
        centerView = addText(context, Gravity.CENTER);
        rightView = addText(context, Gravity.END);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        leftView.setText(a.getString(R.styleable.SuperTextView_sLeftTextString));
        centerView.setText(a.getString(R.styleable.SuperTextView_sCenterTextString));
        rightView.setText(a.getString(R.styleable.SuperTextView_sRightTextString));
        a.recycle();
    }

    private TextView addText(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public String getRightString() {
        return rightView.getText().toString();
    }

    /**
     * Gives the right text view itself, so it shows the right string; in SuperTextView the right
     * side has separate top, middle and bottom lines, and this returns the top one, apart from the
     * line holding the right string.
     */
    public TextView getRightTopTextView() {
        return rightView;
    }
}
