/*
 * Contract for showing a loading message, optionally cancelable, and hiding it.
 */
package com.dorbefen.framework.common;

public interface LoadingView {
    void showLoading(String loading);

    void showLoading(String loading, boolean cancelable);

    void hideLoading();
}
