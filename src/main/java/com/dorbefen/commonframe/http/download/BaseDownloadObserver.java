package com.dorbefen.commonframe.http.download;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of a download: the saved result goes to onDownloadSuccess, any failure to
 * onDownloadError.
 */
public abstract class BaseDownloadObserver<T> implements Observer<T> {

    protected abstract void onDownloadSuccess(T t);

    protected abstract void onDownloadError(Throwable e);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Each emitted item is reported as a success. Completion is not reported separately.
        onDownloadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // Every stream error goes to onDownloadError.
        onDownloadError(e);
    }

    @Override
    public void onComplete() {
    }
}
