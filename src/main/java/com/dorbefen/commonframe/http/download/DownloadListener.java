package com.dorbefen.commonframe.http.download;

/**
 * 下载进度监听：the same callbacks as the main library's download listener.
 */
public interface DownloadListener extends com.green.mainlibrary.retrofit.http.download.DownloadListener {
}
