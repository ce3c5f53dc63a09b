/*
 * Cuts a time range out of a media file and can also crop the video picture, writing the result as
 * an MP4 through MediaMuxer. start checks its arguments and reads the track formats with a
 * short-lived extractor. It then picks one of three pipelines: copying audio alone, copying the
 * audio and video samples unchanged, or cropping, in which a decode thread renders frames through
 * MISOSurface into an AVC encoder's input surface and an encode thread muxes the encoded frames
 * and then starts the audio copy. Every worker thread shares one MediaInfo: the muxer (writes
 * guarded by muxerLock), the cancel flag, the progress fields and the audioStarted, audioFinished
 * and videoFinished flags. finishVideo and finishAudio mark their own side done and finalize the
 * job once the other side is also done.
 */
package com.selnelor.mediaedit.tool;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Range;

import com.vellatro.mediaeditbase.MISOSurface;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 功能描述: 视频时间剪切与画面裁剪
 */
public class VideoClipper {

    /**
     * Every callback here is called from a worker thread, not from the thread that called start.
     * onProgress gets a percent that only rises, onFinish gets the milliseconds since start began,
     * and onInterrupt is called after a cancelled job's output file has been deleted.
     */
    public interface OnComposerStateListener {
        void onInterrupt(String inputPath, String outputPath);
        void onFinish(String inputPath, String outputPath, long costTime);
        void onProgress(String inputPath, String outputPath, int percent);
    }

    /**
     * Only the cropping pipeline reads this, to pick the bitrate divisor; the sample-copy paths
     * never re-encode, so they ignore it. A null value takes the final else branch in start, which
     * gives the same divisor as EQualityNormal.
     */
    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    /**
     * Per-job state made fresh by each start call and shared by every thread of that job. Apart
     * from muxer writes, which go through muxerLock, the threads read and write these fields
     * without locking. Completion is coordinated only through the AtomicBoolean flags.
     */
    public class MediaInfo {

        public String inputPath; // 源文件路径
        public String outputPath; // 目标文件路径
        /**
         * Each crop value is the fraction of that edge to trim. start clamps each one into [0, 1)
         * and requires left + right < 1 and top + bottom < 1.
         */
        public float cropLeft; // 视频裁剪区域 左
        public float cropTop; // 视频裁剪区域 上
        public float cropRight; // 视频裁剪区域 右
        public float cropBottom; // 视频裁剪区域 下

        /**
         * Times are in microseconds, the unit of MediaExtractor sample times and of KEY_DURATION.
         * startTime is clamped to at least 0, and a negative endTime means "up to the end of the
         * stream".
         */
        public long startTime; // 裁剪起点
        public long endTime; // 裁剪终点
        public EComposeQualityType qualityType; // 图像质量类型
        /**
         * This may be null; every loop checks for null before reading it, and a failure handler
         * replaces a null with a new flag set to true.
         */
        public AtomicBoolean cancel; // 取消当前操作

        public long audioDuration; // 音频流总时长
        /**
         * A fraction of the audio span processed so far, raised only, never lowered, and averaged
         * with videoProgress when a video track is present.
         */
        public float audioProgress; // 处理音频流的进度
        public MediaExtractor audioExtractor; // 音频提取器
        /**
         * -1 means the file has no audio track, or start dropped the track because startTime lies
         * past its end.
         */
        public int audioTrackIndex = -1; // 音频流通道索引
        public MediaFormat audioFormat; // 音频流格式
        public MediaMuxer muxer; // 音视频合成器
        public int audioMuxerTrackIndex = -1; // 音频流合成器通道索引
        public AudioExtractAndMuxThread audioThread; // 音频提取和合成子线程
        /**
         * The audio thread sets this first. finishVideo reads it to decide whether to finalize at
         * once or leave that to finishAudio.
         */
        public AtomicBoolean audioStarted = new AtomicBoolean(false); // 音频提取和合成子线程是否已启动
        public AtomicBoolean audioFinished = new AtomicBoolean(false); // 音频提取和合成子线程是否已结束

        public long videoDuration;  // 视频流总时长
        public float videoProgress;    // 处理视频流的进度
        public MediaExtractor videoExtractor;    // 视频解复用器
        public MISOSurface surface;   // 渲染 Surface
        public MediaCodec videoDecoder;   // 视频流解码器

        public MediaCodec videoEncoder;   // 视频流编码器
        public MediaFormat encoderOutputFormat;                  // 视频编码输出格式
        public int videoTrackIndex = -1;  // 视频流通道索引
        /**
         * In the sample-copy path start assigns this; in the cropping path the encode thread
         * assigns it when the encoder reports its output format.
         */
        public int videoMuxerTrackIndex = -1; // 视频流合成器通道索引
        public MediaFormat videoFormat;      // 源视频流格式
        public int originWidth; // 原始视频宽度
        public int originHeight; // 原始视频高度
        /**
         * In the sample-copy path this becomes the muxer orientation hint. In the cropping path it
         * is rendered into the pixels and the hint stays 0.
         */
        public int rotationDegrees; // 原始视频旋转角度
        public int originFrameRate; // 原始视频帧率
        public int targetWidth; // 目标视频宽度
        public int targetHeight; // 目标视频高度
        /**
         * Width times height after fitting to the encoder's size ranges; the bitrate is derived
         * from it.
         */
        public int targetArea; // 目标视频宽*高
        public int targetFrameRate; // 目标视频帧率
        public int targetBitRate; // 目标视频比特率
        public int iFrameInterval;  // 目标视频I帧间隔
        /**
         * The layer handle that addSurfaceInputLayer returns; later clip, draw-state and
         * decoder-surface calls all pass it back.
         */
        public int inputLayer;  // 视频输入图层

        public AtomicBoolean videoFinished = new AtomicBoolean(false); // 视频处理子线程是否已结束
        public VideoExtractAndDecodeThread decodeThread; // 视频解码器子线程
        public VideoEncodeAndMuxThread encodeThread; // 视频编码器子线程
        public VideoExtractAndMuxThread copyThread; // 视频通道复制子线程

        public long beginTimeMillis;  // 主控线程启动时刻
        /**
         * The longest duration among the audio and video tracks found. It stands in when endTime
         * is negative and when a track has no duration of its own.
         */
        public long maxDuration;  // 音视频最大时长
        public OnComposerStateListener listener; // 状态监听回调
        /**
         * The last percent sent to onProgress; a new percent is reported only when it is larger.
         */
        public AtomicInteger reportedProgress = new AtomicInteger(); // 上报进度
        /**
         * All three writer threads can call writeSampleData on the same muxer, so each write is
         * made while holding this lock.
         */
        public ReentrantLock muxerLock = new ReentrantLock(); // 合成器写入锁
    }

