/*
 * A CountDownTimer that forwards each tick and the finish to the TimeOutCallback given at
 * construction; it counts only after start() is called.
 */
package com.dorbefen.fh_advertlibrary.utils;

import android.os.CountDownTimer;

/**
 * 倒计时，每个间隔回调剩余毫秒数，结束时回调 onFinish
 */
public class Fhad_TimeCount extends CountDownTimer {
    /**
     * Required: a null callback would throw on the first tick.
     */
    private final TimeOutCallback callback;

    public Fhad_TimeCount(long millisInFuture, long countDownInterval, TimeOutCallback callback) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        callback.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    public interface TimeOutCallback {
        void onFinish();

        void onTick(long ms);
    }
}
