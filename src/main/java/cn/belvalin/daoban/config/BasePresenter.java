/*
 * Holds the attached view only through a weak reference, so the presenter does not keep the view
 * alive. getView returns null before attach, after detach, or once the view has been collected, so
 * callers must check for null.
 */
package cn.belvalin.daoban.config;

import java.lang.ref.WeakReference;

public class BasePresenter<V extends BaseView> {
    private WeakReference<V> mWeakReference;
    public BasePresenter() {
    }
    public void attach(V v) {
        mWeakReference = new WeakReference<V>(v);
    }
    public void detach(V v) {
        if (mWeakReference != null) {
            mWeakReference.clear();
            mWeakReference = null;
        }
    }
    public V getView() {
        if (mWeakReference != null) {
            return mWeakReference.get();
        }
        return null;
    }
}
