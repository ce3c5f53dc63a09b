/*
 * Turns the video track of a file into an animated GIF. start checks the arguments and reads the
 * track format with a short-lived MediaExtractor. It then limits the time range and frame
 * interval, works out an even output size, and opens the output stream, decoder, MISOSurface and
 * GifEncoder. All of this goes into one MediaInfo that a VideoExtractAndDecodeThread takes over.
 * That thread sends decoded frames through the surface layers, reads back frames spaced at least
 * frameIntervalUs apart and adds them to the encoder, while polling the shared abort flag. Its
 * finally block runs releaseResources, which frees everything, deletes the output if aborted and
 * calls onInterrupt or onFinish.
 */
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.vellatro.mediaeditbase.MISOSurface;
import com.vellatro.mediaeditbase.TextureRender;
import com.vellatro.mediaeditbase.gif.encoder.GifEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android视频转Gif工具类
 */
public class Video2GifConverter {
    /**
     * 视频转Gif回调接口
     */
    public interface OnComposerStateListener {

        /**
         * 转换进度回调接口
         * @param srcVideoFilePath  要转换的视频文件路径
         * @param outGifFilePath    输出的Gif文件路径
         * @param progress          转换进度
         */
        void onProgress(String srcVideoFilePath, String outGifFilePath, int progress);

        /**
         * 转换结束回调接口
         * @param srcVideoFilePath  要转换的视频文件路径
         * @param outGifFilePath    输出的Gif文件路径
         * @param convertUseTime    转换用时，单位毫秒
         */
        void onFinish(String srcVideoFilePath, String outGifFilePath, long convertUseTime);

        /**
         * 转换中断回调接口
         * @param srcVideoFilePath  要转换的视频文件路径
         * @param outGifFilePath    已输出的Gif文件路径
         */
        void onInterrupt(String srcVideoFilePath, String outGifFilePath);

        /**
         * 转换期间视频帧再处理接口，要支持转换用这里返回true，否则返回false
         * @param srcVideoFilePath  要转换的视频文件路径
         * @param outGifFilePath    输出的Gif文件路径
         * @param frameCanvas       视频帧Canvas对象
         * @param presentationTimeUS  视频帧呈现时间，单位微秒
         * @param mediaInfo         转换信息
         * @return                  要支持转换用这里返回true，否则返回false
         */
        boolean onFrameBitmapProcess(String srcVideoFilePath, String outGifFilePath, Canvas frameCanvas, long presentationTimeUS, Object mediaInfo);
    }

    /**
     * Gif输出质量类型
     */
    public enum EComposeQualityType {
        /**
         * 最大384
         */
        EQualityLow,

        /**
         * 最大544
         */
        EQualityNormal,

        /**
         * 最大720
         */
        EQualityHigh
    }

    /**
     * 视频转Gif信息记录类
     */
    public class MediaInfo{

        //开始转换时间
        public long                   startConvertTimeMillis = 0;
        //要转换的视频文件路径
        public String                 srcVideoFilePath;
        //输出的Gif文件路径
        public String                 outGifFilePath;
        //要转换的视频开始时间，单位微秒
        public long                   startTimeUs    = -1;
        //要转换的视频结束时间，单位微秒
        public long                   endTimeUs      = -1;
        //帧间隔，单位微秒
        public long                   frameIntervalUs;
        //输出的Gif最大宽度
        public int                    maxWidth;
        //输出的Gif最大高度
        public int                    maxHeight;
        //输出的Gif质量
        public EComposeQualityType    quality;
        //如果要取消转换，此值为true
        public AtomicBoolean          abortFlag;
        //要转换的视频Extractor
        public MediaExtractor         extractor;
        //视频文件可用解码器
        public MediaCodec             decoder;
        //MISO处理类，用来视频帧后处理并输出转码后的图像视频帧
        public MISOSurface            misoSurface;
        //Gif编码器
        public GifEncoder             gifEncoder;
        //要转换的视频Track索引
        public int                    videoTrackIndex = -1;
        //要转换的视频Track对应的MediaFormat
        public MediaFormat            videoFormat    = null;
        //视频原始宽度
        public int                    videoWidth;
        //视频原始高度
        public int                    videoHeight;
        //视频原始旋转角度
        public int                    videoRotation;
        //输出的Gif宽度
        public int                    outWidth;
        //输出的Gif高度
        public int                    outHeight;
        //MISO输入图层id
        public int                    inputLayerId;
        //MISO画布子图层id
        public int                    canvasLayerId;
        //转换线程
        public VideoExtractAndDecodeThread decodeThread = null;
        //视频时长
        public long                   videoDuration;
        //当前转换进度 0-100
        public int                    progress       = 0;
        //保存Gif文件流
        public FileOutputStream       gifOutputStream = null;
        //转换回调
        public OnComposerStateListener listener      = null;
    };

