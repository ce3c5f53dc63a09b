/*
 * Shows a loading message in a ProgressDialog built on the context given at construction, keeping
 * a reference to the latest dialog.
 */
package com.dorbefen.framework.common;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingViewImpl implements LoadingView {

    private ProgressDialog mProgressDialog;
    private Context mContext;

    public LoadingViewImpl(Context context){
        this.mContext=context;
    }


    @Override
    public void showLoading(String loading) {
        // Defaults to a dialog the user cannot cancel.
        showLoading(loading,false);
    }

    @Override
    public void showLoading(String loading, boolean cancelable) {
        // Dismisses a dialog that is still showing before its reference is replaced, so that it is
        // not left on screen.
        hideLoading();
        mProgressDialog = ProgressDialog.show(mContext, "", loading);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    @Override
    public void hideLoading() {
        // The null check covers a hideLoading call made before any showLoading.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
