// Stand-in for LitePal 3's async executor (org.litepal.guolindev:core), not the real library: the
// work has already run when the executor is made; listen() hands its result to the callback on the
// main thread.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.FindCallback;

public class FindExecutor<T> {
    private final T result;

    public FindExecutor(T result) {
        this.result = result;
    }

    public void listen(FindCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(result));
    }
}