    /**
     * 开始将视频转换为Gif
     * @param srcVideoFilePath  要转换的视频文件路径
     * @param outGifFilePath    输出的Gif文件路径
     * @param maxWidth          输出的Gif文件最大宽度
     * @param maxHeight         输出的Gif文件最大高度
     * @param startTimeUS          要转换的视频的开始时间
     * @param endTimeUS            要转换的视频的结束时间
     * @param frameInterval     转换频率，单位微秒，<=0为默认值
     * @param quality           Gif输出质量
     * @param abortTaskCheckFlag  如果要取消转换，此值为true
     * @param listener          转换过程回调
     * @return   返回true有可能OnComposerStateListener的几个回调中除了onProgress不会再回调，后几个肯定会回调，返回false后几个回调肯定不会回调
     */
    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final int maxWidth, final int maxHeight, final long startTimeUS, final long endTimeUS, final long frameInterval, final EComposeQualityType quality, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Rejects null paths, non-positive size limits, a missing listener, and output that would
        // overwrite the source. A null quality is allowed and later gets the same 544 cap as
        // EQualityNormal.
        if(srcVideoFilePath == null || outGifFilePath == null || maxWidth <= 0 || maxHeight <= 0 || listener == null || srcVideoFilePath.equals(outGifFilePath)){
            return false;
        }

        // A negative start means the beginning. A negative end is kept as -1 and later replaced by
        // the track duration once it is known.
        long videoStartTime = startTimeUS >= 0 ? startTimeUS : 0;
        long videoEndTime = endTimeUS >= 0 ? endTimeUS : -1;
        // An explicit range must span at least 500000 µs. For example, start 1000000 with end
        // 1400000 is rejected before the file is even opened.
        if(videoEndTime >= 0 && videoEndTime < videoStartTime + 500000L){
            return false;
        }

        //文件是否存在
        File file = new File(srcVideoFilePath);
        if(!file.exists() || !file.isFile()){
            return false;
        }

        // MediaInfo is an inner class, so it is bound to this converter instance. Every value the
        // decode thread needs is copied into it here, so the caller's arguments are not read
        // again.
        MediaInfo composerHelper = new MediaInfo();
        composerHelper.startConvertTimeMillis = System.currentTimeMillis();
        composerHelper.srcVideoFilePath = srcVideoFilePath;
        composerHelper.outGifFilePath = outGifFilePath;
        composerHelper.startTimeUs = videoStartTime;
        composerHelper.endTimeUs = videoEndTime;
        composerHelper.frameIntervalUs = frameInterval;
        composerHelper.maxWidth = maxWidth;
        composerHelper.maxHeight = maxHeight;
        composerHelper.quality = quality;
        composerHelper.abortFlag = abortTaskCheckFlag;
        composerHelper.listener = listener;

