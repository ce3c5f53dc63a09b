/*
 * Base RxJava observer that drives a Gloading status view around a request. Built with an
 * Activity, it wraps that Activity and shows the loading state at once. When the stream ends, by
 * onError or onComplete, a message is posted to the handler 10 ms later, and the handler switches
 * the holder to the success state. Subclasses implement onNext and may override onLoadRetry, which
 * the holder's retry action calls.
 */
package com.tang.project.net.retrofit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.billy.android.loading.Gloading;
import com.tang.project.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {


    private static final String TAG = "BaseObserver";
    private static final String HTTP_401 = "HTTP 401 Unauthorized";
    Activity context;
    private AlertDialog loadingDialog;
    /**
     * loading动画
     */
    protected Gloading.Holder mHolder;
    /**
     * handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any exception from updating the status view is swallowed, so the delayed message
            // cannot crash the handler's thread.
            try {
                showLoadSuccess();
            } catch (Exception e) {
            }
        }
    };

    public AlertDialog createProgress(Context mContext) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.load_net_layout, null);//得到加载view
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.TransparentDialog).create();
        dialog.setView(v);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;

    }

    public BaseObserver() {
    }

    public BaseObserver(Activity context) {
        this.context = context;
        showLoading();
    }


    @Override
    public void onSubscribe(Disposable d) {
    }

    /**
     * Logs the message, then reuses onComplete, so a failure also ends in the success state rather
     * than the failed view.
     */
    @Override
    public void onError(Throwable e) {

        e.getMessage();
        Log.e(TAG, "onError: " + e.getMessage());
        onComplete();
    }

    @Override
    public void onComplete() {
        // The handler was built with the no-argument Handler constructor, so the status change
        // runs on the Looper of the thread that created this observer, not inline in the callback.
        mHandler.sendEmptyMessageDelayed(0x01, 10);
    }

    @Override
    public abstract void onNext(T value);


    /**
     * Creates the holder only once, and later show calls reuse it.
     */
    protected void initLoadingStatusViewIfNeed() {
        if (mHolder == null) {
            mHolder = Gloading.getDefault().wrap(context)
                    .withRetry(new Runnable() {
                        @Override
                        public void run() {
                            onLoadRetry();
                        }
                    });
        }
    }

    /**
     * 载入动画
     */
    public void showLoading() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoading();
    }

    /**
     * 隐藏动画
     */
    public void showLoadSuccess() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoadSuccess();
    }

    /**
     * 显示加载失败
     */
    public void showLoadFailed() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoadFailed();
    }

    /**
     * 显示空
     */
    public void showEmpty() {
        initLoadingStatusViewIfNeed();
        mHolder.showEmpty();
    }

    /**
     * 重试
     */
    protected void onLoadRetry() {

    }
}
