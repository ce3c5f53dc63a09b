/*
 * Download listener that reports progress, the saved file path on success, or failure.
 */
package com.green.mainlibrary.ad_banner;

public interface MyDownloadCallback {
    void onSuccess(String path);
    void onFailed();
    void inProgress(int progress);
}
