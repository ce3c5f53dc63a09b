/*
 * Callback that receives forwarded touch events and returns a boolean result to the caller.
 */
package com.tang.project.listener;

import android.view.MotionEvent;

/**
 * 分发触摸事件的接口
 */

public interface MyTouchListener {
    boolean onTouchEvent(MotionEvent ev);
}
