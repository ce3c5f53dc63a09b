package com.tang.v.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    private boolean isMarquee; // 标记用于控制跑马灯

    public MarqueeTextView(Context context) {
        super(context);
        setup();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        // attrs is passed on, so XML attributes set on this view are applied
        // by the superclass.
        super(context, attrs);
        setup();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // Selected state lets the ellipsize=marquee scroll run without real focus.
        setSelected(true);// 设置TextView为选中状态
    }

    @Override
    public boolean isFocused() {
        // Reports focus only when setMarquee(true) was called. Marquee behaviour then depends on
        // this flag rather than on actual focus.
        return isMarquee;// 利用isMarquee控制是否获得焦点，初始为false
    }

    public void setMarquee(boolean marquee) {
        isMarquee = marquee;
    }

}