    /**
     * Holds no state. Each start call builds its own MediaInfo, so one instance can start several
     * jobs.
     */
    public VideoClipper() {

    }

    /**
     * 开始执行新的分离合成
     * @param inputPath 源视频文件
     * @param outputPath 目标文件路径
     * @param cropLeft  视频裁剪区域 左 [0/1.0f - 1.0f)
     * @param cropTop   视频裁剪区域 上 [0/1.0f - 1.0f)
     * @param cropRight 视频裁剪区域 右 [0/1.0f - 1.0f)
     * @param cropBottom 视频裁剪区域 下 [0/1.0f - 1.0f)
     * @param startTime 裁剪起点
     * @param endTime 裁剪终点
     * @param qualityType 图像质量类型
     * @param getCancel 可控外令中断任务进制
     * @param callback 状态监听回调
     * @return 是否成功启动
     */
    public boolean start(final String inputPath,
                         final String outputPath,
                         float cropLeft,
                         float cropTop,
                         float cropRight,
                         float cropBottom,
                         long startTime,
                         long endTime,
                         EComposeQualityType qualityType,
                         AtomicBoolean getCancel,
                         OnComposerStateListener callback) {

        // Bad arguments make start return false at once, with no listener callback. A crop value
        // of 1 or more is rejected here, while a negative one is clamped to 0 below. The same path
        // for input and output is rejected so the source is not overwritten.
        if (inputPath == null
                || outputPath == null
                || cropLeft >= 1.0f
                || cropTop >= 1.0f
                || cropRight >= 1.0f
                || cropBottom >= 1.0f
                || callback == null
                || inputPath.equals(outputPath)) {

            return false; // 参数错误
        }

        if (cropLeft < 0.0f) {
            cropLeft = 0.0f;
        }

        if (cropTop < 0.0f) {
            cropTop = 0.0f;
        }

        if (cropRight < 0.0f) {
            cropRight = 0.0f;
        }

        if (cropBottom < 0.0f) {
            cropBottom = 0.0f;
        }

        // This is the fraction of the width kept after cropping. For example, left 0.1 and right
        // 0.2 give 0.7. Left 0.5 and right 0.5 give 0, and start returns false.
        float outWFltNorm = 1.0f - cropRight - cropLeft;
        if (outWFltNorm <= 0.0f) {
            return false;
        }

        float outHFltNorm = 1.0f - cropBottom - cropTop;
        if (outHFltNorm <= 0.0f) {
            return false;
        }

        if (startTime < 0) {
            startTime = 0;
        }

        // A non-negative end must be at least 500,000 µs after the start. For example, start
        // 2,000,000 with end 2,400,000 is rejected.
        if (endTime >= 0 && endTime < (startTime + 500 * 1000)) {
            return false; // 时间不能少于0.5s
        }

        File file = new File(inputPath);
        if (!file.exists() || !file.isFile()) {
            return false; // 源文件不存在
        }

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.beginTimeMillis = System.currentTimeMillis();
        mediaInfo.inputPath = inputPath;
        mediaInfo.outputPath = outputPath;
        mediaInfo.cropLeft = cropLeft;
        mediaInfo.cropTop = cropTop;
        mediaInfo.cropRight = cropRight;
        mediaInfo.cropBottom = cropBottom;
        mediaInfo.startTime = startTime;
        mediaInfo.endTime = endTime;
        mediaInfo.qualityType = qualityType;
        mediaInfo.cancel = getCancel;
        mediaInfo.listener = callback;

        // The probe extractor only reads track formats; each worker thread later opens its own
        // extractor on the same path. When a file has several tracks of one kind, the last one in
        // track order wins.
        MediaExtractor mediaExtractor = null;
        try {
            mediaExtractor = new MediaExtractor();
            mediaExtractor.setDataSource(mediaInfo.inputPath);

            int trackCount = mediaExtractor.getTrackCount();
            if (trackCount > 0) {
                for (int i = 0; i < trackCount; i++) {
                    MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
                    // If a track has no MIME string, getString returns null and startsWith throws.
                    // The catch below then makes start return false.
                    String mimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
                    if (mimeType.startsWith("audio/")) {
                        mediaInfo.audioTrackIndex = i;
                        mediaInfo.audioFormat = mediaFormat;
                        if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                            mediaInfo.audioDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                            if (mediaInfo.maxDuration < mediaInfo.audioDuration) {
                                mediaInfo.maxDuration = mediaInfo.audioDuration;
                            }
                        }
                    } else if (mimeType.startsWith("video/")) {
                        mediaInfo.videoTrackIndex = i;
                        mediaInfo.videoFormat = mediaFormat;
                        if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                            mediaInfo.videoDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION);
                            if (mediaInfo.maxDuration < mediaInfo.videoDuration) {
                                mediaInfo.maxDuration = mediaInfo.videoDuration;
                            }
                        }

                        if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
                            mediaInfo.originWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                        }

                        if (mediaFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
                            mediaInfo.originHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        }

                        if (mediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                            mediaInfo.rotationDegrees = mediaFormat.getInteger(MediaFormat.KEY_ROTATION);
                        }

                        if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            mediaInfo.originFrameRate = mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }

                        if (mediaFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            int originBitRate = mediaFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                        }

