// Stand-in for the lottie fork that the AE composers import (not the real library: the served
// com.airbnb.android:lottie has no video assets): the called members only.
package com.airbnb.lottie;

public class LottieResult<V> {
    private final V value;
    private final Throwable exception;

    public LottieResult(V value) {
        this.value = value;
        this.exception = null;
    }

    public LottieResult(Throwable exception) {
        this.value = null;
        this.exception = exception;
    }

    public V getValue() {
        return value;
    }

    public Throwable getException() {
        return exception;
    }
}
