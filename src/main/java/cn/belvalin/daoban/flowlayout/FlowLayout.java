/*
 * Measures every child with its margins, then runs one pass, arrange, both to compute the height
 * in onMeasure and to position children in onLayout, so both steps wrap rows the same way. A child
 * stays on the current row when it fits inside the padded width; otherwise it starts a new row
 * below the tallest child of the previous one. isOverFlow is recomputed on every pass, so it
 * reflects the latest measure or layout.
 */
package cn.belvalin.daoban.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.belvalin.daoban.R;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit. In
 * limit mode (attribute is_limit) only the first limit_line_count rows are shown, and isOverFlow
 * tells that some children were left out.
 */
public class FlowLayout extends ViewGroup {
    private boolean isLimit;
    /**
     * Read once from XML with a default of 3; unlike isLimit it has no setter.
     */
    private final int limitLineCount;
    private boolean isOverFlow;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        isLimit = a.getBoolean(R.styleable.FlowLayout_is_limit, false);
        limitLineCount = a.getInt(R.styleable.FlowLayout_limit_line_count, 3);
        a.recycle();
    }

    public boolean isLimit() {
        return isLimit;
    }

    public void setLimit(boolean limit) {
        isLimit = limit;
        // Turning the limit on or off changes how many rows are shown, so a new measure and layout
        // pass is requested.
        requestLayout();
    }

    public boolean isOverFlow() {
        return isOverFlow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // With no width bound, rows effectively never wrap, since almost any child fits within
        // Integer.MAX_VALUE.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = arrange(width, false);
        // The reported width is always the size from the spec, while the computed height is fitted
        // to the height spec by resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Arranges against the width actually granted, r - l, rather than the measure spec.
        arrange(r - l, true);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** Walks the children row by row, placing them when layout is set; returns the height used. */
    private int arrange(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 1;
        // Reset on every pass so that fewer children or a lifted limit clear a stale overflow
        // flag.
        isOverFlow = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and are neither placed nor counted toward rows.
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Wraps only when the child would cross the right padding and the row already holds
            // something, so a child wider than the row still gets a row of its own.
            if (x + w > width - getPaddingRight() && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
                lines++;
            }
            // Example with limit 3: the first child that starts row 4 sets isOverFlow; measuring
            // stops there, while layout gives it and every later child a zero-size frame so they
            // stay hidden.
            if (isLimit && lines > limitLineCount) {
                isOverFlow = true;
                if (!layout) {
                    break;
                }
                child.layout(0, 0, 0, 0);
                continue;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin,
                        x + w - lp.rightMargin, y + h - lp.bottomMargin);
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
        // On overflow the height ends at the top of the first hidden row; otherwise the last row's
        // height is added.
        return (isOverFlow ? y : y + lineHeight) + getPaddingBottom();
    }
}