                        if (mediaFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                            int iInterval = mediaFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                    mediaExtractor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 源文件没有任何媒体轨道
        if (mediaInfo.audioTrackIndex < 0 && mediaInfo.videoTrackIndex < 0) {
            return false;
        }

        // Cropping needs a video track and at least one edge above 0. Otherwise the samples can be
        // copied without re-encoding.
        boolean isCropImage = false; // 是否使用图片裁剪回混合编码器
        if (mediaInfo.videoTrackIndex >= 0 && (cropLeft > 0.0f || cropTop > 0.0f || cropRight > 0.0f || cropBottom > 0.0f)) {
            isCropImage = true; // 需要对视频进行裁剪
        } else {
            isCropImage = false; // 没有视频轨道, 或者视频不需要裁剪
        }

        // dur is the requested span. For example, maxDuration 10,000,000 with start 3,000,000 and
        // end -1 gives 7,000,000.
        long dur = (endTime < 0) ? mediaInfo.maxDuration : endTime;
        dur -= startTime;

        // 源文件时长不足设置阈值, 可以不需要剪切
        if (!isCropImage && (dur < 500 * 1000 || dur >= mediaInfo.maxDuration)) {
            return false;
        }

        // A track without its own KEY_DURATION borrows maxDuration. This keeps the start-time
        // checks below and the progress divisors from working with 0.
        if (mediaInfo.audioTrackIndex >= 0) {
            if (mediaInfo.audioDuration <= 0) {
                mediaInfo.audioDuration = mediaInfo.maxDuration;
            }
        }

        if (mediaInfo.videoTrackIndex >= 0) {
            if (mediaInfo.videoDuration <= 0) {
                mediaInfo.videoDuration = mediaInfo.maxDuration;
            }
        }

        long dur_audio = mediaInfo.audioDuration;
        long dur_video = mediaInfo.videoDuration;

        // 裁剪起点超过音频时长
        if (mediaInfo.startTime > dur_audio) {
            mediaInfo.audioTrackIndex = -1;
            mediaInfo.audioFormat = null;
            dur_audio = 0;
        }

        // 裁剪起点超过视频时长
        if (mediaInfo.startTime > dur_video) {
            mediaInfo.videoTrackIndex = -1;
            mediaInfo.videoFormat = null;
            dur_video = 0;
        }

        if (dur_audio <= 0 && dur_video <= 0) { // 裁剪区域无数据
            return false;
        }

        // The parent directory is created if needed. If the output path has no parent,
        // getParentFile returns null and the resulting exception is caught. The muxer then stays
        // null and start returns false.
        try {
            File outFile = new File(outputPath);
            if (outFile.getParentFile().exists() && outFile.getParentFile().isDirectory()) {
                // do nothing
            } else {
                boolean bCreated = outFile.getParentFile().mkdirs();
                if (!bCreated) {
                    return false; // 目录创建失败 --!!!
                }
            }

            // The hint starts at 0; only the sample-copy branch replaces it with the source
            // rotation.
            mediaInfo.muxer = new MediaMuxer(mediaInfo.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mediaInfo.muxer.setOrientationHint(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mediaInfo.muxer == null) {
            return false;
        }

        // dur_video is 0 or less here only when there is no usable video. The check above
        // guarantees the audio track exists. The muxer can start at once, and presetting
        // videoFinished lets finishAudio finalize the job alone.
        if (dur_video <= 0) {
            mediaInfo.audioMuxerTrackIndex = mediaInfo.muxer.addTrack(mediaInfo.audioFormat);
            mediaInfo.muxer.start();
            mediaInfo.videoFinished.getAndSet(true); // 没有视频流需要处理

            mediaInfo.audioThread = new AudioExtractAndMuxThread();
            mediaInfo.audioThread.mediaInfo = mediaInfo;
            mediaInfo.audioThread.start();
        } else {
            if (isCropImage) {
                if (mediaInfo.videoTrackIndex >= 0) {
                    try {
                        // findDecoderForFormat returns null when no regular decoder handles the
                        // source format. The muxer is then released and the file it may have
                        // created is deleted.
                        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                        String decoderName = mediaCodecList.findDecoderForFormat(mediaInfo.videoFormat);
                        if (decoderName == null) {
                            mediaInfo.muxer.release();
                            File tmpFile = new File(mediaInfo.outputPath);
                            tmpFile.delete();
                            return false; // 错误的视频编码类型
                        }

                        mediaInfo.videoDecoder = MediaCodec.createByCodecName(decoderName);

                        // The output is always AVC, whatever the source codec, and the encoder's
                        // capability ranges drive the size and bitrate fitting below.
                        mediaInfo.videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                        MediaCodecInfo codecInfo = mediaInfo.videoEncoder.getCodecInfo();
                        if (codecInfo != null) {
                            MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                            MediaCodecInfo.VideoCapabilities vCap = cap.getVideoCapabilities();

                            int originWidth = mediaInfo.originWidth;
                            int originHeight = mediaInfo.originHeight;
                            int rotationDegrees = mediaInfo.rotationDegrees;
                            // The frames reach the encoder already rotated, so a 90° or 270°
                            // source swaps its axes. For example, a 1920x1080 source with rotation
                            // 90 becomes 1080x1920 before cropping.
                            if (rotationDegrees == 90 || rotationDegrees == 270) {
                                // 旋转90/270度, 宽高互换
                                mediaInfo.targetWidth = originHeight;
                                mediaInfo.targetHeight = originWidth;
                            } else {
                                mediaInfo.targetWidth = originWidth;
                                mediaInfo.targetHeight = originHeight;
                            }

                            // The crop fractions then scale each axis. For example, 1080x1920 with
                            // 0.5 of the width and 0.75 of the height kept gives 540x1440. The two
                            // ratios keep that aspect ratio through the fitting below.
                            int targetWidth = (int) (mediaInfo.targetWidth * outWFltNorm);
                            int targetHeight = (int) (mediaInfo.targetHeight * outHFltNorm);

                            float widthHeightRatio = (float) (targetWidth) / targetHeight;
                            float heightWidthRatio = (float) (targetHeight) / targetWidth;

                            Range<Integer> supportWRange = vCap.getSupportedWidths();
                            Range<Integer> supportHRange = vCap.getSupportedHeights();

                            int adjustW = targetWidth;
                            int adjustH = targetHeight;

                            // 调整宽
                            if (supportWRange != null) {
                                if (targetWidth < supportWRange.getLower()) { // 宽小于最小支持范围值
                                    adjustW = supportWRange.getLower();
                                } else if (targetWidth > supportWRange.getUpper()) { // 宽大于最大支持范围值
                                    adjustW = supportWRange.getUpper();
                                } else {
                                    // 宽已经合格了, 不需要调整宽
                                }

                                adjustH = (int) (adjustW * heightWidthRatio);
                            }

                            // 调整高
                            if (supportHRange != null) {
                                if (adjustH < supportHRange.getLower()) { // 高小于最小支持范围值
                                    adjustH = supportHRange.getLower();
                                } else if (adjustH > supportHRange.getUpper()) { // 高大于最大支持范围值
                                    adjustH = supportHRange.getUpper();
                                } else {
                                    // 高已经合格了, 不需要调整高
                                }

                                adjustW = (int) (adjustH * widthHeightRatio);
                            }

                            // 宽高调整到2的倍数
                            if (adjustW % 2 != 0) {
                                adjustW -= 1;
                            }

                            if (adjustH % 2 != 0) {
                                adjustH -= 1;
                            }

                            // 调整宽
                            if (supportWRange != null) {
                                if (adjustW < supportWRange.getLower()) { // 宽小于最小支持范围值
                                    adjustW = supportWRange.getLower();
                                } else if (adjustW > supportWRange.getUpper()) { // 宽大于最大支持范围值
                                    adjustW = supportWRange.getUpper();
                                } else {
                                    // 宽已经合格了, 不需要调整宽
                                }
                            }

                            // 调整高
                            if (supportHRange != null) {
                                if (adjustH < supportHRange.getLower()) { // 高小于最小支持范围值
                                    adjustH = supportHRange.getLower();
                                } else if (adjustH > supportHRange.getUpper()) { // 高大于最大支持范围值
                                    adjustH = supportHRange.getUpper();
                                } else {
                                    // 高已经合格了, 不需要调整高
                                }
                            }

                            mediaInfo.targetWidth = adjustW;
                            mediaInfo.targetHeight = adjustH;
                            mediaInfo.targetArea = mediaInfo.targetWidth * mediaInfo.targetHeight;
                            // A missing frame rate (0) and any rate above 30 both become 30. For
                            // example, a 60 fps source is encoded at 30 fps.
                            mediaInfo.targetFrameRate = mediaInfo.originFrameRate;

                            if (mediaInfo.targetFrameRate <= 0 || mediaInfo.targetFrameRate > 30) {
                                mediaInfo.targetFrameRate = 30;
                            }

                            // The result is area*32/divisor, since the frame rate cancels out of
                            // area*fps*32 / (fps*divisor). For 1280x720
                            // (921600): Low gives 460800, Normal 921600, High 7372800. The value
                            // is then clamped to the encoder's bitrate range.
                            mediaInfo.targetBitRate = mediaInfo.targetArea * 32;
                            if (mediaInfo.qualityType == EComposeQualityType.EQualityLow) {
                                mediaInfo.targetBitRate /= 64;
                            } else if (mediaInfo.qualityType == EComposeQualityType.EQualityNormal) {
                                mediaInfo.targetBitRate /= 32;
                            } else if (mediaInfo.qualityType == EComposeQualityType.EQualityHigh) {
                                mediaInfo.targetBitRate /= 4;
                            } else {
                                mediaInfo.targetBitRate /= 32;
                            }

                            // The result is clamped into the encoder's bitrate range. For example,
                            // 460800 with a lower bound of 500000 becomes 500000.
                            Range<Integer> bitRateRange = vCap.getBitrateRange();
                            if (mediaInfo.targetBitRate < bitRateRange.getLower()) {
                                mediaInfo.targetBitRate = bitRateRange.getLower();
                            }

                            if (mediaInfo.targetBitRate > bitRateRange.getUpper()) {
                                mediaInfo.targetBitRate = bitRateRange.getUpper();
                            }
                        }

                        // This fallback applies when the capability block was skipped. It computes
                        // the same area-based figure, with the frame rate multiplied in and
                        // divided back out.
                        if (mediaInfo.targetBitRate <= 0) {
                            mediaInfo.targetBitRate = mediaInfo.targetArea * mediaInfo.targetFrameRate * 32;
                            if (mediaInfo.qualityType == EComposeQualityType.EQualityLow) {
                                mediaInfo.targetBitRate /= (mediaInfo.targetFrameRate * 64);
                            } else if (mediaInfo.qualityType == EComposeQualityType.EQualityNormal) {
                                mediaInfo.targetBitRate /= (mediaInfo.targetFrameRate * 32);
                            } else if (mediaInfo.qualityType == EComposeQualityType.EQualityHigh) {
                                mediaInfo.targetBitRate /= (mediaInfo.targetFrameRate * 4);
                            } else {
                                mediaInfo.targetBitRate /= (mediaInfo.targetFrameRate * 32);
                            }
                        }

                        // KEY_I_FRAME_INTERVAL is measured in seconds, so this asks for a key
                        // frame every second.
                        mediaInfo.iFrameInterval = 1;

                        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mediaInfo.targetWidth, mediaInfo.targetHeight);
                        mediaFormat.setLong(MediaFormat.KEY_DURATION, mediaInfo.videoDuration);

                        // 设置图像质量
                        int videoBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR; // 视频编码比特率模式  BITRATE_MODE_VBR:动态视频比特率模式 BITRATE_MODE_CBR:固定视频比特率模式
                        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, videoBitrateMode);

                        // 设置视频帧率
                        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mediaInfo.targetFrameRate);

                        // 设置视频比特率
                        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.targetBitRate);

                        // 设置视频格式属性 ColorFormatSurface
                        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

                        // 设置视频I帧间隔
                        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mediaInfo.iFrameInterval);

                        // 配置编码器
                        mediaInfo.videoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        // The surface is sized to the encoder's frame, and its output is bound to
                        // the encoder's input surface. Whatever the decode thread draws and
                        // flushes therefore becomes encoder input.
                        mediaInfo.surface = new MISOSurface(mediaInfo.targetWidth, mediaInfo.targetHeight);
                        mediaInfo.surface.bindOutputSurface(mediaInfo.videoEncoder.createInputSurface());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        if (mediaInfo.videoEncoder != null) {
                            mediaInfo.videoEncoder.release();
                            mediaInfo.videoEncoder = null;
                        }

                        if (mediaInfo.surface != null) {
                            mediaInfo.surface.release();
                            mediaInfo.surface = null;
                        }

                        mediaInfo.videoFormat = null;
                        mediaInfo.videoTrackIndex = -1;
                    }
                }

