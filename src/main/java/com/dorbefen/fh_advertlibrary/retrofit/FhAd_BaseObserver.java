/*
 * Leaves only onNext to subclasses; errors are logged with their message.
 */
package com.dorbefen.fh_advertlibrary.retrofit;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 广告请求的观察者：子类处理 onNext，失败默认只记录日志
 */
public abstract class FhAd_BaseObserver<T> implements Observer<T> {

    /**
     * The Disposable is not kept, so the subscription cannot be cancelled from here.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        Log.d("FhAd_BaseObserver", "onError: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
