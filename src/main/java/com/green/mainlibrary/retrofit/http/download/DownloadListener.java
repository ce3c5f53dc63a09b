/*
 * Callbacks for a download's start, integer progress, completed file and failure.
 */
package com.green.mainlibrary.retrofit.http.download;

import java.io.File;

/**
 * 下载进度监听接口
 */
public interface DownloadListener {

    void onStartDownload();

    void onProgress(int progress);

    void onFinishDownload(File file);

    void onFail(Throwable errorInfo);

}
