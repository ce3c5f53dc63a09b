package com.green.mainlibrary.retrofit.download;

import java.io.File;

/**
 * Download lifecycle callbacks; a failure arrives through onFail with the cause.
 */
public interface DownloadListener {
    void onStartDownload();

    void onProgress(int progress);

    void onFinishDownload(File file);

    void onFail(Throwable e);
}
