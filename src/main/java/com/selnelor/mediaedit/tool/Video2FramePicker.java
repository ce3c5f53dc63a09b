/*
 * Extracts frames from a video file on a background thread and reports them through a listener,
 * optionally saving each frame to a cache folder. startExtract checks its input, installs a fresh
 * exit flag and starts an ExtractVideoThread. That thread prepares and empties the cache folder,
 * then passes VideoRetriever.extractMedia the flag and a callback. Per-frame listener calls are
 * made directly from the retriever's callback, while finish, error and video-info calls are posted
 * to the main looper. stopExtract sets the shared flag, which the retriever receives and which the
 * frame and video-info callbacks also check.
 */
package com.selnelor.mediaedit.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellatro.mediaeditbase.util.BitmapUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class Video2FramePicker {

	/**
	 * Cancellation flag shared with the running thread. The callbacks read this field at each
	 * check, so they see whichever instance startExtract last installed.
	 */
	public AtomicBoolean mExitAtomicFlag = new AtomicBoolean(false);
	
	public static interface OnFramePickerStateListener {
		/**
		 * 抽帧预调用
		 * 
		 * @param fullPath					需要抽帧的视频文件全路径
		 * @param outputCacheFolderPath		抽帧缓存的文件夹路径
		 * @param timestamp					当前时间戳	
		 * @return							true:跳过此帧  false:继续处理此帧
		 */
		public boolean onFramePreExtract(String fullPath, String outputCacheFolderPath, long timestamp);
		
		/**
		 * 抽帧返回帧画面
		 * 
		 * @param fullPath					需要抽帧的视频文件全路径
		 * @param outputCacheFolderPath		抽帧缓存的文件夹路径
		 * @param timestamp					当前时间戳
		 * @param frame						返回帧画面
		 */
		public void onFrameExtract(String fullPath, String outputCacheFolderPath, long timestamp, Bitmap frame);
		
		/**
		 * 帧画面缓存完毕后调用
		 * 
		 * @param fullPath					需要抽帧的视频文件全路径
		 * @param outputCacheFolderPath		抽帧缓存的文件夹路径
		 * @param timestamp					当前时间戳	
		 * @param cacheFilePath				帧画面缓存文件路径
		 */
		public void onFrameAfterExtract(String fullPath, String outputCacheFolderPath, long timestamp, String cacheFilePath);
		
		/**
		 * 抽帧结束
		 * 
		 * @param fullPath					需要抽帧的视频文件全路径
		 * @param outputCacheFolderPath		抽帧缓存的文件夹路径
		 */
		public void onAllFrameExtractFinished(String fullPath, String outputCacheFolderPath);
		
		/**
		 * 抽帧失败
		 * 
		 * @param fullPath					需要抽帧的视频文件全路径
		 * @param outputCacheFolderPath		抽帧缓存的文件夹路径
		 * @param error						错误信息
		 */
		public void onError(String fullPath, String outputCacheFolderPath, String error);
		
		/**
		 * 读取视频基本信息
		 * 
		 * @param fullPath					需要抽帧的视频文件全路径
		 * @param durationMicroseconds		时长
		 * @param width						宽度
		 * @param height					高度
		 * @param rotation					旋转角度
		 */
		public void onGetVideoInformation(String fullPath, long durationMicroseconds, int width, int height, int rotation);
	}
	
	/**
	 * 开始视频抽帧
	 * 
	 * @param context					Context
	 * @param inputVideoFilePath		抽帧的视频文件全路径
	 * @param outputCacheFolderPath		抽帧缓存的文件夹路径
	 * @param stateListener				监听器
	 * @return							是否已启动抽帧线程
	 */
	public boolean startExtract(Context context, final String inputVideoFilePath, final String outputCacheFolderPath, final OnFramePickerStateListener stateListener) {
		// Returns false without starting a thread when the context or path is null.
		if (context == null || inputVideoFilePath == null) {
			return false;
		} else {
			File inputVideoFile = new File(inputVideoFilePath);
			// The path must name an existing regular file; a directory or missing path returns
			// false.
			if (inputVideoFile == null || !inputVideoFile.exists() || !inputVideoFile.isFile()) {
				return false;
			}
		}
		
		// A new flag means a stop issued before this call does not cancel the new run.
		mExitAtomicFlag = new AtomicBoolean(false);
		
		ExtractVideoThread videoThread = new ExtractVideoThread();
		// The application context is kept so the thread holds no reference to a shorter-lived
		// context such as an activity.
		videoThread.context = context.getApplicationContext();
		videoThread.inputVideoFilePath = inputVideoFilePath;
		videoThread.outputCacheFolderPath = outputCacheFolderPath;
		videoThread.stateListener = stateListener;
		videoThread.start();
		
		// True only means the thread was started; success or failure arrives later through the
		// listener.
		return true;
	}
	
	/**
	 * 停止视频抽帧
	 */
	public void stopExtract() {
		// Only raises the flag; extraction ends once the retriever and callbacks observe it.
		mExitAtomicFlag.getAndSet(true);
	}
	
	
	public class ExtractVideoThread extends Thread {
		public Context context;
		public String inputVideoFilePath;
		public String outputCacheFolderPath;
		public OnFramePickerStateListener stateListener;
		public String cacheDirPath;
		
		@Override
		public void run() {
			// A null folder skips all caching; frames are still delivered to onFrameExtract but
			// never saved.
			if (outputCacheFolderPath != null) {
				File cacheDir = new File(outputCacheFolderPath);
				if (cacheDir == null || !(cacheDir.exists() && cacheDir.isDirectory())) {
					// If the folder cannot be created, onError is posted to the main looper and
					// the thread ends before any extraction.
					boolean result = cacheDir.mkdirs();
					if (!result) {
						if (stateListener != null) {
							(new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									// The handler reacts only to the message code it sends itself
									// just below.
									if (msg != null && msg.what == 13312) {
										if (stateListener != null) {
											stateListener.onError(inputVideoFilePath, outputCacheFolderPath, "frame cache directory create failed!");
										}
									}
								}
							}).sendEmptyMessage(13312);
						}
						return;
					}
				}
				
				cacheDirPath = cacheDir.getPath();
				
				// Every entry directly inside the folder is deleted before extraction so old
				// frames do not mix with new ones; a non-empty subdirectory is not removed,
				// because File.delete fails on it and the result is ignored.
				File[] fileList = cacheDir.listFiles();
				if (fileList != null) {
					for (File f : fileList) {
						f.delete();
					}
				}
			}
			
			try {
				VideoRetriever.extractMedia(inputVideoFilePath, true, mExitAtomicFlag, new VideoRetriever.OnExtractorStateListener() {

					@Override
					public void onFrameExtract(Bitmap bitmap, long timestamp, boolean isFirstFrame) {
						// Frames arriving after stopExtract are dropped without any listener call.
						if (mExitAtomicFlag.get()) {
							return;
						}
						
						boolean noCache = false;
						if (stateListener != null) {
							// A true return skips this frame entirely: no onFrameExtract, no saved
							// file and no onFrameAfterExtract.
							noCache = stateListener.onFramePreExtract(inputVideoFilePath, outputCacheFolderPath, timestamp);
						}
						if (noCache) {
							return;
						}
						
						if (stateListener != null) {
							stateListener.onFrameExtract(inputVideoFilePath, outputCacheFolderPath, timestamp, bitmap);
						}
						
						if (outputCacheFolderPath == null) {
							return;
						}
						
						// The name has no extension, e.g. a path hash of -12345 and timestamp
						// 40000 give cacheDirPath/-12345_40000.
						String fileNowPath = cacheDirPath + "/" + inputVideoFilePath.hashCode() + "_" + timestamp;
						BitmapUtil.saveBitmap(bitmap, fileNowPath);
						
						// Called after saveBitmap returns, on the same thread, with the path just
						// written.
						if (stateListener != null) {
							stateListener.onFrameAfterExtract(inputVideoFilePath, outputCacheFolderPath, timestamp, fileNowPath);
						}
					}

					@Override
					public void onFinish() {
						// No flag check here, so completion is reported even after a stop.
						if (stateListener != null) {
							(new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									if (msg != null && msg.what == 13312) {
										if (stateListener != null) {
											stateListener.onAllFrameExtractFinished(inputVideoFilePath, outputCacheFolderPath);
										}
									}
								}
							}).sendEmptyMessage(13312);
						}
					}

					@Override
					public void onFrameExtractFailed(final String errorInfo) {
						if (stateListener != null) {
							(new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									if (msg != null && msg.what == 13312) {
										if (stateListener != null) {
											stateListener.onError(inputVideoFilePath, outputCacheFolderPath, errorInfo);
										}
									}
								}
							}).sendEmptyMessage(13312);
						}
					}

					@Override
					public void onVideoInfoExtract(final String filePath, final long durationMicroseconds, final int width, final int height, final int rotation) {
						// Video information reported after a stop is discarded.
						if (mExitAtomicFlag.get()) {
							return;
						}
						
						if (stateListener != null) {
							(new Handler(Looper.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									if (msg != null && msg.what == 13312) {
										if (stateListener != null) {
											stateListener.onGetVideoInformation(filePath, durationMicroseconds, width, height, rotation);
										}
									}
								}
							}).sendEmptyMessage(13312);
						}
					}
					
				});
			} catch (final Exception e) {
				// Any exception from extractMedia becomes an onError on the main looper, carrying
				// the exception's localized message, which may be null.
				e.printStackTrace();
				
				if (stateListener != null) {
					(new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							if (msg != null && msg.what == 13312) {
								if (stateListener != null) {
									stateListener.onError(inputVideoFilePath, outputCacheFolderPath, e.getLocalizedMessage());
								}
							}
						}
					}).sendEmptyMessage(13312);
				}
			}
		}
	}
}