        //读取视频Track信息
        MediaExtractor mediaExtractor = null;
        // This extractor only reads track formats and is released in finally. The decode thread
        // opens its own extractor later. Any exception while probing makes start return false.
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(composerHelper.srcVideoFilePath);
            int trackCount = mediaExtractor.getTrackCount();
            if (trackCount <= 0) {
                return false;
            }

            MediaFormat mediaFormat;
            String mime;
            // The loop does not stop at the first match, so with several video tracks the last one
            // is used. Any key the format lacks leaves the field at 0.
            for (int index = 0; index < trackCount; index++) {
                mediaFormat = mediaExtractor.getTrackFormat(index);
                mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    composerHelper.videoTrackIndex = index;
                    composerHelper.videoFormat = mediaFormat;

                    if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        composerHelper.videoDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                    }
                    if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                        composerHelper.videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                    }

                    if (mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                        composerHelper.videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    }

                    if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                        composerHelper.videoRotation = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if(mediaExtractor != null){
                try {
                    mediaExtractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mediaExtractor = null;
        }

        //是否是可以合理利用长度
        if (composerHelper.videoTrackIndex < 0) {
            return false;
        }

        // If the format had no KEY_DURATION, videoDuration stays 0. Then any positive start is
        // rejected here, and otherwise end is clamped to 0 and fails the 0.5 s check below.
        if(composerHelper.startTimeUs > composerHelper.videoDuration){
            return false;
        }

        if(composerHelper.endTimeUs < 0 || composerHelper.endTimeUs > composerHelper.videoDuration){
            composerHelper.endTimeUs = composerHelper.videoDuration;
        }

        // Checked again after clamping, because a short video can shrink the range. For example, a
        // 300000 µs clip fails even with default arguments.
        if((composerHelper.endTimeUs - composerHelper.startTimeUs) < 500000L){
            return false;
        }

        // Zero or negative selects 100000 µs. Other values are clamped into 50000..200000, so
        // 30000 becomes 50000 and 500000 becomes 200000.
        if(composerHelper.frameIntervalUs <= 0){
            composerHelper.frameIntervalUs = 100000L;
        }
        else if(composerHelper.frameIntervalUs > 200000L){
            composerHelper.frameIntervalUs = 200000L;
        }
        else if(composerHelper.frameIntervalUs < 50000L){
            composerHelper.frameIntervalUs = 50000L;
        }

        //计算视频的旋转宽高度
        int localWidth = composerHelper.videoWidth;
        int localHeight = composerHelper.videoHeight;
        int videoRotation = composerHelper.videoRotation;
        // Swaps to display orientation for portrait rotations. For example, a 1920x1080 track
        // rotated 90 is treated as 1080x1920.
        if (videoRotation == 90 || videoRotation == 270) {
            localHeight = composerHelper.videoWidth;
            localWidth = composerHelper.videoHeight;
        }

        //计算输出的宽高度
        float localHWRatio = localHeight / (float) localWidth;
        float localWHRatio = localWidth / (float) localHeight;
        int wantWidth = maxWidth;
        int wantHeight = maxHeight;
        if(wantWidth > localWidth) {
            wantWidth = localWidth;
        }
        if(wantHeight > localHeight) {
            wantHeight = localHeight;
        }
        // Fits the box on whichever side needs the stronger scale-down and derives the other side
        // from the aspect ratio. For 1080x1920 in a 720x720 box, 720/1080 is larger than 720/1920,
        // so height becomes 720 and width (int)(720*0.5625)=405.
        if (wantWidth / (float) localWidth <= wantHeight / (float) localHeight) {
            composerHelper.outWidth = wantWidth;
            composerHelper.outHeight = (int) (composerHelper.outWidth * localHWRatio);
        } else {
            composerHelper.outHeight = wantHeight;
            composerHelper.outWidth = (int) (composerHelper.outHeight * localWHRatio);
        }

        //调整Gif质量
        if(composerHelper.quality == EComposeQualityType.EQualityLow){
            if (composerHelper.outWidth > 384) {
                composerHelper.outWidth = 384;
                composerHelper.outHeight = (int) (composerHelper.outWidth * localHWRatio);
            }

            if (composerHelper.outHeight > 384) {
                composerHelper.outHeight = 384;
                composerHelper.outWidth = (int) (composerHelper.outHeight * localWHRatio);
            }
        }
        else if(composerHelper.quality == EComposeQualityType.EQualityNormal){
            if (composerHelper.outWidth > 544) {
                composerHelper.outWidth = 544;
                composerHelper.outHeight = (int) (composerHelper.outWidth * localHWRatio);
            }

            if (composerHelper.outHeight > 544) {
                composerHelper.outHeight = 544;
                composerHelper.outWidth = (int) (composerHelper.outHeight * localWHRatio);
            }
        }
        else if(composerHelper.quality == EComposeQualityType.EQualityHigh){
            if (composerHelper.outWidth > 720) {
                composerHelper.outWidth = 720;
                composerHelper.outHeight = (int) (composerHelper.outWidth * localHWRatio);
            }

            if (composerHelper.outHeight > 720) {
                composerHelper.outHeight = 720;
                composerHelper.outWidth = (int) (composerHelper.outHeight * localWHRatio);
            }
        }
        else{
            if (composerHelper.outWidth > 544) {
                composerHelper.outWidth = 544;
                composerHelper.outHeight = (int) (composerHelper.outWidth * localHWRatio);
            }

            if (composerHelper.outHeight > 544) {
                composerHelper.outHeight = 544;
                composerHelper.outWidth = (int) (composerHelper.outHeight * localWHRatio);
            }
        }

        // Odd sizes drop one pixel to become even, so 405 becomes 404. The aspect ratio can drift
        // by that one pixel.
        if(composerHelper.outWidth % 2 != 0) {
            composerHelper.outWidth -= 1;
        }

        if(composerHelper.outHeight % 2 != 0) {
            composerHelper.outHeight -= 1;
        }

        //尝试创建目标Gif文件
        try {
            // Missing parent directories are created, and a failed mkdirs returns false. An
            // exception in this block is only printed, which leaves gifOutputStream null so the
            // check below returns false.
            File file2 = new File(outGifFilePath);
            if(!file2.getParentFile().exists() || !file2.getParentFile().isDirectory()) {
                if (!file2.getParentFile().mkdirs()) {
                    return false;
                }
            }

            composerHelper.gifOutputStream = new FileOutputStream(composerHelper.outGifFilePath);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if(composerHelper.gifOutputStream == null){
            return false;
        }

        //尝试创建视频解码器
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        if (composerHelper.videoFormat != null) {
            try {
                String decoderName = mediaCodecList.findDecoderForFormat(composerHelper.videoFormat);
                if (decoderName != null) {
                    composerHelper.decoder = MediaCodec.createByCodecName(decoderName);
                    composerHelper.misoSurface = new MISOSurface(composerHelper.outWidth, composerHelper.outHeight);
                    composerHelper.misoSurface.createFrameRetrieveSurface();
                    composerHelper.gifEncoder = new GifEncoder();
                    composerHelper.gifEncoder.setSize(composerHelper.outWidth, composerHelper.outHeight);
                    // GIF delay is in milliseconds, so the 100000 µs default gives 100.
                    composerHelper.gifEncoder.setDelay((int)(composerHelper.frameIntervalUs / 1000));
                    // Integer division makes this true whenever outWidth*outHeight is at least
                    // 771. For example, 306*544/3 = 55488.
                    if(composerHelper.outWidth * composerHelper.outHeight / 3 > 256) {
                        composerHelper.gifEncoder.setQuality(256);
                    }
                    composerHelper.gifEncoder.start(composerHelper.gifOutputStream);
                } else {
                    composerHelper.videoFormat = null;
                    composerHelper.videoTrackIndex = -1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                composerHelper.videoFormat = null;
                composerHelper.videoTrackIndex = -1;
            }
        }

        //开始视频解码线程
        if (composerHelper.videoTrackIndex >= 0) {
            VideoExtractAndDecodeThread videoExtractAndDecodeThread = new VideoExtractAndDecodeThread();
            videoExtractAndDecodeThread.mediaInfo = composerHelper;
            composerHelper.decodeThread = videoExtractAndDecodeThread;
            videoExtractAndDecodeThread.start();
        } else {
            // release resource
            if (composerHelper.decoder != null) {
                try {
                    composerHelper.decoder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (composerHelper.gifOutputStream != null) {
                try {
                    composerHelper.gifOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (composerHelper.misoSurface != null) {
                composerHelper.misoSurface.release();
                composerHelper.misoSurface = null;
            }

            new File(composerHelper.outGifFilePath).delete();

            return false;
        }

        // Returns before any frame is decoded. All listener callbacks arrive later on the decode
        // thread.
        return true;
    }

    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final int maxWidth, final int maxHeight, final long startTimeUS, final long endTimeUS, final long frameInterval, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Null quality selects the default 544 cap.
        return start(srcVideoFilePath, outGifFilePath, maxWidth, maxHeight, startTimeUS, endTimeUS, frameInterval, null, abortTaskCheckFlag, listener);
    }

    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final long startTimeUS, final long endTimeUS, final long frameInterval, final EComposeQualityType quality, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Integer.MAX_VALUE limits leave only the source size and the quality cap to bound the
        // output.
        return start(srcVideoFilePath, outGifFilePath, Integer.MAX_VALUE, Integer.MAX_VALUE, startTimeUS, endTimeUS, frameInterval, quality, abortTaskCheckFlag, listener);
    }

    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final long startTimeUS, final long endTimeUS, final EComposeQualityType quality, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Interval 0 selects the 100000 µs default.
        return start(srcVideoFilePath, outGifFilePath, Integer.MAX_VALUE, Integer.MAX_VALUE, startTimeUS, endTimeUS, 0, quality, abortTaskCheckFlag, listener);
    }

    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final long startTimeUS, final long endTimeUS, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Combines the defaults: no size box, 100 ms interval, 544 cap.
        return start(srcVideoFilePath, outGifFilePath, Integer.MAX_VALUE, Integer.MAX_VALUE, startTimeUS, endTimeUS, 0, null, abortTaskCheckFlag, listener);
    }

    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final long frameInterval, final EComposeQualityType quality, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Start and end of -1 convert the whole video.
        return start(srcVideoFilePath, outGifFilePath, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, frameInterval, quality, abortTaskCheckFlag, listener);
    }

    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final EComposeQualityType quality, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        // Whole video at the default interval with the chosen quality cap.
        return start(srcVideoFilePath, outGifFilePath, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, 0, quality, abortTaskCheckFlag, listener);
    }

    /**
     * Whole video with every default. An interval of -1 is treated like 0.
     */
    public boolean start(final String srcVideoFilePath, final String outGifFilePath, final AtomicBoolean abortTaskCheckFlag, final OnComposerStateListener listener){
        return start(srcVideoFilePath, outGifFilePath, Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1, -1, null, abortTaskCheckFlag, listener);
    }


    /**
     * Runs the decode, render and encode pipeline off the caller's thread. mediaInfo must be
     * assigned before start(), because run reads it immediately.
     */
    public class VideoExtractAndDecodeThread extends Thread{
        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try{
                // Stored in mediaInfo so that releaseResources can free it even if a later setup
                // step throws.
                mediaInfo.extractor = new MediaExtractor();
                mediaInfo.extractor.setDataSource(mediaInfo.srcVideoFilePath);
                mediaInfo.extractor.selectTrack(mediaInfo.videoTrackIndex);

                // Layer setup and decoder configuration happen while the output surface is locked.
                // The same lock and unlock pair wraps each frame's draw and readback below.
                mediaInfo.misoSurface.lockOutputSurface();
                mediaInfo.misoSurface.initRender();
                // The input layer uses the raw coded size and is given the negated track rotation.
                // The child canvas layer uses the output size.
                mediaInfo.inputLayerId = mediaInfo.misoSurface.addSurfaceInputLayer(mediaInfo.videoWidth, mediaInfo.videoHeight, 0, 0, 0, 0, null, -mediaInfo.videoRotation, null);
                mediaInfo.canvasLayerId = mediaInfo.misoSurface.addSurfaceChildCanvasInputLayer(mediaInfo.inputLayerId, mediaInfo.outWidth, mediaInfo.outHeight, 0, 0, 0, 0, null, 0, new TextureRender.OnCanvasDrawListener() {
                    @Override
                    public boolean onDraw(Canvas canvas, long presentationTimeUs) {
                        // Any exception thrown by the listener's frame hook is caught and counted
                        // as a false return, so a faulty hook cannot end the conversion.
                        OnComposerStateListener listenerLocal = mediaInfo.listener;
                        if(listenerLocal != null){
                            try {
                                return listenerLocal.onFrameBitmapProcess(mediaInfo.srcVideoFilePath, mediaInfo.outGifFilePath, canvas, presentationTimeUs, mediaInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return false;
                            }
                        }
                        else {
                            return false;
                        }
                    }
                }, null);
                // The decoder renders straight into the input layer's Surface, so this layer must
                // exist before configure. Decoded pixels reach the GIF only through the
                // MISOSurface readback.
                mediaInfo.decoder.configure(mediaInfo.videoFormat, mediaInfo.misoSurface.getInputLayerSurface(mediaInfo.inputLayerId), null, 0);
                mediaInfo.misoSurface.unlockOutputSurface();
                mediaInfo.misoSurface.setLayerDrawState(mediaInfo.inputLayerId, 121);
                mediaInfo.misoSurface.setLayerDrawState(mediaInfo.canvasLayerId, 121);
                // start follows configure, as MediaCodec requires.
                mediaInfo.decoder.start();

                long lastPresentationTimeUs = -1;
                MediaCodec.BufferInfo mediaCodecInfo = new MediaCodec.BufferInfo();
                // SEEK_TO_CLOSEST_SYNC can land before startTimeUs; frames from that sync point
                // up to startTimeUs are decoded but not encoded.
                if(mediaInfo.startTimeUs > 0){
                    mediaInfo.extractor.seekTo(mediaInfo.startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                Bitmap lastBitmap = null;
                Bitmap currentBitmap = null;
                ByteBuffer byteBuffer = null;
                boolean decodeDone = false;
                boolean inputDone = false;
                // Each pass feeds at most one sample and then drains every ready output buffer.
                // The loop ends on decoder end-of-stream or when the abort flag is set. With a
                // null flag, only an exception can stop it early.
                while(!decodeDone && (mediaInfo.abortFlag == null || !mediaInfo.abortFlag.get())){
                    // After input end-of-stream is queued, no more input buffers are requested.
                    // The 100000 µs timeout also paces the loop while the decoder is busy.
                    int decodeInIndex = inputDone ? -1 : mediaInfo.decoder.dequeueInputBuffer(100000L);
                    if(decodeInIndex >= 0){
                        ByteBuffer inputBuffer = mediaInfo.decoder.getInputBuffer(decodeInIndex);

                        int chunkSize = mediaInfo.extractor.readSampleData(inputBuffer, 0);
                        if (chunkSize < 0) {
                            //Extractor的最后一帧已经读取完了
                            mediaInfo.decoder.queueInputBuffer(decodeInIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                        else {
                            long presentationTime = mediaInfo.extractor.getSampleTime();
                            // A sample past endTimeUs is not queued. End-of-stream is sent
                            // instead, so the decoder flushes frames it still holds and the loop
                            // can finish.
                            if (presentationTime > mediaInfo.endTimeUs) {
                                //Extractor的当前帧已经超过我们设置的结束帧了
                                mediaInfo.decoder.queueInputBuffer(decodeInIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                mediaInfo.decoder.queueInputBuffer(decodeInIndex, 0, chunkSize, presentationTime, mediaInfo.extractor.getSampleFlags());
                            }
                        }

                        // Advancing only while input continues keeps the extractor from moving
                        // past the sample that triggered end-of-stream.
                        if (!inputDone) {
                            mediaInfo.extractor.advance();
                        }
                    }

                        // Polled without waiting. A format or buffer change, or try-again, skips
                        // draining for this pass, and buffers queued behind such a status are
                        // picked up on a later pass.
                        int decodeOutIndex = mediaInfo.decoder.dequeueOutputBuffer(mediaCodecInfo, 0);
                        if(decodeOutIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && decodeOutIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && decodeOutIndex != MediaCodec.INFO_TRY_AGAIN_LATER){
                            for(;decodeOutIndex >= 0; decodeOutIndex = mediaInfo.decoder.dequeueOutputBuffer(mediaCodecInfo, 0)) { //消费队列
                                // The end-of-stream buffer still goes through the checks below and
                                // may be rendered if it carries data.
                                if ((mediaCodecInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    decodeDone = true;
                                }
                                if(mediaCodecInfo.size <= 0) {
                                    mediaInfo.decoder.releaseOutputBuffer(decodeOutIndex, false);
                                    continue;
                                }

                                // Drops the preroll frames before startTimeUs left by the sync
                                // seek, and any frame closer than frameIntervalUs to the last kept
                                // one. At 30 fps (33333 µs apart) with 100000 µs, frames 0 and
                                // 133332 are kept, so every fourth frame is used.
                                if (mediaCodecInfo.presentationTimeUs < mediaInfo.startTimeUs || (lastPresentationTimeUs >= 0 && mediaCodecInfo.presentationTimeUs - lastPresentationTimeUs < mediaInfo.frameIntervalUs)) {
                                    mediaInfo.decoder.releaseOutputBuffer(decodeOutIndex, false);
                                    continue;
                                } else {
                                    // Rendering true pushes this frame onto the input layer
                                    // Surface for drawFrame to composite.
                                    mediaInfo.decoder.releaseOutputBuffer(decodeOutIndex, true);
                                }

                                // Spacing is measured from the last encoded frame, not the last
                                // decoded one.
                                lastPresentationTimeUs = mediaCodecInfo.presentationTimeUs;

                                // drawFrame passes this timestamp through, so the listener's
                                // canvas hook sees the same presentationTimeUs as the frame.
                                mediaInfo.misoSurface.lockOutputSurface();
                                mediaInfo.misoSurface.drawFrame(mediaCodecInfo.presentationTimeUs);
                                // Allocated once at 4 bytes per pixel and reused. For 306x544 that
                                // is 665856 bytes.
                                if (byteBuffer == null) {
                                    byteBuffer = ByteBuffer.allocateDirect(mediaInfo.outWidth * mediaInfo.outHeight * 4).order(ByteOrder.nativeOrder());
                                }
                                //前两帧各自分配位图，之后复用这两个位图
                                Bitmap image;
                                if(lastBitmap == null) {
                                    lastBitmap = mediaInfo.misoSurface.getImage(byteBuffer, null, null, 0, 0, 0, 0);
                                    image = lastBitmap;
                                }
                                else if(currentBitmap == null) {
                                    currentBitmap = mediaInfo.misoSurface.getImage(byteBuffer, null, null, 0, 0, 0, 0);
                                    image = currentBitmap;
                                }
                                else{
                                    // addFrame runs before the next getImage call, so each image
                                    // reaches the encoder before the two bitmaps are handed back
                                    // to getImage again.
                                    image = mediaInfo.misoSurface.getImage(byteBuffer, lastBitmap, currentBitmap, 0, 0, 0, 0);
                                }
                                mediaInfo.gifEncoder.addFrame(image);
                                mediaInfo.misoSurface.unlockOutputSurface();

                                // Progress is (pts - start) / (end - start) truncated to a
                                // percent. With start 1000000, end 6000000 and pts 3500000 it is
                                // 50. The span is at least 500000, so there is no division by
                                // zero. Only increases are reported.
                                if (mediaInfo.listener != null) {
                                    long totalDuration = mediaInfo.endTimeUs - mediaInfo.startTimeUs;
                                    float presentationTimeSpace = mediaCodecInfo.presentationTimeUs - mediaInfo.startTimeUs;
                                    float percent = presentationTimeSpace / (float) totalDuration;
                                    int progress = (int) (percent * 100);
                                    if (mediaInfo.progress < progress) {
                                        mediaInfo.progress = progress;
                                        try {
                                            mediaInfo.listener.onProgress(mediaInfo.srcVideoFilePath, mediaInfo.outGifFilePath, mediaInfo.progress);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        // Once the decoder has signalled end of stream, finish writes the rest of
                        // the GIF.
                        if(decodeDone){
                            mediaInfo.gifEncoder.finish();
                        }
                }
            }
            catch (Exception e){
                e.printStackTrace();
                interruptConvert(mediaInfo);
            }
            finally {
                // Runs on normal end, on abort and after an exception, so each start that returned
                // true leads to one release pass here.
                releaseResources(mediaInfo);
            }
        }
    }

    /**
     * Raises the abort flag in place when one exists, so the caller's shared AtomicBoolean also
     * reads true. Otherwise it creates a new flag held only in mediaInfo.
     */
    private void interruptConvert(MediaInfo mediaInfo){
        if(mediaInfo == null){
            return;
        }

        if(mediaInfo.abortFlag != null){
            mediaInfo.abortFlag.getAndSet(true);
        }
        else{
            mediaInfo.abortFlag = new AtomicBoolean(true);
        }
    }

    /**
     * Frees resources in this order: extractor, decoder (stop, then release), surface, stream.
     * Each has its own try, so a failure in one still lets the later steps run. Only after that
     * does it decide between delete with onInterrupt and onFinish.
     */
    private void releaseResources(MediaInfo mediaInfo){
        if(mediaInfo != null) {
            if (mediaInfo.extractor != null) {
                try {
                    mediaInfo.extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mediaInfo.decoder != null) {
                try {
                    mediaInfo.decoder.stop();
                    mediaInfo.decoder.release();
                    mediaInfo.decoder = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mediaInfo.misoSurface != null) {
                try {
                    mediaInfo.misoSurface.release();
                    mediaInfo.misoSurface = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (mediaInfo.gifOutputStream != null) {
                try {
                    mediaInfo.gifOutputStream.close();
                    mediaInfo.gifOutputStream = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An aborted run leaves no file, whether the caller set the flag or an exception did.
            // On the normal path the encoder's finish has already run before the stream closes.
            if (mediaInfo.abortFlag != null) {
                if (mediaInfo.abortFlag.get()) {
                    new File(mediaInfo.outGifFilePath).delete();
                }
            }

            if(mediaInfo.listener != null){
                if (mediaInfo.abortFlag != null && mediaInfo.abortFlag.get()) {
                    mediaInfo.listener.onInterrupt(mediaInfo.srcVideoFilePath, mediaInfo.outGifFilePath);
                }
                else {
                    // The elapsed time is wall-clock milliseconds since start recorded
                    // startConvertTimeMillis, so it includes setup as well as decoding.
                    mediaInfo.listener.onFinish(mediaInfo.srcVideoFilePath, mediaInfo.outGifFilePath, System.currentTimeMillis() - mediaInfo.startConvertTimeMillis);
                }
            }
        }
    }
}
