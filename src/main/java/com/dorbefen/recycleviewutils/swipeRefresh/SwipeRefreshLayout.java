/*
 * The spinner is added as a child in the constructor, and the wrapped view is the first other
 * child. onInterceptTouchEvent follows a gesture from ACTION_DOWN and takes it over once canPull
 * sees a pull past the touch slop at the chosen edge. onTouchEvent then moves the target by half
 * the finger distance and, on release, compares that half with the trigger distance. While
 * refreshing, no new pull can start until the owner calls setRefreshing(false).
 */
package com.dorbefen.recycleviewutils.swipeRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling view. Pulling it down at its top (direction TOP) or up at its bottom
 * (direction BOTTOM) further than the trigger distance shows the spinner at that edge and calls
 * onRefresh(direction).
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    private OnRefreshListener mListener;
    private final ProgressBar mProgress;
    /**
     * Movement under the system touch slop counts as a tap, not a pull.
     */
    private final int mTouchSlop;
    /**
     * 64 dp converted to pixels, for example 192 px at density 3.
     */
    private final float mTriggerDistance;
    private float mDownY;
    private boolean mDragging;
    private boolean mRefreshing;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 64 * getResources().getDisplayMetrics().density;
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        mDirection = direction;
        LayoutParams params = (LayoutParams) mProgress.getLayoutParams();
        // The spinner sits at the edge the pull comes from.
        params.gravity = (direction == SwipeRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP)
                | Gravity.CENTER_HORIZONTAL;
        mProgress.setLayoutParams(params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // The spinner was added before the wrapped view, so it is raised to be drawn above it.
        if (refreshing) mProgress.bringToFront();
    }


    /** The wrapped view: the first child that is not the spinner. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mProgress) return getChildAt(i);
        }
        return null;
    }

    /** Whether a pull of dy (positive down) starts a refresh drag from the set edge. */
    private boolean canPull(float dy) {
        View target = getTarget();
        if (target == null || mRefreshing) return false;
        if (mDirection == SwipeRefreshLayoutDirection.TOP) {
            // canScrollVertically(-1) being false means the target is already at its top; BOTTOM
            // mirrors this with an upward pull and no further downward scroll.
            return dy > mTouchSlop && !target.canScrollVertically(-1);
        }
        return dy < -mTouchSlop && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true from here on sends the rest of the gesture to onTouchEvent.
                if (canPull(ev.getY() - mDownY)) mDragging = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = getTarget();
        // On ACTION_DOWN this value is unused, because mDownY is reset below.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the down event keeps the gesture's later events coming here when no
                // child takes them.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canPull(dy)) mDragging = true;
                // Half the finger distance gives a damped pull.
                if (mDragging && target != null) target.setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The target snaps back whether or not a refresh starts.
                if (target != null) target.setTranslationY(0);
                // Only a released drag counts, not a cancel: at density 3 the trigger is 192 px,
                // so a 400 px pull (200) refreshes and a 380 px pull (190) does not.
                boolean pulled = mDragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(dy) / 2 >= mTriggerDistance;
                mDragging = false;
                if (pulled) {
                    setRefreshing(true);
                    if (mListener != null) mListener.onRefresh(mDirection);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
