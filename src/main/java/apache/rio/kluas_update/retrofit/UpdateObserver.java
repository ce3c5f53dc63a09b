package apache.rio.kluas_update.retrofit;

import apache.rio.kluas_update.utils.Lg;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An update-server call's observer: the caller handles onNext, errors are logged.
 */
public abstract class UpdateObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged here; a caller that must react overrides onError.
        Lg.e("update request error: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
