// Stand-in for FlowLayout (com.zhy.view.flowlayout), not the real library: the app's own
// cn.belvalin.daoban.flowlayout.FlowLayout under this library's name.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

public class FlowLayout extends cn.belvalin.daoban.flowlayout.FlowLayout {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
