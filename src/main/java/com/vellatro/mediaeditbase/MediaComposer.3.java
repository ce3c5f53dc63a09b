package com.vellatro.mediaeditbase;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Range;

import com.vellatro.mediaeditbase.jni.AudioResampler;
import com.vellatro.mediaeditbase.jni.MP3Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaComposer {

    //共享其他视频轨画面源的视频轨
    public class ShareSourceVideoTrack extends VideoBaseTrack {
        //被共享画面源的视频轨
        public VideoBaseTrack sourceTrack;

        public ShareSourceVideoTrack() {
            super();
        }

        /**
         * These static accessors return the value they read or set, so they can be used inside
         * expressions.
         */
        public static VideoBaseTrack getSourceTrack(ShareSourceVideoTrack track) {
            return track.sourceTrack;
        }
    }

    //通过Canvas绘制输入的视频轨
    public class CanvasInputTrack extends VideoBaseTrack {
        public Canvas canvas;
        public OnCanvasInputTrackListener listener;

        public CanvasInputTrack() {
            super();
        }

        public static Canvas setCanvas(CanvasInputTrack track, Canvas canvas) {
            track.canvas = canvas;
            return canvas;
        }
    }

    //通过颜色数据输入的视频轨
    public class ColorsInputTrack extends VideoBaseTrack {
        //颜色数据宽度
        public int colorsWidth;
        //颜色数据高度
        public int colorsHeight;
        public IntBuffer colorBuffer;
        public OnColorsInputTrackListener listener;
        public boolean bgraOrder;
        //颜色数据读写锁
        public ReentrantReadWriteLock bufferLock = new ReentrantReadWriteLock();

        public ColorsInputTrack() {
            super();
        }

        public static int getColorsWidth(ColorsInputTrack track) {
            return track.colorsWidth;
        }

        public static boolean setBgraOrder(ColorsInputTrack track, boolean bgraOrder) {
            track.bgraOrder = bgraOrder;
            return bgraOrder;
        }

        public static int getColorsHeight(ColorsInputTrack track) {
            return track.colorsHeight;
        }

        public static boolean isBgraOrder(ColorsInputTrack track) {
            return track.bgraOrder;
        }
    }

    //通过Surface输入的视频轨
    public class SurfaceInputTrack extends VideoBaseTrack {
        public OnSurfaceInputTrackListener listener;
        public boolean running;

        public SurfaceInputTrack() {
            super();
        }

        public static boolean isRunning(SurfaceInputTrack track) {
            return track.running;
        }

        public static boolean setRunning(SurfaceInputTrack track, boolean running) {
            track.running = running;
            return running;
        }
    }

    //从文件解码输入的视频轨
    public class FileVideoTrack extends VideoBaseTrack {
        public String path;
        public FileAudioTrack audioTrack;
        public MediaExtractor extractor;
        public MediaCodec codec;
        public MediaFormat format;
        public long presentationTimeUs;
        /**
         * -1 means the time is unset.
         */
        public long startTimeUs = -1L;
        public long endTimeUs = -1L;
        /**
         * -1 means no extractor track has been selected.
         */
        public int extractorTrackIndex = -1;

        public FileVideoTrack() {
            super();
        }

        public static MediaCodec setCodec(FileVideoTrack track, MediaCodec codec) {
            track.codec = codec;
            return codec;
        }

        public static MediaFormat getFormat(FileVideoTrack track) {
            return track.format;
        }

        public static MediaCodec getCodec(FileVideoTrack track) {
            return track.codec;
        }
    }

    public class VideoBaseTrack extends BaseTrack {
        public int width;
        public int height;
        public float posX;
        public float posY;
        public float scaleX;
        public float scaleY;
        //图层裁剪参数
        public float rotation;
        public float cropX;
        public float cropY;
        public float opacity;
        public RenderFilter filter;
        public EVideoScaleType scaleType;
        public int orderIndex;
        public int layerIndex;
        //渲染图层id
        public int layerId;
        public VideoFrameOfferThread frameOfferThread;
        /**
         * Separate flags and locks are kept for producing a frame and for the renderer consuming
         * it.
         */
        public AtomicBoolean frameReady = new AtomicBoolean(false);
        public Object frameLock = new Object();
        //图层帧已被消费
        public AtomicBoolean finished = new AtomicBoolean(false);
        public Object finishLock = new Object();

        private VideoBaseTrack() {
            super();
        }
    }

    public class AudioBaseTrack extends BaseTrack {
        public int inputSampleRate;
        public int inputChannelCount;
        public int inputPcmEncoding;
        public AudioResampler resampler;
        public AudioTransformer transformer;
        public AudioFrameOfferThread frameOfferThread;
        public float volume = 1.0F;
        public float speed = 1.0F;
        //待混音的音频帧队列
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(1);

        private AudioBaseTrack() {
            super();
        }
    }

    public enum EVideoScaleType {
        EFitCenter,
        EFillCrop;

        EVideoScaleType() {}
    }

    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh;

        EComposeQualityType() {}
    }

    public enum EComposeMode {
        EComposeDefault,
        EComposeOnyAudio,
        EComposeOnyVideo;

        EComposeMode() {}
    }

    /**
     * 开始合成
     * 创建输出文件、音视频编码器及各图层，然后启动混音线程
     *
     * @param composeContextObject  合成上下文
     * @param outPath               输出路径
     * @param cancelFlag            取消标记
     * @param composerStateListener 合成状态监听器
     * @return 是否成功开始合成
     */
    public final boolean startCompose(Object composeContextObject, String outPath, AtomicBoolean cancelFlag, OnComposerStateListener composerStateListener) {
        // The instanceof test is already false for null, so the null check only makes the intent
        // plain.
        if (composeContextObject == null || !(composeContextObject instanceof ComposeContext)) {
            return false;
        }

        ComposeContext composeContext = (ComposeContext) composeContextObject;
        // A context that is already composing is rejected without being changed.
        if (ComposeContext.getComposingFlag(composeContext).get()) {
            return false;
        }

        ComposeContext.setOutputPath(composeContext, outPath);
        ComposeContext.setCancelFlag(composeContext, cancelFlag);
        ComposeContext.setListener(composeContext, composerStateListener);

        // Marks the context as composing before any resource is created, so a second call returns
        // false at the check above. The early return for a failed parent directory resets the flag
        // itself.
        ComposeContext.getComposingFlag(composeContext).getAndSet(true);
        boolean hasAudio = false;
        boolean hasVideo = false;
        MediaCodecList mediaCodecList = null;

        //根据编码模式创建编辑器
        try {
            File outFile = new File(outPath);
            // A path with no parent directory makes getParentFile() return null. The exception
            // that follows is caught below, and the null output is then caught by the check after
            // the try.
            if ((!outFile.getParentFile().exists() ||
                    !outFile.getParentFile().isDirectory()) &&
                    !outFile.getParentFile().mkdirs()) {
                ComposeContext.getComposingFlag(composeContext).getAndSet(false);
                return false;
            }

            // Audio-only output is a plain file stream. Every other mode uses an MP4 muxer with no
            // rotation.
            if (ComposeContext.getComposeMode(composeContext) == EComposeMode.EComposeOnyAudio) {
                ComposeContext.setOutputStream(composeContext, new FileOutputStream(ComposeContext.getOutputPath(composeContext)));
            } else {
                ComposeContext.setMuxer(composeContext, new MediaMuxer(ComposeContext.getOutputPath(composeContext), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));
                ComposeContext.getMuxer(composeContext).setOrientationHint(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Whatever failed above, the output sink that the mode needs must exist here. Audio-only
        // mode writes raw MP3 bytes to a stream, and every other mode writes MP4 through the
        // muxer.
        if ((ComposeContext.getComposeMode(composeContext) == EComposeMode.EComposeOnyAudio && ComposeContext.getOutputStream(composeContext) == null) ||
                (ComposeContext.getComposeMode(composeContext) != EComposeMode.EComposeOnyAudio && ComposeContext.getMuxer(composeContext) == null)) {
            releaseAll(composeContext);
            return false;
        }

        //准备创建各种编解码器
        if (ComposeContext.getComposeMode(composeContext) != EComposeMode.EComposeOnyVideo) {
            ComposeContext.getAudioLock(composeContext).readLock().lock();
            try {
                Iterator<?> iterator = ComposeContext.getAudioTracks(composeContext).iterator();
                while (iterator.hasNext()) {
                    AudioBaseTrack audioTrack = (AudioBaseTrack) iterator.next();
                    if (audioTrack == null) {
                        continue;
                    }

                    //为文件音轨创建解码器，创建失败的音轨不参与合成
                    if (audioTrack instanceof FileAudioTrack) {
                        FileAudioTrack fileAudioTrack = (FileAudioTrack) audioTrack;
                        // The codec list is built once, on first need, and shared with the video
                        // loop below.
                        if (mediaCodecList == null) {
                            mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                        }

                        String decodec = mediaCodecList.findDecoderForFormat(FileAudioTrack.getFormat(fileAudioTrack));
                        if (decodec != null) {
                            try {
                                FileAudioTrack.setCodec(fileAudioTrack, MediaCodec.createByCodecName(decodec));
                                FileAudioTrack.getCodec(fileAudioTrack).configure(FileAudioTrack.getFormat(fileAudioTrack), null, null, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A track whose decoder cannot be created or configured is paused
                                // and skipped. It does not count toward hasAudio.
                                fileAudioTrack.paused.getAndSet(true);
                                continue;
                            }
                        }
                    }

                    hasAudio = true;
                }

                if (hasAudio) {
                    //非纯音频合成使用AAC编码器，纯音频合成使用mp3编码器
                    if (ComposeContext.getComposeMode(composeContext) != EComposeMode.EComposeOnyAudio) {
                        //创建音频编码器
                        ComposeContext.setAudioEncoder(composeContext, MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC));
                        MediaCodecInfo mediaCodecInfo = ComposeContext.getAudioEncoder(composeContext).getCodecInfo();
                        if (mediaCodecInfo != null) {
                            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC);
                            MediaCodecInfo.AudioCapabilities audioCapabilities = capabilities.getAudioCapabilities();
                            // The value 2 is AudioFormat.ENCODING_PCM_16BIT. The buffer-size
                            // formula below assumes these 2 bytes per sample.
                            ComposeContext.setPcmEncoding(composeContext, 2);
                            ComposeContext.setChannelCount(composeContext, 2);
                            // Stereo is requested, but it is reduced to the encoder's maximum
                            // input channel count when the encoder reports fewer.
                            if (ComposeContext.getChannelCount(composeContext) > audioCapabilities.getMaxInputChannelCount()) {
                                ComposeContext.setChannelCount(composeContext, audioCapabilities.getMaxInputChannelCount());
                            }
                            // A requested rate that is not positive falls back to 44100 Hz before
                            // the clamp to the encoder's range.
                            ComposeContext.setSampleRate(composeContext, ComposeContext.getRequestedSampleRate(composeContext));
                            if (ComposeContext.getSampleRate(composeContext) <= 0) {
                                ComposeContext.setSampleRate(composeContext, 44100);
                            }
                            Range<Integer>[] sampleRateRanges = audioCapabilities.getSupportedSampleRateRanges();
                            if (sampleRateRanges != null && sampleRateRanges.length > 0) {
                                // Only the lowest bound of the first range and the highest bound
                                // of the last range are used. A rate that falls in a gap between
                                // ranges is left as it is.
                                int minSampleRate = sampleRateRanges[0].getLower();
                                int maxSampleRate = sampleRateRanges[sampleRateRanges.length - 1].getUpper();
                                if (ComposeContext.getSampleRate(composeContext) < minSampleRate) {
                                    ComposeContext.setSampleRate(composeContext, minSampleRate);
                                } else if (ComposeContext.getSampleRate(composeContext) > maxSampleRate) {
                                    ComposeContext.setSampleRate(composeContext, maxSampleRate);
                                }
                            }

                            // AAC always starts from 96000 bps and ignores the requested bitrate.
                            // It is only clamped to the encoder's range.
                            ComposeContext.setAudioBitrate(composeContext, 96000);
                            Range<Integer> bitrateRange = audioCapabilities.getBitrateRange();
                            if (bitrateRange != null) {
                                int minBitrate = bitrateRange.getLower();
                                int maxBitrate = bitrateRange.getUpper();
                                if (ComposeContext.getAudioBitrate(composeContext) < minBitrate) {
                                    ComposeContext.setAudioBitrate(composeContext, minBitrate);
                                } else if (ComposeContext.getAudioBitrate(composeContext) > maxBitrate) {
                                    ComposeContext.setAudioBitrate(composeContext, maxBitrate);
                                }
                            }

                            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                                    ComposeContext.getSampleRate(composeContext),
                                    ComposeContext.getChannelCount(composeContext));
                            audioFormat.setLong(MediaFormat.KEY_DURATION, ComposeContext.getAudioDurationUs(composeContext));
                            audioFormat.setInteger("pcm-encoding", ComposeContext.getPcmEncoding(composeContext));
                            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, ComposeContext.getAudioBitrate(composeContext));
                            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                            // Each input buffer handed to the AAC encoder may hold up to 64 KiB.
                            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024);
                            ComposeContext.getAudioEncoder(composeContext).configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        }
                    } else {
                        ComposeContext.setPcmEncoding(composeContext, 2);
                        ComposeContext.setChannelCount(composeContext, 2);
                        ComposeContext.setSampleRate(composeContext, ComposeContext.getRequestedSampleRate(composeContext));
                        if (ComposeContext.getSampleRate(composeContext) <= 0) {
                            ComposeContext.setSampleRate(composeContext, 44100);
                        }

                        // Unlike the AAC path, MP3 honours the requested bitrate. It falls back to
                        // 96000 only when the requested value is not positive.
                        ComposeContext.setAudioBitrate(composeContext, ComposeContext.getRequestedAudioBitrate(composeContext));
                        if (ComposeContext.getAudioBitrate(composeContext) <= 0) {
                            ComposeContext.setAudioBitrate(composeContext, 96000);
                        }
                        //创建mp3编码器
                        ComposeContext.setMp3Encoder(composeContext, new MP3Encoder());
                        ComposeContext.getMp3Encoder(composeContext).init(ComposeContext.getSampleRate(composeContext),
                                ComposeContext.getChannelCount(composeContext),
                                ComposeContext.getAudioBitrate(composeContext),
                                5);
                    }

                    //每秒16位PCM数据的字节数
                    ComposeContext.setAudioBufferSize(composeContext, (long) (ComposeContext.getSampleRate(composeContext) * 2 *
                            ComposeContext.getChannelCount(composeContext)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasAudio = false;
            } finally {
                ComposeContext.getAudioLock(composeContext).readLock().unlock();
            }
        }

        //准备创建各种编解码器
        if (ComposeContext.getComposeMode(composeContext) != EComposeMode.EComposeOnyAudio) {
            ComposeContext.getVideoLock(composeContext).readLock().lock();
            try {
                ComposeContext.setComposeQuality(composeContext, ComposeContext.getRequestedQuality(composeContext));
                ComposeContext.setVideoEncoder(composeContext, MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC));
                MediaCodecInfo mediaCodecInfo = ComposeContext.getVideoEncoder(composeContext).getCodecInfo();
                if (mediaCodecInfo != null) {
                    MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    int width = ComposeContext.getInputWidth(composeContext);
                    int height = ComposeContext.getInputHeight(composeContext);
                    // Without an input size, the size comes from the quality level. Low is
                    // 640x960, Normal 720x1280 and High 1080x1920, and any other value uses
                    // Normal.
                    if (width <= 0 || height <= 0) {
                        if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityLow) {
                            width = 640;
                            height = 960;
                        } else if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityNormal) {
                            width = 720;
                            height = 1280;
                        } else if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityHigh) {
                            width = 1080;
                            height = 1920;
                        } else {
                            width = 720;
                            height = 1280;
                        }
                    }

                    // Both aspect ratios are taken before clamping, so fitting one side into the
                    // encoder's range rescales the other side and keeps the shape. For example,
                    // 720x1280 gives heightScale 1.777…, so a width clamped to 640 gives a height
                    // of 1137.
                    float widthScale = width / (float) height;
                    float heightScale = height / (float) width;

                    Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                    Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
                    if (widthRange != null) {
                        if (width < widthRange.getLower()) {
                            width = widthRange.getLower();
                        } else if (width > widthRange.getUpper()) {
                            width = widthRange.getUpper();
                        }
                        height = (int) (width * heightScale);
                    }
                    if (heightRange != null) {
                        if (height < heightRange.getLower()) {
                            height = heightRange.getLower();
                        } else if (height > heightRange.getUpper()) {
                            height = heightRange.getUpper();
                        }
                        width = (int) (height * widthScale);
                    }

                    // The encoder needs even dimensions, so odd values are rounded down. In the
                    // example above, 1137 becomes 1136.
                    if (width % 2 != 0) {
                        width--;
                    }
                    if (height % 2 != 0) {
                        height--;
                    }

                    // The clamp runs again because the step that makes values even can push a
                    // value just below the lower bound.
                    if (widthRange != null) {
                        if (width < widthRange.getLower()) {
                            width = widthRange.getLower();
                        } else if (width > widthRange.getUpper()) {
                            width = widthRange.getUpper();
                        }
                    }
                    if (heightRange != null) {
                        if (height < heightRange.getLower()) {
                            height = heightRange.getLower();
                        } else if (height > heightRange.getUpper()) {
                            height = heightRange.getUpper();
                        }
                    }
                    ComposeContext.setOutputWidth(composeContext, width);
                    ComposeContext.setOutputHeight(composeContext, height);
                    ComposeContext.setPixelCount(composeContext, ComposeContext.getOutputWidth(composeContext) * ComposeContext.getOutputHeight(composeContext));

                    ComposeContext.setFrameRate(composeContext, ComposeContext.getRequestedFrameRate(composeContext));
                    // The frame rate is capped at 30, so the frame interval set below is never
                    // shorter than 1000000 / 30 = 33333 µs.
                    if (ComposeContext.getFrameRate(composeContext) <= 0 || ComposeContext.getFrameRate(composeContext) > 30) {
                        ComposeContext.setFrameRate(composeContext, 30);
                    }
                    // The bitrate works out to pixelCount * 32 / k, because the frame rate cancels
                    // out. For 720x1280 (921600 pixels), Normal (k=32) gives 921600 bps, Low
                    // (k=64) gives 460800 and High (k=4) gives 7372800. The value is then clamped
                    // to the encoder's bitrate range.
                    ComposeContext.setBitrate(composeContext, ComposeContext.getPixelCount(composeContext) * ComposeContext.getFrameRate(composeContext) * 32);
                    if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityLow) {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 64));
                    } else if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityNormal) {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 32));
                    } else if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityHigh) {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 4));
                    } else {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 32));
                    }
                    // Unlike the size ranges, this range is used without a null check.
                    Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
                    if (ComposeContext.getBitrate(composeContext) < bitrateRange.getLower()) {
                        ComposeContext.setBitrate(composeContext, bitrateRange.getLower());
                    }
                    if (ComposeContext.getBitrate(composeContext) > bitrateRange.getUpper()) {
                        ComposeContext.setBitrate(composeContext, bitrateRange.getUpper());
                    }
                }

                // Reached with a non-positive bitrate when the encoder reports no codec info. The
                // range step above is then skipped, so the same formula is applied without
                // clamping.
                if (ComposeContext.getBitrate(composeContext) <= 0) {
                    ComposeContext.setBitrate(composeContext, ComposeContext.getPixelCount(composeContext) * ComposeContext.getFrameRate(composeContext) * 32);
                    if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityLow) {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 64));
                    } else if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityNormal) {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 32));
                    } else if (ComposeContext.getComposeQuality(composeContext) == EComposeQualityType.EQualityHigh) {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 4));
                    } else {
                        ComposeContext.setBitrate(composeContext, ComposeContext.getBitrate(composeContext) / (ComposeContext.getFrameRate(composeContext) * 32));
                    }
                }

                ComposeContext.setBitrateMode(composeContext, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                // Surface colour format means frames reach the encoder through its input surface,
                // not through byte buffers.
                int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

                MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, ComposeContext.getOutputWidth(composeContext), ComposeContext.getOutputHeight(composeContext));
                videoFormat.setLong(MediaFormat.KEY_DURATION, ComposeContext.getVideoDurationUs(composeContext));
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, ComposeContext.getFrameRate(composeContext));
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, ComposeContext.getBitrate(composeContext));
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, ComposeContext.getIFrameInterval(composeContext));
                ComposeContext.getVideoEncoder(composeContext).configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                ComposeContext.setRenderSurface(composeContext, new MISOSurface(ComposeContext.getOutputWidth(composeContext), ComposeContext.getOutputHeight(composeContext)));

                ComposeContext.getRenderSurface(composeContext).setBackgroundColor(ComposeContext.getBackgroundRed(composeContext), ComposeContext.getBackgroundGreen(composeContext), ComposeContext.getBackgroundBlue(composeContext), ComposeContext.getBackgroundAlpha(composeContext));
                // MediaCodec allows createInputSurface() only after configure() and before
                // start(), so this must follow the encoder configure call.
                ComposeContext.getRenderSurface(composeContext).bindOutputSurface(ComposeContext.getVideoEncoder(composeContext).createInputSurface());
                // The output surface stays locked while layers are added and is unlocked only
                // after the loop. If an exception is thrown in the loop, the unlock call is
                // skipped.
                ComposeContext.getRenderSurface(composeContext).lockOutputSurface();
                ComposeContext.getRenderSurface(composeContext).initRender();
                ComposeContext.getRenderSurface(composeContext).setDrawBackgroundColor(ComposeContext.getDrawBackground(composeContext));
                // The frame interval in microseconds. At 30 fps this is 33333.
                ComposeContext.setVideoFrameIntervalUs(composeContext, 1000L * 1000L / ComposeContext.getFrameRate(composeContext));

                Iterator<?> iterator = ComposeContext.getVideoTracks(composeContext).iterator();
                while (iterator.hasNext()) {
                    VideoBaseTrack videoTrack = (VideoBaseTrack) iterator.next();
                    if (videoTrack == null) {
                        continue;
                    }

                    if (videoTrack instanceof FileVideoTrack) {
                        FileVideoTrack fileVideoTrack = (FileVideoTrack) videoTrack;
                        if (mediaCodecList == null) {
                            mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                        }

                        String decodec = mediaCodecList.findDecoderForFormat(FileVideoTrack.getFormat(fileVideoTrack));
                        if (decodec != null) {
                            try {
                                FileVideoTrack.setCodec(fileVideoTrack, MediaCodec.createByCodecName(decodec));
                                // The layerId returned here is what setLayerClip,
                                // setLayerScaleType and sharing tracks use to refer to this layer.
                                fileVideoTrack.layerId = ComposeContext.getRenderSurface(composeContext).addSurfaceInputLayer(fileVideoTrack.width,
                                        fileVideoTrack.height,
                                        fileVideoTrack.posX,
                                        fileVideoTrack.posY,
                                        fileVideoTrack.scaleX,
                                        fileVideoTrack.scaleY,
                                        fileVideoTrack.filter,
                                        -fileVideoTrack.layerIndex,
                                        new MISOSurface.OnFrameConsumeListener() {
                                            @Override
                                            public void onFrameConsumed(int layerId) {
                                                // Called by the render surface when this layer's
                                                // frame has been consumed. It sets finished and
                                                // wakes any thread waiting on finishLock.
                                                synchronized (fileVideoTrack.finishLock) {
                                                    fileVideoTrack.finished.getAndSet(true);
                                                    fileVideoTrack.finishLock.notifyAll();
                                                }
                                            }
                                        });
                                ComposeContext.getRenderSurface(composeContext).setLayerClip(fileVideoTrack.layerId,
                                        fileVideoTrack.rotation,
                                        fileVideoTrack.cropX,
                                        fileVideoTrack.cropY,
                                        fileVideoTrack.opacity);
                                ComposeContext.getRenderSurface(composeContext).setLayerScaleType(fileVideoTrack.layerId,
                                        fileVideoTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                                // The decoder renders straight into this layer's input surface.
                                // The layer must therefore be added before configure, so that its
                                // surface exists.
                                FileVideoTrack.getCodec(fileVideoTrack).configure(FileVideoTrack.getFormat(fileVideoTrack), ComposeContext.getRenderSurface(composeContext).getInputLayerSurface(fileVideoTrack.layerId), null, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                fileVideoTrack.paused.getAndSet(true);
                                continue;
                            }
                        }
                    } else if (videoTrack instanceof SurfaceInputTrack) {
                        SurfaceInputTrack surfaceTrack = (SurfaceInputTrack) videoTrack;
                        surfaceTrack.layerId = ComposeContext.getRenderSurface(composeContext).addSurfaceInputLayer(surfaceTrack.width,
                                surfaceTrack.height,
                                surfaceTrack.posX,
                                surfaceTrack.posY,
                                surfaceTrack.scaleX,
                                surfaceTrack.scaleY,
                                surfaceTrack.filter,
                                -surfaceTrack.layerIndex,
                                SurfaceInputTrack.isRunning(surfaceTrack),
                                new MISOSurface.OnFrameConsumeListener() {
                                    @Override
                                    public void onFrameConsumed(int layerId) {
                                        synchronized (surfaceTrack.finishLock) {
                                            surfaceTrack.finished.getAndSet(true);
                                            surfaceTrack.finishLock.notifyAll();
                                        }
                                    }
                                });
                        ComposeContext.getRenderSurface(composeContext).setLayerClip(surfaceTrack.layerId, surfaceTrack.rotation, surfaceTrack.cropX, surfaceTrack.cropY, surfaceTrack.opacity);
                        ComposeContext.getRenderSurface(composeContext).setLayerScaleType(surfaceTrack.layerId,
                                surfaceTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    } else if (videoTrack instanceof ColorsInputTrack) {
                        ColorsInputTrack colorsTrack = (ColorsInputTrack) videoTrack;
                        colorsTrack.layerId = ComposeContext.getRenderSurface(composeContext).addColorsInputLayer(colorsTrack.width,
                                colorsTrack.height,
                                ColorsInputTrack.getColorsWidth(colorsTrack),
                                ColorsInputTrack.getColorsHeight(colorsTrack),
                                colorsTrack.posX,
                                colorsTrack.posY,
                                colorsTrack.scaleX,
                                colorsTrack.scaleY,
                                colorsTrack.filter,
                                -colorsTrack.layerIndex,
                                ColorsInputTrack.isBgraOrder(colorsTrack),
                                new TextureRender.OnColorsFetchListener() {

                                    @Override
                                    public IntBuffer onFetchColors(long offsetUs) {
                                        // The read lock keeps colorBuffer from being reassigned
                                        // under the write lock while the reference is read. The
                                        // buffer itself is used after the lock is released.
                                        colorsTrack.bufferLock.readLock().lock();
                                        try {
                                            return colorsTrack.colorBuffer;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return null;
                                        } finally {
                                            colorsTrack.bufferLock.readLock().unlock();
                                        }
                                    }
                                },
                                new MISOSurface.OnFrameConsumeListener() {
                                    @Override
                                    public void onFrameConsumed(int layerId) {
                                        synchronized (colorsTrack.finishLock) {
                                            colorsTrack.finished.getAndSet(true);
                                            colorsTrack.finishLock.notifyAll();
                                        }
                                    }
                                });
                        ComposeContext.getRenderSurface(composeContext).setLayerClip(colorsTrack.layerId,
                                colorsTrack.rotation,
                                colorsTrack.cropX,
                                colorsTrack.cropY,
                                colorsTrack.opacity);
                        ComposeContext.getRenderSurface(composeContext).setLayerScaleType(colorsTrack.layerId,
                                colorsTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    } else if (videoTrack instanceof CanvasInputTrack) {
                        CanvasInputTrack canvasTrack = (CanvasInputTrack) videoTrack;
                        canvasTrack.layerId = ComposeContext.getRenderSurface(composeContext).addCanvasInputLayer(canvasTrack.width,
                                canvasTrack.height,
                                canvasTrack.posX,
                                canvasTrack.posY,
                                canvasTrack.scaleX,
                                canvasTrack.scaleY,
                                canvasTrack.filter,
                                canvasTrack.layerIndex,
                                new TextureRender.OnCanvasDrawListener() {
                                    @Override
                                    public boolean onDraw(Canvas canvas, long offsetUs) {
                                        return true;
                                    }
                                },
                                new MISOSurface.OnFrameConsumeListener() {
                                    @Override
                                    public void onFrameConsumed(int layerId) {
                                        synchronized (canvasTrack.finishLock) {
                                            canvasTrack.finished.getAndSet(true);
                                            canvasTrack.finishLock.notifyAll();
                                        }
                                    }
                                });
                        // The canvas is stored on the track so that callers can draw into this
                        // layer.
                        CanvasInputTrack.setCanvas(canvasTrack, ComposeContext.getRenderSurface(composeContext).getCanvasLayerCanvas(canvasTrack.layerId));
                        ComposeContext.getRenderSurface(composeContext).setLayerClip(canvasTrack.layerId, canvasTrack.rotation, canvasTrack.cropX, canvasTrack.cropY, canvasTrack.opacity);
                        ComposeContext.getRenderSurface(composeContext).setLayerScaleType(canvasTrack.layerId,
                                canvasTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    } else if (videoTrack instanceof ShareSourceVideoTrack) {
                        ShareSourceVideoTrack shareTrack = (ShareSourceVideoTrack) videoTrack;
                        // A sharing track with no source is skipped. The source's layerId is read
                        // here, so the source track must come earlier in the track list and
                        // already have its layer added.
                        if (ShareSourceVideoTrack.getSourceTrack(shareTrack) == null) {
                            continue;
                        }
                        // The sharing layer reuses the source layer's frames and takes only its
                        // own position, scale and filter.
                        shareTrack.layerId = ComposeContext.getRenderSurface(composeContext).addShareSourceLayer(ShareSourceVideoTrack.getSourceTrack(shareTrack).layerId,
                                shareTrack.posX,
                                shareTrack.posY,
                                shareTrack.scaleX,
                                shareTrack.scaleY,
                                shareTrack.filter);
                        ComposeContext.getRenderSurface(composeContext).setLayerClip(shareTrack.layerId, shareTrack.rotation, shareTrack.cropX, shareTrack.cropY, shareTrack.opacity);
                        ComposeContext.getRenderSurface(composeContext).setLayerScaleType(shareTrack.layerId,
                                shareTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    }

                    //共享画面源的视频轨不单独计为视频输入
                    if (!(videoTrack instanceof ShareSourceVideoTrack)) {
                        hasVideo = true;
                    }
                }

                ComposeContext.getRenderSurface(composeContext).unlockOutputSurface();
            } catch (Exception e) {
                e.printStackTrace();
                hasVideo = false;
            } finally {
                ComposeContext.getVideoLock(composeContext).readLock().unlock();
            }
        }

        // When neither stream could be set up, everything is released and the partly created
        // output file is deleted.
        if (!hasAudio && !hasVideo) {
            releaseAll(composeContext);
            new File(ComposeContext.getOutputPath(composeContext)).delete();
            return false;
        }

        // Each stream gets a latch. A stream that does not run has its latch counted down and
        // cleared at once, so whatever waits on the latches sees it as already done.
        ComposeContext.setAudioLatch(composeContext, new CountDownLatch(1));
        ComposeContext.setVideoLatch(composeContext, new CountDownLatch(1));

        if (hasAudio) {
            // The mix thread is bound to the context before start(), so it never runs without one.
            ComposeContext.setAudioMixThread(composeContext, new AudioMixThread());
            AudioMixThread.bindComposeContext(ComposeContext.getAudioMixThread(composeContext), composeContext);
            ComposeContext.getAudioMixThread(composeContext).start();
        } else {
            ComposeContext.getAudioLatch(composeContext).countDown();
            ComposeContext.setAudioLatch(composeContext, null);
        }

        if (hasVideo) {
            ComposeContext.setVideoMixThread(composeContext, new VideoMixThread());
            VideoMixThread.bindComposeContext(ComposeContext.getVideoMixThread(composeContext), composeContext);
            ComposeContext.getVideoMixThread(composeContext).start();
        } else {
            ComposeContext.getVideoLatch(composeContext).countDown();
            ComposeContext.setVideoLatch(composeContext, null);
        }

        //通知合成开始
        if (ComposeContext.getListener(composeContext) != null) {
            // An exception thrown by the listener is only printed, so the compose still reports
            // success.
            try {
                ComposeContext.getListener(composeContext).onStart(ComposeContext.getOutputPath(composeContext));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public interface OnComposerStateListener {
        void onFinish(String outPath, long durationUs);
        void onInterrupt(String outPath);
        void onProgress(String outPath, long progressUs, int percent);
        void onStart(int type);
        void onStart(String outPath);
        void onStop(int error);
    }
}
