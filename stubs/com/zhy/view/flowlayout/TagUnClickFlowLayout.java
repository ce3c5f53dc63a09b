// Stand-in for TagUnClickFlowLayout (com.zhy.view.flowlayout), not the real library: a
// TagFlowLayout whose tags take no taps, so a tap reaches the row that holds it.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class TagUnClickFlowLayout extends TagFlowLayout {
    public TagUnClickFlowLayout(Context context) {
        super(context);
    }

    public TagUnClickFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isTagClickable() {
        return false;
    }
}
