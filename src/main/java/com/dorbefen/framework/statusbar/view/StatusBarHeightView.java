/*
 * A LinearLayout that reserves space equal to the system status bar height. The height is read
 * once during construction from the platform's status_bar_height dimen. The use_type attribute
 * then picks the mode: with type 0 the view measures itself exactly that tall, and with type 1 it
 * measures normally and adds the height as top padding.
 */
package com.dorbefen.framework.statusbar.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorbefen.framework.R;

 public class StatusBarHeightView extends LinearLayout {
    private int statusBarHeight;
    private int type;

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public StatusBarHeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The height is fetched before the attributes are read so that both modes can use it.
        statusBarHeight = getStatusBarHeight();

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,R.styleable.StatusBarHeightView);
            // Without attributes, or without use_type, type stays 0, so the view defaults to the
            // fixed-height mode.
            type = ta.getInt(R.styleable.StatusBarHeightView_use_type,0);
            ta.recycle();
        }

        if (type == 1){
            // Only the top padding is replaced; left, right and bottom keep their current values.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == 0){
            // Width follows the parent's spec, while height ignores heightMeasureSpec and the
            // children, e.g. a 72 px status bar gives a view exactly 72 px tall.
            setMeasuredDimension(
                    getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                    statusBarHeight
            );
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the dimen is not found the result stays 0, and the view then reserves no space.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
