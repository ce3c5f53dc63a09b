/*
 * A vertical, centered layout with a single text view. setStatus switches it between loading,
 * failed and empty texts, or hides the whole view on success. Only the failed state takes taps,
 * and a tap runs the retry task given at construction.
 */
package com.tang.project.other;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.billy.android.loading.Gloading;

/**
 * The loading / failed / empty view that GlobalAdapter gives Gloading. A failed load retries on a
 * tap.
 */
public class GlobalLoadingStatusView extends LinearLayout implements View.OnClickListener {

    private final TextView msgView;
    private final Runnable retryTask;

    public GlobalLoadingStatusView(Context context, Runnable retryTask) {
        super(context);
        this.retryTask = retryTask;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        msgView = new TextView(context);
        addView(msgView);
    }

    /**
     * The click listener is reset on every call, so leaving the failed state also drops the tap
     * handler. An unknown status keeps the previous text and shows the view with no listener.
     */
    public void setStatus(int status) {
        boolean show = true;
        OnClickListener onClickListener = null;
        switch (status) {
            case Gloading.STATUS_LOAD_SUCCESS:
                show = false;
                break;
            case Gloading.STATUS_LOADING:
                msgView.setText("加载中...");
                break;
            case Gloading.STATUS_LOAD_FAILED:
                msgView.setText("加载失败，点击重试");
                onClickListener = this;
                break;
            case Gloading.STATUS_EMPTY_DATA:
                msgView.setText("暂无数据");
                break;
            default:
                break;
        }
        setOnClickListener(onClickListener);
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides only the text; the view itself and any tap handler stay.
     */
    public void setMsgViewVisibility(boolean visible) {
        msgView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // With a null retry task, a tap in the failed state does nothing.
        if (retryTask != null) {
            retryTask.run();
        }
    }
}