                if (mediaInfo.videoTrackIndex < 0) {
                    mediaInfo.muxer.release();
                    File tmpFile = new File(mediaInfo.outputPath);
                    tmpFile.delete();
                    return false;
                }

                // Only the decode thread starts here. The muxer is still unstarted, because the
                // video track can be added only once the encoder reports its output format. The
                // encode thread handles that, and it also starts the audio thread.
                mediaInfo.decodeThread = new VideoExtractAndDecodeThread();
                mediaInfo.decodeThread.mediaInfo = mediaInfo;
                mediaInfo.decodeThread.start();
            } else {
                // In the sample-copy branch the source formats go to addTrack unchanged.
                // MediaMuxer requires every addTrack call before start, so both tracks are added
                // before the muxer starts.
                if (mediaInfo.audioTrackIndex >= 0) {
                    mediaInfo.audioMuxerTrackIndex = mediaInfo.muxer.addTrack(mediaInfo.audioFormat); // 音频轨道添加到合成复用器
                }

                if (mediaInfo.videoTrackIndex >= 0) {
                    mediaInfo.videoMuxerTrackIndex = mediaInfo.muxer.addTrack(mediaInfo.videoFormat); // 视频轨道添加到合成复用器
                    // The samples are not re-encoded, so the source rotation is kept as container
                    // metadata.
                    mediaInfo.muxer.setOrientationHint(mediaInfo.rotationDegrees);
                }

                mediaInfo.muxer.start();

                if (mediaInfo.audioTrackIndex >= 0) {
                    mediaInfo.audioThread = new AudioExtractAndMuxThread();
                    mediaInfo.audioThread.mediaInfo = mediaInfo;
                    mediaInfo.audioThread.start();
                }

                if (mediaInfo.videoTrackIndex >= 0) {
                    mediaInfo.copyThread = new VideoExtractAndMuxThread();
                    mediaInfo.copyThread.mediaInfo = mediaInfo;
                    mediaInfo.copyThread.start();
                }
            }
        }

        // true only means the worker threads were started; the outcome arrives later through the
        // listener.
        return true;
    }

    /**
     * Each release has its own try, so one failing call does not skip the rest. The muxer is
     * handled last, after every reader and codec. stop and release are tried separately, so
     * release still runs when stop throws. finishVideo and finishAudio call this once both sides
     * are marked done.
     */
    public final void releaseResources(MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }

        if (mediaInfo.videoExtractor != null) {
            try {
                mediaInfo.videoExtractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mediaInfo.videoDecoder != null) {
            try {
                mediaInfo.videoDecoder.stop();
                mediaInfo.videoDecoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mediaInfo.videoEncoder != null) {
            try {
                mediaInfo.videoEncoder.stop();
                mediaInfo.videoEncoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mediaInfo.surface != null) {
            try {
                mediaInfo.surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mediaInfo.audioExtractor != null) {
            try {
                mediaInfo.audioExtractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mediaInfo.muxer != null) {
            try {
                mediaInfo.muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mediaInfo.muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始执行新的分离合成
     * @param inputPath 源视频文件
     * @param outputPath 目标文件路径
     * @param cropLeft  视频裁剪区域 左 [0/1.0f - 1.0f)
     * @param cropTop   视频裁剪区域 上 [0/1.0f - 1.0f)
     * @param cropRight 视频裁剪区域 右 [0/1.0f - 1.0f)
     * @param cropBottom 视频裁剪区域 下 [0/1.0f - 1.0f)
     * @param qualityType 图像质量类型
     * @param getCancel 可控外令中断任务进制
     * @param callback 状态监听回调
     * @return 是否成功启动
     */
    public boolean start(final String inputPath,
                         final String outputPath,
                         float cropLeft,
                         float cropTop,
                         float cropRight,
                         float cropBottom,
                         EComposeQualityType qualityType,
                         AtomicBoolean getCancel,
                         OnComposerStateListener callback) {

        // This passes -1 for both times, so dur equals maxDuration. The call therefore succeeds
        // only when at least one crop value is above 0 and the cropping pipeline runs.
        return this.start(inputPath, outputPath, cropLeft, cropTop, cropRight, cropBottom, -1, -1, qualityType, getCancel, callback);
    }

    /**
     * 开始执行新的分离合成
     * @param inputPath 源视频文件
     * @param outputPath 目标文件路径
     * @param startTime 裁剪起点
     * @param endTime 裁剪终点
     * @param qualityType 图像质量类型
     * @param getCancel 可控外令中断任务进制
     * @param callback 状态监听回调
     * @return 是否成功启动
     */
    public boolean start(final String inputPath,
                         final String outputPath,
                         long startTime,
                         long endTime,
                         EComposeQualityType qualityType,
                         AtomicBoolean getCancel,
                         OnComposerStateListener callback) {

        // With every crop value at 0, isCropImage is false and the samples are copied. The range
        // must then be a real cut, at least 0.5 s and shorter than the file.
        return this.start(inputPath, outputPath, 0.0f, 0.0f, 0.0f, 0.0f, startTime, endTime, qualityType, getCancel, callback);
    }

    /**
     * This sets cancel to true, creating the flag if it was null, so every worker loop of the job
     * exits. It also marks video finished, so the finishing code deletes the output and calls
     * onInterrupt instead of onFinish.
     */
    public static void markFailed(VideoClipper clipper, MediaInfo mediaInfo, Exception e) {
        if (mediaInfo != null) {
            if (mediaInfo.cancel != null) {
                mediaInfo.cancel.getAndSet(true);
            } else {
                mediaInfo.cancel = new AtomicBoolean(true);
            }
            mediaInfo.videoFinished.getAndSet(true);
        }
    }

    /**
     * This thread copies compressed audio samples into the muxer unchanged. It is started only
     * after the muxer has started: by start in the sample-copy paths, and by the encode thread in
     * the cropping path.
     */
    public class AudioExtractAndMuxThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                // This is set before any work, so that finishVideo knows to leave finalizing to
                // finishAudio.
                mediaInfo.audioStarted.getAndSet(true);

                mediaInfo.audioExtractor = new MediaExtractor();
                mediaInfo.audioExtractor.setDataSource(mediaInfo.inputPath);
                mediaInfo.audioExtractor.selectTrack(mediaInfo.audioTrackIndex);

                // One 64 KiB direct buffer is reused for every sample; readSampleData overwrites
                // it from offset 0 each time.
                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(64 * 1024).order(ByteOrder.nativeOrder()); // 64K
                // Seeking goes to the sync sample closest to startTime, and with startTime 0
                // reading begins at the first sample.
                if (mediaInfo.startTime > 0) {
                    mediaInfo.audioExtractor.seekTo(mediaInfo.startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                while (true) {
                    if (mediaInfo.cancel != null && mediaInfo.cancel.get()) {
                        break;
                    }

                    int chunkSize = mediaInfo.audioExtractor.readSampleData(inputBuffer, 0);
                    if (chunkSize < 0) {
                        break;
                    }

                    // Reading stops at the first sample after endTime; a negative endTime reads
                    // until the extractor runs out.
                    if (mediaInfo.endTime >= 0) {
                        if (mediaInfo.audioExtractor.getSampleTime() > mediaInfo.endTime) {
                            break;
                        }
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.offset = 0;
                    bufferInfo.size = chunkSize;
                    bufferInfo.flags = mediaInfo.audioExtractor.getSampleFlags();
                    // Timestamps are shifted so the output starts near zero. For example, a sample
                    // at 3,200,000 µs with start 3,000,000 is written at 200,000.
                    bufferInfo.presentationTimeUs = mediaInfo.audioExtractor.getSampleTime() - mediaInfo.startTime;

                    mediaInfo.muxerLock.lock();
                    try {
                        mediaInfo.muxer.writeSampleData(mediaInfo.audioMuxerTrackIndex, inputBuffer, bufferInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mediaInfo.muxerLock.unlock();
                    }

                    // fraction = rebased time / (audioDuration - startTime). For example, duration
                    // 10 s, start 2 s and rebased time 4 s give 0.5. With a video track present,
                    // the reported value is the mean of both progress fields.
                    if (mediaInfo.listener != null) {
                        long delta = mediaInfo.audioDuration - mediaInfo.startTime;
                        float fraction = (float) bufferInfo.presentationTimeUs / delta;
                        if (mediaInfo.audioProgress < fraction) {
                            mediaInfo.audioProgress = fraction;
                        }

                        float ratio;
                        if (mediaInfo.videoTrackIndex >= 0) {
                            ratio = (mediaInfo.audioProgress + mediaInfo.videoProgress) / 2.0f;
                        } else {
                            ratio = mediaInfo.audioProgress;
                        }

                        int percent = (int) (ratio * 100);
                        // Only a percent above the stored one is reported, and the stored value is
                        // updated before the callback. An exception from the listener is printed
                        // and does not stop the copy.
                        if (percent > mediaInfo.reportedProgress.get()) {
                            mediaInfo.reportedProgress.getAndSet(percent);
                            try {
                                mediaInfo.listener.onProgress(mediaInfo.inputPath, mediaInfo.outputPath, percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    mediaInfo.audioExtractor.advance();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 音频处理失败: 中断任务并标记音频结束
                if (mediaInfo != null) {
                    if (mediaInfo.cancel != null) {
                        mediaInfo.cancel.getAndSet(true);
                    } else {
                        mediaInfo.cancel = new AtomicBoolean(true);
                    }
                    mediaInfo.audioFinished.getAndSet(true);
                }
            }
            finally {
                finishAudio(VideoClipper.this, mediaInfo);
            }
        }
    }

    /**
     * This is the video counterpart of the audio copy thread. It is used only when no crop is
     * needed, and it writes the compressed video samples unchanged to the track start added.
     */
    public class VideoExtractAndMuxThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                mediaInfo.videoExtractor = new MediaExtractor();
                mediaInfo.videoExtractor.setDataSource(mediaInfo.inputPath);
                mediaInfo.videoExtractor.selectTrack(mediaInfo.videoTrackIndex);

                // 4 MiB leaves room for large video key frames; the buffer is reused for every
                // sample.
                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(4 * 1024 * 1024).order(ByteOrder.nativeOrder()); // 4M Byte
                // The samples are copied, not decoded, so output begins at a sync sample near
                // startTime.
                if (mediaInfo.startTime > 0) {
                    mediaInfo.videoExtractor.seekTo(mediaInfo.startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                while (true) {
                    if (mediaInfo.cancel != null && mediaInfo.cancel.get()) {
                        break;
                    }

                    int chunkSize = mediaInfo.videoExtractor.readSampleData(inputBuffer, 0);
                    if (chunkSize < 0) {
                        break;
                    }

                    // The same endTime cut-off as the audio thread: the first sample past endTime
                    // ends the loop.
                    if (mediaInfo.endTime >= 0) {
                        if (mediaInfo.videoExtractor.getSampleTime() > mediaInfo.endTime) {
                            break;
                        }
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    bufferInfo.offset = 0;
                    bufferInfo.size = chunkSize;
                    bufferInfo.flags = mediaInfo.videoExtractor.getSampleFlags();
                    // Rebased the same way as audio, so both tracks share a zero point at
                    // startTime.
                    bufferInfo.presentationTimeUs = mediaInfo.videoExtractor.getSampleTime() - mediaInfo.startTime;

                    mediaInfo.muxerLock.lock();
                    try {
                        mediaInfo.muxer.writeSampleData(mediaInfo.videoMuxerTrackIndex, inputBuffer, bufferInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mediaInfo.muxerLock.unlock();
                    }

                    // Progress uses videoDuration - startTime as the span and is averaged with
                    // audio progress when audio exists.
                    if (mediaInfo.listener != null) {
                        long delta = mediaInfo.videoDuration - mediaInfo.startTime;
                        float fraction = (float) bufferInfo.presentationTimeUs / delta;
                        if (mediaInfo.videoProgress < fraction) {
                            mediaInfo.videoProgress = fraction;
                        }

                        float ratio;
                        if (mediaInfo.audioTrackIndex >= 0) {
                            ratio = (mediaInfo.audioProgress + mediaInfo.videoProgress) / 2.0f;
                        } else {
                            ratio = mediaInfo.videoProgress;
                        }

                        int percent = (int) (ratio * 100);
                        if (percent > mediaInfo.reportedProgress.get()) {
                            mediaInfo.reportedProgress.getAndSet(percent);
                            try {
                                mediaInfo.listener.onProgress(mediaInfo.inputPath, mediaInfo.outputPath, percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mediaInfo.videoExtractor.advance();
                }
            } catch (Exception e) {
                // A read or write failure cancels the whole job through markFailed, so the audio
                // thread stops as well.
                e.printStackTrace();
                markFailed(VideoClipper.this, mediaInfo, e);
            }
            finally {
                // finishVideo always runs here, whether the copy ended normally or failed.
                finishVideo(VideoClipper.this, mediaInfo);
            }
        }
    }

    /**
     * This thread drives the cropping pipeline. It opens the extractor, builds the render layer,
     * starts both codecs and the encode thread, then feeds the decoder and draws each kept frame
     * through the surface into the encoder. It has no finally block; on a normal end, finishing is
     * left to the encode thread.
     */
    public class VideoExtractAndDecodeThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                mediaInfo.videoExtractor = new MediaExtractor();
                mediaInfo.videoExtractor.setDataSource(mediaInfo.inputPath);
                mediaInfo.videoExtractor.selectTrack(mediaInfo.videoTrackIndex);

                // 输出输出层
                mediaInfo.surface.lockOutputSurface();
                mediaInfo.surface.initRender();

                // The layer takes the source frame at its stored size, rotated by the negative of
                // the source rotation, so the encoder receives upright frames.
                mediaInfo.inputLayer = mediaInfo.surface.addSurfaceInputLayer(
                        mediaInfo.originWidth,
                        mediaInfo.originHeight,
                        0, 0,
                        0, 0,
                        null, -mediaInfo.rotationDegrees,
                        null);
                // The clip uses the same four fractions as the target-size calculation in start,
                // so the kept region matches the encoder frame's aspect ratio.
                mediaInfo.surface.setLayerClip(mediaInfo.inputLayer, mediaInfo.cropLeft, mediaInfo.cropTop, mediaInfo.cropRight, mediaInfo.cropBottom);

                // The rotation is handled by the layer, so KEY_ROTATION is set to 0. This keeps
                // the decoder from applying it a second time to its surface output.
                mediaInfo.videoFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
                // The decoder renders straight into the layer's input surface; flag 0 configures
                // it as a decoder.
                mediaInfo.videoDecoder.configure(mediaInfo.videoFormat, mediaInfo.surface.getInputLayerSurface(mediaInfo.inputLayer), null, 0);

                mediaInfo.surface.unlockOutputSurface();
                mediaInfo.surface.setLayerDrawState(mediaInfo.inputLayer, 121);

                // Both codecs must be started before the loop below queues input or draws frames.
                mediaInfo.videoEncoder.start();
                mediaInfo.videoDecoder.start();

                // The encode thread drains the encoder alongside this loop, and it also owns muxer
                // start and the audio thread.
                mediaInfo.encodeThread = new VideoEncodeAndMuxThread();
                mediaInfo.encodeThread.mediaInfo = mediaInfo;
                mediaInfo.encodeThread.start();

                // The timeout is 100,000 µs (100 ms) and applies to decoder buffer dequeues.
                int timeout = 100000;
                MediaCodec.BufferInfo decoderBufferInfo = new MediaCodec.BufferInfo();

                // Decoding must begin at a sync sample. Frames between that sample and startTime
                // are decoded and then dropped below.
                if (mediaInfo.startTime > 0) {
                    mediaInfo.videoExtractor.seekTo(mediaInfo.startTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                boolean sawInputEos = false;
                boolean sawOutputEos = false;
                while (sawOutputEos == false) {
                    if (mediaInfo.cancel != null && mediaInfo.cancel.get()) {
                        break;
                    }

                    int inputBufIndex = -1;
                    // Once end of stream has been queued, input dequeues stop and the loop only
                    // drains output.
                    if (sawInputEos == false) {
                        inputBufIndex = mediaInfo.videoDecoder.dequeueInputBuffer(timeout);
                    }

                    if (inputBufIndex >= 0) {
                        ByteBuffer inputBuffer = mediaInfo.videoDecoder.getInputBuffer(inputBufIndex);
                        int sampleSize = mediaInfo.videoExtractor.readSampleData(inputBuffer, 0);
                        // When the extractor runs out, an empty buffer flagged end of stream is
                        // queued, and that buffer index is used up.
                        if (sampleSize < 0) {
                            mediaInfo.videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawInputEos = true;
                        }

                        if (sawInputEos == false) {
                            long presentationTimeUs = mediaInfo.videoExtractor.getSampleTime();
                            // The first sample past endTime is not decoded. Its buffer is queued
                            // empty with the end-of-stream flag instead, so decoding stops at the
                            // cut.
                            if (mediaInfo.endTime >= 0) {
                                if (presentationTimeUs > mediaInfo.endTime) {
                                    sawInputEos = true;
                                    mediaInfo.videoDecoder.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                } else {
                                    mediaInfo.videoDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, mediaInfo.videoExtractor.getSampleFlags());
                                }
                            } else {
                                mediaInfo.videoDecoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, mediaInfo.videoExtractor.getSampleFlags());
                            }
                        }

                        // The extractor advances only after a sample has really been queued.
                        if (sawInputEos == false) {
                            mediaInfo.videoExtractor.advance();
                        }
                    }

                    // Until input ends, the output dequeue does not wait, so input feeding keeps
                    // pace. After input ends it waits up to 100 ms for the last frames.
                    int outputBufferIndex = mediaInfo.videoDecoder.dequeueOutputBuffer(decoderBufferInfo, sawInputEos ? timeout : 0);
                    // Every status goes to the same block. Negative INFO_ codes skip the loop, and
                    // a buffer index starts a drain of every output buffer that is ready.
                    switch (outputBufferIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                        default: {
                            for (; outputBufferIndex >= 0; outputBufferIndex = mediaInfo.videoDecoder.dequeueOutputBuffer(decoderBufferInfo, 0)) {
                                if ((decoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    sawOutputEos = true;
                                }
                                // Empty buffers and frames before startTime are released without
                                // rendering. For example, a seek to a sync sample at 2.5 s for a 3
                                // s start decodes 2.5 to 3 s only to reach the 3 s frame.
                                if (decoderBufferInfo.size <= 0 || decoderBufferInfo.presentationTimeUs < mediaInfo.startTime) {
                                    mediaInfo.videoDecoder.releaseOutputBuffer(outputBufferIndex, false);
                                } else {
                                    // The rebased frame is rendered to the layer surface, then
                                    // composited and flushed to the encoder inside the lock
                                    // bracket.
                                    decoderBufferInfo.presentationTimeUs -= mediaInfo.startTime;
                                    mediaInfo.videoDecoder.releaseOutputBuffer(outputBufferIndex, true);

                                    mediaInfo.surface.lockOutputSurface();
                                    mediaInfo.surface.drawFrame(decoderBufferInfo.presentationTimeUs);
                                    mediaInfo.surface.invalidate();
                                    // The timestamp is multiplied by 1000 to go from microseconds
                                    // to nanoseconds. For example, 200,000 µs is passed as
                                    // 200,000,000.
                                    mediaInfo.surface.setPresentationTime(decoderBufferInfo.presentationTimeUs * 1000);
                                    mediaInfo.surface.flushAllInputToOutput();
                                    mediaInfo.surface.unlockOutputSurface();
                                }
                            }

                            break;
                        }
                    }

                    if (sawOutputEos) {
                        // Once decoder output has ended, the encoder is told end of input. This is what
                        // lets the encode thread see BUFFER_FLAG_END_OF_STREAM and exit.
                        mediaInfo.videoEncoder.signalEndOfInputStream();
                    }
                }
            } catch (Exception e) {
                // On failure the whole job is cancelled, and the encoder still receives end of
                // input so a running encode thread can leave its loop. If the encode thread was
                // never created, no other thread would call finishVideo, so it is called here.
                e.printStackTrace();
                markFailed(VideoClipper.this, mediaInfo, e);
                try {
                    mediaInfo.videoEncoder.signalEndOfInputStream();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (mediaInfo.encodeThread == null) {
                    finishVideo(VideoClipper.this, mediaInfo);
                }
            }
        }
    }

    /**
     * This thread drains the encoder until end of stream or cancel. It registers the muxer tracks
     * when the encoder's format appears, starts the muxer and the audio thread, then writes each
     * encoded buffer.
     */
    public class VideoEncodeAndMuxThread extends Thread {

        public MediaInfo mediaInfo;

        @Override
        public void run() {
            try {
                MediaCodec.BufferInfo encoderBufferInfo = new MediaCodec.BufferInfo();

                while (true) {
                    if (mediaInfo.cancel != null && mediaInfo.cancel.get()) {
                        break;
                    }

                    // Waits up to 1,000,000 µs (1 s) for output; a timeout returns
                    // INFO_TRY_AGAIN_LATER and the loop checks cancel again.
                    int encoderStatus = mediaInfo.videoEncoder.dequeueOutputBuffer(encoderBufferInfo, 1000000);
                    switch (encoderStatus) {
                        case MediaCodec.INFO_TRY_AGAIN_LATER: {
                            break;
                        }
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                            break;
                        }
                        // Tracks are added here because the encoder's output format, not the
                        // source format, describes the AVC stream being written. The audio track
                        // is added in the same step, before muxer.start, since no track can be
                        // added after the muxer starts.
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                            mediaInfo.encoderOutputFormat = mediaInfo.videoEncoder.getOutputFormat();
                            // A missing format cancels the job. The return still passes through
                            // the finally block, so finishVideo runs.
                            if (mediaInfo.encoderOutputFormat == null) {
                                markFailed(VideoClipper.this, mediaInfo, new RuntimeException("video output format exception"));
                                return;
                            }

                            mediaInfo.videoMuxerTrackIndex = mediaInfo.muxer.addTrack(mediaInfo.encoderOutputFormat);
                            if (mediaInfo.audioFormat != null) {
                                mediaInfo.audioMuxerTrackIndex = mediaInfo.muxer.addTrack(mediaInfo.audioFormat);
                            }
                            mediaInfo.muxer.start();

                            // The audio thread starts only now, after muxer.start, so its first
                            // write goes to a running muxer.
                            if (mediaInfo.audioTrackIndex >= 0) {
                                mediaInfo.audioThread = new AudioExtractAndMuxThread();
                                mediaInfo.audioThread.mediaInfo = mediaInfo;
                                mediaInfo.audioThread.start();
                            }
                            break;
                        }
                        default: {
                            // Every buffer that is ready is written and released, then the next is
                            // dequeued with zero wait, until a negative status ends the drain.
                            while (encoderStatus >= 0) {
                                ByteBuffer encodedData = mediaInfo.videoEncoder.getOutputBuffer(encoderStatus);

                                {
                                    mediaInfo.muxerLock.lock();
                                    try {
                                        mediaInfo.muxer.writeSampleData(mediaInfo.videoMuxerTrackIndex, encodedData, encoderBufferInfo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        mediaInfo.muxerLock.unlock();
                                    }
                                }

                                // The buffer goes back to the encoder only after writeSampleData
                                // has consumed its data.
                                mediaInfo.videoEncoder.releaseOutputBuffer(encoderStatus, false);

                                // The timestamp is saved first because the next dequeue overwrites
                                // encoderBufferInfo.
                                long presentationTimeUs = encoderBufferInfo.presentationTimeUs;
                                encoderStatus = mediaInfo.videoEncoder.dequeueOutputBuffer(encoderBufferInfo, 0);

                                // These timestamps were already rebased by the decode thread, so
                                // the fraction uses them directly over videoDuration - startTime.
                                if (mediaInfo.listener != null) {
                                    long delta = mediaInfo.videoDuration - mediaInfo.startTime;
                                    float fraction = (float) presentationTimeUs / delta;
                                    if (mediaInfo.videoProgress < fraction) {
                                        mediaInfo.videoProgress = fraction;
                                    }

                                    float ratio;
                                    if (mediaInfo.audioTrackIndex >= 0) {
                                        ratio = (mediaInfo.audioProgress + mediaInfo.videoProgress) / 2.f;
                                    } else {
                                        ratio = mediaInfo.videoProgress;
                                    }

                                    int percent = (int) (ratio * 100);
                                    if (percent > mediaInfo.reportedProgress.get()) {
                                        mediaInfo.reportedProgress.getAndSet(percent);

                                        try {
                                            mediaInfo.listener.onProgress(mediaInfo.inputPath, mediaInfo.outputPath, percent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }

                    // The end-of-stream check reads the flags from the most recent dequeue into
                    // encoderBufferInfo.
                    if ((encoderBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mediaInfo.videoFinished.getAndSet(true);
                        break;      // out of while
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                markFailed(VideoClipper.this, mediaInfo, e);
            }
            finally {
                // finishVideo runs on every exit path: end of stream, cancel, missing format or
                // exception.
                finishVideo(VideoClipper.this, mediaInfo);
            }
        }
    }

    /**
     * This marks the video side done. The job is finalized here only if the audio thread never
     * started (for example, no audio track, or a crop job cancelled before the encoder's format
     * appeared) or has already finished; otherwise finishAudio finalizes it. Finalizing releases
     * every resource, then either deletes the output and calls onInterrupt when cancel is set, or
     * calls onFinish with the elapsed milliseconds.
     */
    public static void finishVideo(VideoClipper clipper, MediaInfo info) {
        if (info != null) {
            info.videoFinished.getAndSet(true);
            if (info.audioStarted.get() == false || info.audioFinished.get()) {
                clipper.releaseResources(info);

                if (info.listener != null) {
                    if (info.cancel != null && info.cancel.get()) {
                        File file = new File(info.outputPath);
                        file.delete();

                        info.listener.onInterrupt(info.inputPath, info.outputPath);
                    } else {
                        info.listener.onFinish(info.inputPath, info.outputPath, (System.currentTimeMillis() - info.beginTimeMillis));
                    }
                }
            }
        }
    }

    /**
     * This is the audio counterpart: it marks audio done and finalizes only when video is already
     * marked done. The audio-only path presets videoFinished, so this call always finalizes that
     * path. As in finishVideo, a set cancel flag means the output is deleted and onInterrupt is
     * called.
     */
    public static void finishAudio(VideoClipper clipper, MediaInfo info) {
        if (info != null) {
            info.audioFinished.getAndSet(true);
            if (info.videoFinished.get()) {
                clipper.releaseResources(info);

                if (info.listener != null) {
                    if (info.cancel != null && info.cancel.get()) {
                        File file = new File(info.outputPath);
                        file.delete();

                        info.listener.onInterrupt(info.inputPath, info.outputPath);
                    } else {
                        info.listener.onFinish(info.inputPath, info.outputPath, (System.currentTimeMillis() - info.beginTimeMillis));
                    }
                }
            }
        }
    }
}
