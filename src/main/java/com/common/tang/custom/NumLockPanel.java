package com.common.tang.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The number lock pad: digits 0-9 and DEL, with a row of marks for the digits typed. When
 * PASSWORD_LENGTH digits are in, the listener gets them.
 */
public class NumLockPanel extends LinearLayout {

    /**
     * Four digits are collected before the listener is called, and four marks are drawn.
     */
    public static final int PASSWORD_LENGTH = 4;
    /**
     * Twelve keys at three per row make four rows. The empty key at index 9 is a disabled blank,
     * so 0 sits under 8 with DEL to its right.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};

    private final StringBuilder result = new StringBuilder();
    private final TextView marksView;
    private InputListener inputListener;

    public interface InputListener {
        void inputFinish(String result);
    }

    public NumLockPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        marksView = new TextView(context);
        marksView.setGravity(Gravity.CENTER);
        marksView.setTextSize(24);
        addView(marksView);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // Every third key starts a new row. Index 0 starts the first one, so row is never null
            // when a button is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            // The blank key is shown but cannot be pressed.
            button.setEnabled(!key.isEmpty());
            button.setOnClickListener(v -> onKey(key));
            // A width of 0 with weight 1 shares each row equally among its three buttons.
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        showMarks();
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void onKey(String key) {
        if ("DEL".equals(key)) {
            if (result.length() > 0) {
                result.deleteCharAt(result.length() - 1);
            }
        } else if (result.length() < PASSWORD_LENGTH) {
            result.append(key);
        }
        showMarks();
        // Pressing a digit while all four are in appends nothing but calls the listener again with
        // the same value. DEL from four leaves three, so it makes no call.
        if (result.length() == PASSWORD_LENGTH && inputListener != null) {
            inputListener.inputFinish(result.toString());
        }
    }

    public void resetResult() {
        result.setLength(0);
        showMarks();
    }

    /**
     * Clears the digits and shakes the marks.
     */
    public void showErrorStatus(Context context) {
        resetResult();
        // This shakes 10 dp to the right, scaled to pixels by density. For example, density 2.0
        // gives 20 px.
        TranslateAnimation shake = new TranslateAnimation(0, 10 * context.getResources().getDisplayMetrics().density, 0, 0);
        shake.setDuration(500);
        // Four back-and-forth swings happen within the 500 ms.
        shake.setInterpolator(new CycleInterpolator(4));
        marksView.startAnimation(shake);
    }

    private void showMarks() {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Filled marks stand for typed digits, so two digits give "●●○○".
            marks.append(i < result.length() ? "●" : "○");
        }
        marksView.setText(marks);
    }
}
