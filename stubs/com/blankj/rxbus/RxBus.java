// Stand-in for RxBus (com.blankj.rxbus), not the real library: a bus over RxJava 2 that keeps
// each subscriber's subscriptions, so that unregister disposes them.
package com.blankj.rxbus;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.CompositeDisposable;

public final class RxBus {
    private static final RxBus DEFAULT = new RxBus();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public synchronized void unregister(Object subscriber) {
        CompositeDisposable disposables = subscriptions.remove(subscriber);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
