/*
 * Maps integer ids to fragment classes and optional arguments, and shows one id's fragment at a
 * time in a container of the activity given to setUp, which must be called before
 * setCurrentFragment. Fragments are looked up by the tag "tab_" plus the id, so a page is created
 * once and then reused. Every other registered page is hidden, never removed, so each keeps its
 * state.
 */
package com.dorbefen.framework.common;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Tab pages in one container: each id maps to a fragment class, the fragment is created the first
 * time its id is shown and then only shown and hidden.
 */
public class FragmentCacheManager {

    /**
     * Called when an id with no fragment registered is asked for.
     */
    public interface OnFragmentNotFoundListener {
        void onFragmentNotFound();
    }

    private FragmentActivity mActivity;
    private int mContainerId;
    private final SparseArray<Class<? extends Fragment>> mClasses = new SparseArray<>();
    private final SparseArray<Bundle> mArguments = new SparseArray<>();
    private OnFragmentNotFoundListener mListener;

    public void setUp(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
    }

    public void addFragmentToCache(int id, Class<? extends Fragment> cls) {
        addFragmentToCache(id, cls, null);
    }

    /**
     * Registering an id again replaces its class and arguments, but a fragment already created
     * under that id is still the one shown.
     */
    public void addFragmentToCache(int id, Class<? extends Fragment> cls, Bundle args) {
        mClasses.put(id, cls);
        mArguments.put(id, args);
    }

    public void setListener(OnFragmentNotFoundListener listener) {
        mListener = listener;
    }

    public void setCurrentFragment(int id) {
        // An unknown id changes nothing; it only notifies the listener, if one is set.
        if (mClasses.get(id) == null) {
            if (mListener != null) mListener.onFragmentNotFound();
            return;
        }
        FragmentManager manager = mActivity.getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment current = manager.findFragmentByTag(tagOf(id));
        if (current == null) {
            // Created through the fragment factory, with its arguments set before it is added.
            current = manager.getFragmentFactory().instantiate(mActivity.getClassLoader(), mClasses.get(id).getName());
            current.setArguments(mArguments.get(id));
            ft.add(mContainerId, current, tagOf(id));
        } else {
            ft.show(current);
        }
        for (int i = 0; i < mClasses.size(); i++) {
            Fragment other = manager.findFragmentByTag(tagOf(mClasses.keyAt(i)));
            if (other != null && other != current) ft.hide(other);
        }
        // Committed synchronously so the new fragment is found by tag on the next call, and
        // without throwing after state has been saved.
        ft.commitNowAllowingStateLoss();
    }

    private static String tagOf(int id) {
        // Id 3, for example, gives the tag "tab_3".
        return "tab_" + id;
    }
}
