/*
 * A static front for VideoMetaDataRetriever.extractMedia that reads video info and, optionally,
 * frames. Every overload fills in defaults and ends in the full overload. That overload wraps the
 * caller's listener in an adapter of the base library's listener type. The adapter forwards each
 * callback unchanged and ignores callbacks when the caller passed no listener. The return value,
 * the callback thread and the cancellation handling all come from VideoMetaDataRetriever.
 */
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;

import com.vellatro.mediaeditbase.VideoMetaDataRetriever;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android视频信息与帧获取工具类
 */
public class VideoRetriever {

    /**
     * 视频信息与帧获取回调接口
     */
    public interface OnExtractorStateListener {
        /**
         * 视频信息获取
         * @param videoFilePath 视频文件路径
         * @param videoTotalTime  视频总时长， 单位：微秒
         * @param videoWidth    视频原始宽度
         * @param videoHeight   视频原始高度
         * @param videoRotation 视频原始旋转角度
         */
        void onVideoInfoExtract(String videoFilePath, long videoTotalTime, int videoWidth, int videoHeight, int videoRotation);

        /**
         * 帧获取，onFrameExtract在前onFinish在后
         * @param bitmap    帧位图
         * @param presentationTimeUS   该帧的时间戳，单位微秒
         * @param isFirstFrame  是否是第一帧
         */
        void onFrameExtract(Bitmap bitmap, long presentationTimeUS, boolean isFirstFrame);

        /**
         * 帧获取出错
         * @param errMsg    错误报告
         */
        void onFrameExtractFailed(String errMsg);

        /**
         * 帧获取结束
         */
        void onFinish();
    }

    /**
     * 获取视频某个时间段的帧起始位图,返回false说明不能利用
     * @param videoRawFilePath      要获取的视频地址
     * @param outWidthHeightScale   限制获取出来的图像输出宽高度比例，自动拉伸不变形，范围0.01-1之间
     * @param outMaxWidth           限制获取出来的图像输出宽度最大值
     * @param outMaxHeight          限制获取出来的图像输出高度最大值
     * @param startTimeUS           要获取的视频段起始时间，单位微秒
     * @param endTimeUS             要获取的视频段终止时间，单位微秒
     * @param needExtractFrame      是否把视频帧取出来，这样会很耗内存，如果只为了获取点视频信息不多此一举吧
     * @param cancelCheckFlag       用来检查是否取消获取
     * @param listener    获取帧回调
     * @return 返回false说明不能利用，没返回false时，OnExtractorStateListener会被回调，或onFrameExtract或onFrameExtractFailed
     */
    public static boolean extractMedia(final String videoRawFilePath, final float outWidthHeightScale, final int outMaxWidth, final int outMaxHeight, final long startTimeUS, final long endTimeUS, final boolean needExtractFrame, final AtomicBoolean cancelCheckFlag, final OnExtractorStateListener listener){
        // All arguments are passed through unchanged. The anonymous adapter lets callers depend
        // only on VideoRetriever.OnExtractorStateListener, and its null checks make a null
        // listener act as no listener.
        return VideoMetaDataRetriever.extractMedia(videoRawFilePath, outWidthHeightScale, outMaxWidth, outMaxHeight, startTimeUS, endTimeUS, needExtractFrame, cancelCheckFlag, new VideoMetaDataRetriever.OnExtractorStateListener() {
            @Override
            public void onVideoInfoExtract(String videoFilePath, long videoTotalTime, int videoWidth, int videoHeight, int videoRotation) {
                if(listener != null) {
                    listener.onVideoInfoExtract(videoFilePath, videoTotalTime, videoWidth, videoHeight, videoRotation);
                }
            }

            @Override
            public void onFrameExtract(Bitmap bitmap, long presentationTimeUS, boolean isFirstFrame) {
                if(listener != null) {
                    listener.onFrameExtract(bitmap, presentationTimeUS, isFirstFrame);
                }
            }

            @Override
            public void onFrameExtractFailed(String errMsg) {
                if(listener != null) {
                    listener.onFrameExtractFailed(errMsg);
                }
            }

            @Override
            public void onFinish() {
                if(listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    public static boolean extractMedia(final String videoRawFilePath, final float outWidthHeightScale, final int outMaxWidth, final int outMaxHeight, final boolean needExtractFrame, final AtomicBoolean cancelCheckFlag, final OnExtractorStateListener listener){
        // Passes -1 for both start and end. How -1 is read is up to VideoMetaDataRetriever.
        return extractMedia(videoRawFilePath, outWidthHeightScale, outMaxWidth, outMaxHeight, -1, -1, needExtractFrame, cancelCheckFlag, listener);
    }

    public static boolean extractMedia(final String videoRawFilePath, final float outWidthHeightScale, final boolean needExtractFrame, final AtomicBoolean cancelCheckFlag, final OnExtractorStateListener listener){
        // Passes Integer.MAX_VALUE as both size limits, so only outWidthHeightScale limits the
        // output size.
        return extractMedia(videoRawFilePath, outWidthHeightScale, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, needExtractFrame, cancelCheckFlag, listener);
    }

    public static boolean extractMedia(final String videoRawFilePath, final boolean needExtractFrame, final AtomicBoolean cancelCheckFlag, final OnExtractorStateListener listener){
        // Scale 1.0f is the top of the documented 0.01 to 1 range, with no size limits and no time
        // range.
        return extractMedia(videoRawFilePath, 1.0f, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, needExtractFrame, cancelCheckFlag, listener);
    }
}
