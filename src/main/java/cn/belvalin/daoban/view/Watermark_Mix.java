/*
 * LinearLayout subclass that passes each of the three standard view constructors to its parent and
 * adds no behavior.
 */
package cn.belvalin.daoban.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Watermark_Mix extends LinearLayout {

    public Watermark_Mix(Context context) {
        super(context);
    }

    public Watermark_Mix(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Watermark_Mix(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
