/*
 * Replaces or mixes the sound of a video file and writes the result as an MP4, copying the video
 * track sample by sample without re-encoding it. start checks the arguments, probes the source and
 * the optional second audio file, configures decoders, an AAC encoder and a MediaMuxer, then
 * launches worker threads that share one MediaInfo. Decode threads turn each audio track into
 * two-channel PCM at the encoder rate and pass 4096-byte frames through bounded queues to a mix
 * thread, which applies volumes, stamps times and feeds the encode thread. The encode thread
 * starts the muxer on the encoder's first output format and then launches the video copy thread;
 * the path that ends after the other releases everything and calls the listener.
 */
package com.selnelor.mediaedit.tool;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Range;

import com.vellatro.mediaeditbase.AudioMixer;
import com.vellatro.mediaeditbase.jni.AudioResampler;
import com.vellatro.mediaeditbase.util.AudioUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频声音替换（音频replace），或者保留原声，和其它音频混合
 */

public class VideoBuiltInAudioChanger {

    /**
     * Holds all state for one job. start creates it and hands it by reference to every worker
     * thread, which read its settings and write codec handles, progress and end flags into it.
     * Signals between threads go through the atomic flags and the blocking queues.
     */
    public class MediaInfo {
        public String sourcePath;
        public String audioPath;
        public String outputPath;
        /**
         * Gain for the video's own audio; start drops that track entirely when this is 0 or less,
         * and the mix thread scales it only inside the trim window.
         */
        public float sourceVolume = 1.0f;
        /**
         * Gain for the second audio file; 0 or less means that file is not used at all.
         */
        public float targetVolume = 1.0f;
        /**
         * Window on the master audio clock, in microseconds, in which sourceVolume applies;
         * outside it the source keeps its own level. start clamps a negative start to 0 and a
         * negative or too large end to maxDurationUs.
         */
        public long trimStartUs;
        public long trimEndUs;
        /**
         * Position in the second audio file where its decoding starts, independent of the trim
         * window.
         */
        public long seekUs;
        /**
         * Last sample time of the second file that is fed to its decoder; a negative value is
         * replaced by audioDurationUs in start.
         */
        public long targetEndUs;
        /**
         * Shared stop flag; start replaces this default with the caller's flag, which may be null,
         * so every loop checks for null before reading it. markFailed and the video thread set it
         * on errors.
         */
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public OnComposerStateListener listener;
        /**
         * Wall-clock time of start in milliseconds, subtracted from the current time to give
         * onFinish the elapsed time.
         */
        public long startTimeMs;
        //MediaExtractor extract and decode audio
        public MediaExtractor sourceExtractor;
        /**
         * Index of the source audio track in use, or -1 when that track is absent, muted or has no
         * usable decoder; the mix thread takes from sourceFrameQueue only when this is 0 or more.
         */
        public int sourceTrackIndex = -1;
        public MediaFormat sourceFormat;
        public long sourceDurationUs;
        public int sourceChannels;
        public int sourceSampleRate;
        public MediaCodec sourceDecoder;
        public MediaExtractor targetExtractor;
        /**
         * Same role for the second audio file; -1 means the mix thread never takes from
         * targetFrameQueue.
         */
        public int targetTrackIndex = -1;
        public MediaFormat targetFormat;
        public int targetChannels;
        public int targetSampleRate;
        public MediaCodec targetDecoder;
        /**
         * Created by the matching decode thread on its first decoded buffer, and only when that
         * track's sample rate differs from outputSampleRate.
         */
        public AudioResampler sourceResampler;
        public AudioResampler targetResampler;
        /**
         * Muxer track of the encoded audio, set when the encoder first reports its output format;
         * finishVideoPath treats -1 as a job with no audio to wait for.
         */
        public int audioOutTrackIndex = -1;
        /**
         * Each queue holds at most 16 frames, so put() blocks a producer until its consumer takes
         * one; this bounds memory and paces decoding to mixing and encoding. A frame whose pcmData
         * is null marks the end of its stream.
         */
        public LinkedBlockingDeque<AudioFrameData> sourceFrameQueue = new LinkedBlockingDeque<>(16);
        public LinkedBlockingDeque<AudioFrameData> targetFrameQueue = new LinkedBlockingDeque<>(16);
        public LinkedBlockingDeque<AudioFrameData> encodeQueue = new LinkedBlockingDeque<>(16);
        /**
         * Set by the source decode thread just before it queues its end frame, after a normal end
         * or a failure.
         */
        public AtomicBoolean sourceEof = new AtomicBoolean(false);
        public AtomicBoolean targetEof = new AtomicBoolean(false);
        /**
         * Set in the mix thread's finally block so the target decode loop stops once mixing is
         * over.
         */
        public AtomicBoolean targetSkipped = new AtomicBoolean(false);
        /**
         * Marks the audio path as done; finishVideoPath releases resources and notifies only once
         * this is set, unless there is no audio track.
         */
        public AtomicBoolean finished = new AtomicBoolean(false);
        //MediaExtractor extract and decode video
        public MediaExtractor videoExtractor;
        public int videoTrackIndex = -1;
        public MediaFormat videoFormat;
        public long videoDurationUs;
        /**
         * Rotation read from the video track format, applied as the muxer's orientation hint after
         * the video track is added.
         */
        public int rotationDegrees;
        /**
         * Muxer track of the copied video; it stays -1 until the video track is added, and
         * finishAudioPath treats -1 as no video to wait for.
         */
        public int videoMuxTrackIndex = -1;
        /**
         * Set by the video copy thread when it ends, after success or failure; the counterpart of
         * finished.
         */
        public AtomicBoolean muxDone = new AtomicBoolean(false);
        /**
         * Highest percent reported so far, so onProgress only ever receives a rising value.
         */
        public AtomicInteger lastProgressPercent = new AtomicInteger();
        /**
         * Fractions of the video and audio already written; the reported percent averages them
         * when both tracks exist.
         */
        public float videoProgress;
        public float audioProgress;
        //Mix thread
        public AudioMixThread mixThread;
        //Encode thread
        public AudioEncodeAndMuxThread encodeThread;
        //decode/remux
        public AudioSourceExtractAndDecodeThread sourceDecodeThread;
        public AudioTargetExtractAndDecodeThread targetDecodeThread;
        public VideoExtractAndMuxThread videoThread;
        /**
         * Serializes writeSampleData between the encode thread and the video copy thread, which
         * write into the same muxer.
         */
        public ReentrantLock muxLock = new ReentrantLock();
        //audio encoder output
        public MediaCodec audioEncoder;
        public MediaFormat audioOutputFormat;
        public int outputSampleRate;
        public int outputChannels;
        public int outputBitrate;
        /**
         * Byte rate of the PCM fed to the encoder, rate times channels times two bytes; the mix
         * thread divides frame sizes by it to advance audioPtsUs.
         */
        public long bytesPerSecond;
        /**
         * Presentation time of the next PCM frame sent to the encoder; the mix thread advances it
         * after each frame and uses it as the master clock.
         */
        public long audioPtsUs;
        public int pcmEncoding;
        /**
         * Longest duration found among the source's audio and video tracks; the trim window is
         * checked and clamped against it.
         */
        public long maxDurationUs;
        /**
         * Length of audio the mix thread produces: the source audio duration, or maxDurationUs
         * when that is unknown.
         */
        public long audioDurationUs;
        public MediaMuxer muxer;
    }

    //预处理音频数据类
    public class AudioFrameData {
        /**
         * Left null in frames queued by the decode threads; the mix thread sets it for frames
         * bound for the encoder, and a frame with null bufferInfo or pcmData ends the encoder's
         * input.
         */
        public MediaCodec.BufferInfo bufferInfo;
        public byte[] pcmData;
    }

    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    /**
     * Callbacks are made on the worker threads. onProgress receives a rising percent, onFinish the
     * milliseconds since start, and onInterrupt is called after a cancelled or failed job's output
     * file has been deleted.
     */
    public interface OnComposerStateListener {
        void onProgress(String srcPath, String outPutPath, int percent);

        void onFinish(String srcPath, String outPutPath, long time);

        void onInterrupt(String srcPath, String outPutPath);
    }

    /**
     * 解复用、混音、解码、编码、复用视音频
     * @param pSourcePath       视频绝对路径
     * @param pAudioPath        音频绝对路径，传入空则不处理，传入有效路径用于混音
     * @param pOutPutPath       输出绝对路径
     * @param pSourceVolume     原音音量比例
     * @param pTargetVolume     混音音量比例，小于等于0时不处理
     * @param pTrimStartUs      原音剪切开始时间 >= 0, 剪切时长 >= 0.5s
     * @param pTrimEndUs        原音剪切结束时间 > startUs + 0.5s
     * @param pSeekUs           混音开始时间, >= 0 和原音裁剪时间无关
     * @param pTargetEndUs      混音结束时间 > seekUs + 0.5s
     * @param pCancelled        原音或混音取消线程
     * @param pListener         状态回调
     * @return 是否成功启动
     */
    public boolean start(String pSourcePath, String pAudioPath, String pOutPutPath,
                         float pSourceVolume, float pTargetVolume,
                         long pTrimStartUs, long pTrimEndUs, long pSeekUs, long pTargetEndUs,
                         AtomicBoolean pCancelled,
                         OnComposerStateListener pListener) {
        // Source, output and listener are required, and an output path equal to the source path is
        // refused.
        if (pSourcePath == null || pOutPutPath == null
                || pListener == null || pSourcePath.equals(pOutPutPath))
            return false;

        // Negative start and seek times count as 0 before the 0.5 s checks below use them.
        if (pTrimStartUs < 0) pTrimStartUs = 0;
        if (pSeekUs < 0) pSeekUs = 0;

        File tmpSourceFile = new File(pSourcePath);
        if (!tmpSourceFile.exists() || !tmpSourceFile.isFile())
            return false;

        // The second file takes part only when its path names an existing regular file and its
        // volume is above 0; otherwise only the video's own audio is re-encoded.
        boolean bReplaceAudio = true;
        if (pAudioPath == null || pTargetVolume <= 0f
                || !(new File(pAudioPath)).exists() || !(new File(pAudioPath)).isFile())
            bReplaceAudio = false;//no replace
        if (bReplaceAudio && pTargetVolume <= 0f)
            return false;
        // Without a second file, a given trim end must lie at least 0.5 s after the trim start; a
        // negative end means the end of the media and passes. For example start 1,000,000 µs with
        // end 1,400,000 µs is refused.
        if (!bReplaceAudio && pTrimEndUs >= 0 && pTrimEndUs < pTrimStartUs + 500000) //0.5s
            return false;
        // With a second file the same 0.5 s minimum holds between seekUs and a non-negative
        // targetEndUs; seek 2,000,000 with end 2,300,000 returns false.
        if (bReplaceAudio && pTargetEndUs >= 0 && pTargetEndUs < pSeekUs + 500000) //0.5s
            return false;

        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.startTimeMs = System.currentTimeMillis();
        mediaInfo.sourcePath = pSourcePath;
        mediaInfo.audioPath = pAudioPath;
        mediaInfo.outputPath = pOutPutPath;

        mediaInfo.sourceVolume = pSourceVolume;
        mediaInfo.targetVolume = pTargetVolume;
        mediaInfo.trimStartUs = pTrimStartUs;
        mediaInfo.trimEndUs = pTrimEndUs;
        mediaInfo.seekUs = pSeekUs;
        mediaInfo.targetEndUs = pTargetEndUs;
        // The caller's flag replaces the default, so the caller can stop the running job by
        // setting it.
        mediaInfo.cancelled = pCancelled;
        mediaInfo.listener = pListener;
        //demux
        MediaExtractor tmpExtractor = null;
        // This extractor only reads track formats; each worker thread later opens its own
        // extractor on the same path.
        try {
            tmpExtractor = new MediaExtractor();
            tmpExtractor.setDataSource(mediaInfo.sourcePath);
            int tmpTrackCnt = tmpExtractor.getTrackCount();
            if (tmpTrackCnt <= 0) {
                return false;
            }
            // Every track is examined, so when a file has several audio or video tracks the last
            // one of each kind is kept.
            for (int i = 0; i < tmpTrackCnt; ++i) {
                MediaFormat tmpFormat = tmpExtractor.getTrackFormat(i);
                String mime = tmpFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    mediaInfo.sourceTrackIndex = i;//输入源音频track
                    mediaInfo.sourceFormat = tmpFormat;
                    if (mediaInfo.sourceFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        mediaInfo.sourceDurationUs = mediaInfo.sourceFormat.getLong(MediaFormat.KEY_DURATION);
                        // maxDurationUs keeps the longer of the audio and video durations; a track
                        // without a duration key leaves it unchanged.
                        if (mediaInfo.maxDurationUs < mediaInfo.sourceDurationUs)
                            mediaInfo.maxDurationUs = mediaInfo.sourceDurationUs;
                    }
                    if (mediaInfo.sourceFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        mediaInfo.sourceFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                    }
                    if (mediaInfo.sourceFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        mediaInfo.sourceChannels = mediaInfo.sourceFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    if (mediaInfo.sourceFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        mediaInfo.sourceSampleRate = mediaInfo.sourceFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }

                    if (mediaInfo.sourceFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        mediaInfo.sourceFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                } else if (mime.startsWith("video/")) {
                    mediaInfo.videoTrackIndex = i;//视频track，媒体容器时码是相同的，即pts换算是通用的，复用（输出）时需要处理视频pts顺延问题
                    mediaInfo.videoFormat = tmpFormat;
                    if (mediaInfo.videoFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        mediaInfo.videoDurationUs = mediaInfo.videoFormat.getLong(MediaFormat.KEY_DURATION);
                        if (mediaInfo.maxDurationUs < mediaInfo.videoDurationUs)
                            mediaInfo.maxDurationUs = mediaInfo.videoDurationUs;
                    }
                    if (mediaInfo.videoFormat.containsKey(MediaFormat.KEY_ROTATION))
                        mediaInfo.rotationDegrees = mediaInfo.videoFormat.getInteger(MediaFormat.KEY_ROTATION);
                }
            }

            // A source without a video track is rejected, since the job always copies a video
            // track into the output.
            if (mediaInfo.videoTrackIndex < 0)//无视频
                return false;
            //混音
            if (mediaInfo.targetVolume > 0 && mediaInfo.audioPath != null) {
                // The second file is probed whenever a path and a positive volume are given, even
                // if bReplaceAudio is false; any exception here, such as from setDataSource,
                // returns false through the catch. The source probe is released first so only one
                // extractor is open.
                tmpExtractor.release();//复用
                tmpExtractor = new MediaExtractor();

                tmpExtractor.setDataSource(mediaInfo.audioPath);
                tmpTrackCnt = tmpExtractor.getTrackCount();
                // An empty second file fails the call only when it was meant to be used.
                if (bReplaceAudio && tmpTrackCnt <= 0) {
                    return false;
                }

                // As with the source, the last audio track wins; the second file's duration is not
                // read, so maxDurationUs depends on the source alone.
                for (int i = 0; i < tmpTrackCnt; ++i) {
                    MediaFormat tmpFormat = tmpExtractor.getTrackFormat(i);
                    String mime = tmpFormat.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        mediaInfo.targetTrackIndex = i;//输入混音音频track
                        mediaInfo.targetFormat = tmpFormat;

                        if (mediaInfo.targetFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                            mediaInfo.targetFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                        }
                        if (mediaInfo.targetFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            mediaInfo.targetChannels = mediaInfo.targetFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }

                        if (mediaInfo.targetFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            mediaInfo.targetSampleRate = mediaInfo.targetFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }

                        if (mediaInfo.targetFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            mediaInfo.targetFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // The finally runs on every exit from the try, including the early returns, so the
            // probe extractor is released in each case.
            if (tmpExtractor != null) {
                try {
                    tmpExtractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //Corner Or Trans Failed
        if (mediaInfo.trimStartUs > mediaInfo.maxDurationUs)
            return false;
        // A negative or overlong trim end is clamped to maxDurationUs; with maxDurationUs
        // 10,000,000 a trim end of -1 becomes 10,000,000.
        if (mediaInfo.trimEndUs < 0 || mediaInfo.trimEndUs > mediaInfo.maxDurationUs)
            mediaInfo.trimEndUs = mediaInfo.maxDurationUs;
        // The window must still span 0.5 s after clamping; a trim start of 9,800,000 against a
        // 10,000,000 maximum leaves 200,000 and fails.
        if (mediaInfo.trimEndUs - mediaInfo.trimStartUs < 500000)
            return false;
        //init muxer
        try {
            File outFile = new File(pOutPutPath);
            // Missing parent directories are created; a path with no parent makes getParentFile
            // return null, which throws, is caught below and leaves muxer null.
            if ((!(outFile.getParentFile().exists() ) || !outFile.getParentFile().isDirectory())
                    && !(outFile.getParentFile().mkdirs())) {
                return false;
            }
            mediaInfo.muxer = new MediaMuxer(mediaInfo.outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);//content mp4
            // Rotation is 0 for now; the video track's rotation is set once that track is added.
            mediaInfo.muxer.setOrientationHint(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure in the block above leaves muxer null and ends the call here.
        if (mediaInfo.muxer == null)
            return false;

        // REGULAR_CODECS lists the codecs for normal use; findDecoderForFormat matches a decoder
        // to each track's own format.
        MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

        //解码器不可用时不处理该音轨
        boolean sourceDecoderReady = false;
        // The video's audio is decoded only when its volume is above 0 and an audio track was
        // found. The decoder gets no surface, so its output buffers hold raw PCM that the decode
        // thread copies out.
        if (mediaInfo.sourceVolume > 0 && mediaInfo.sourceFormat != null) {
            String name;
            //find AudioDecoder 5.0+
            if ((name = mcl.findDecoderForFormat(mediaInfo.sourceFormat)) != null) {
                try {
                    //create
                    mediaInfo.sourceDecoder = MediaCodec.createByCodecName(name);
                    mediaInfo.sourceDecoder.configure(mediaInfo.sourceFormat, null, null, 0);
                    sourceDecoderReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mediaInfo.sourceDecoder != null) {
                        mediaInfo.sourceDecoder.release();
                        mediaInfo.sourceDecoder = null;
                    }
                }
            }
        }
        // Clearing the index makes the rest of start and the mix thread act as if the source had
        // no audio, so a muted or undecodable track is dropped instead of failing the job.
        if (!sourceDecoderReady) {
            mediaInfo.sourceFormat = null;
            mediaInfo.sourceTrackIndex = -1;
        }
        boolean targetDecoderReady = false;
        // Same setup for the second file; a null targetFormat means it was not probed or had no
        // audio track.
        if (mediaInfo.targetVolume > 0 && mediaInfo.targetFormat != null) {
            String name;
            //find AudioDecoder 5.0+
            if ((name = mcl.findDecoderForFormat(mediaInfo.targetFormat)) != null) {
                try {
                    //create
                    mediaInfo.targetDecoder = MediaCodec.createByCodecName(name);
                    mediaInfo.targetDecoder.configure(mediaInfo.targetFormat, null, null, 0);
                    targetDecoderReady = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mediaInfo.targetDecoder != null) {
                        mediaInfo.targetDecoder.release();
                        mediaInfo.targetDecoder = null;
                    }
                }
            }
        }
        if (!targetDecoderReady) {
            mediaInfo.targetFormat = null;
            mediaInfo.targetTrackIndex = -1;
        }

        //init aac encoder
        if (mediaInfo.sourceTrackIndex >= 0 || mediaInfo.targetTrackIndex >= 0) {
            // This block runs only when at least one audio input survived the decoder checks. When
            // the source audio reported no duration, maxDurationUs is used instead, and the result
            // becomes the length the mix thread produces.
            if (mediaInfo.sourceDurationUs <= 0)
                mediaInfo.sourceDurationUs = mediaInfo.maxDurationUs;
            mediaInfo.audioDurationUs = mediaInfo.sourceDurationUs;
            // A negative targetEndUs means the second file is decoded up to the audio duration.
            if (mediaInfo.targetEndUs < 0)
                mediaInfo.targetEndUs = mediaInfo.audioDurationUs;
            try {
                mediaInfo.audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                MediaCodecInfo codecInfo = mediaInfo.audioEncoder.getCodecInfo();
                if (codecInfo != null) {
                    MediaCodecInfo.AudioCapabilities audioCapabilities =
                            codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC).getAudioCapabilities();
                    // The encoder is fed 16-bit PCM; bytesPerSecond below assumes two bytes per
                    // sample.
                    mediaInfo.pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                    // Two output channels are requested, lowered to the encoder's maximum input
                    // channel count when it accepts fewer.
                    mediaInfo.outputChannels = 2;
                    if (mediaInfo.outputChannels > audioCapabilities.getMaxInputChannelCount())
                        mediaInfo.outputChannels = audioCapabilities.getMaxInputChannelCount();
                    // 44,100 Hz is kept when the encoder supports it, otherwise clamped to the
                    // lower bound of the first range or the upper bound of the last one.
                    mediaInfo.outputSampleRate = 44100;
                    Range<Integer>[] sampleRateRanges = audioCapabilities.getSupportedSampleRateRanges();
                    if (sampleRateRanges != null && sampleRateRanges.length > 0) {
                        int minSampleRate = sampleRateRanges[0].getLower();
                        int maxSampleRate = sampleRateRanges[sampleRateRanges.length - 1].getUpper();
                        if (mediaInfo.outputSampleRate < minSampleRate)
                            mediaInfo.outputSampleRate = minSampleRate;
                        else if (mediaInfo.outputSampleRate > maxSampleRate)
                            mediaInfo.outputSampleRate = maxSampleRate;
                    }
                    // 96,000 bit/s is clamped into the encoder's bitrate range the same way.
                    mediaInfo.outputBitrate = 96000;
                    Range<Integer> bitrateRange = audioCapabilities.getBitrateRange();
                    if (bitrateRange != null) {
                        int minBitrate = bitrateRange.getLower();
                        int maxBitrate = bitrateRange.getUpper();
                        if (mediaInfo.outputBitrate < minBitrate)
                            mediaInfo.outputBitrate = minBitrate;
                        else if (mediaInfo.outputBitrate > maxBitrate)
                            mediaInfo.outputBitrate = maxBitrate;
                    }
                    MediaFormat outFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                            mediaInfo.outputSampleRate, mediaInfo.outputChannels);
                    outFormat.setLong(MediaFormat.KEY_DURATION, mediaInfo.audioDurationUs);
                    outFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, mediaInfo.pcmEncoding);
                    outFormat.setInteger(MediaFormat.KEY_BIT_RATE, mediaInfo.outputBitrate);
                    outFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    // Each encoder input buffer must hold one PCM frame; the decode threads cut
                    // frames of 4096 bytes, below this size.
                    outFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 65536);
                    mediaInfo.audioEncoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // At 44,100 Hz and 2 channels this gives 44,100 × 2 × 2 = 176,400 bytes per
                    // second, so a 4096-byte frame moves the audio clock about 23,219 µs.
                    mediaInfo.bytesPerSecond = mediaInfo.outputSampleRate * 2 * mediaInfo.outputChannels;
                }
            } catch (Exception e) {
                // On failure the decoders, encoder and muxer are released and the output file is
                // deleted before returning false.
                e.printStackTrace();
                if (mediaInfo.sourceDecoder != null) {
                    mediaInfo.sourceDecoder.release();
                    mediaInfo.sourceDecoder = null;
                }
                if (mediaInfo.targetDecoder != null) {
                    mediaInfo.targetDecoder.release();
                    mediaInfo.targetDecoder = null;
                }
                if (mediaInfo.audioEncoder != null) {
                    mediaInfo.audioEncoder.release();
                    mediaInfo.audioEncoder = null;
                }
                mediaInfo.muxer.release();
                new File(mediaInfo.outputPath).delete();
                return false;
            }
        }

        // With no audio left, the muxer starts here with only the video track, and finishVideoPath
        // later sees audioOutTrackIndex -1 and ends the job alone.
        if (mediaInfo.sourceTrackIndex < 0 && mediaInfo.targetTrackIndex < 0) {
            //no audio, remux video only
            mediaInfo.videoMuxTrackIndex = mediaInfo.muxer.addTrack(mediaInfo.videoFormat);
            mediaInfo.muxer.setOrientationHint(mediaInfo.rotationDegrees);
            mediaInfo.muxer.start();
            mediaInfo.videoThread = new VideoExtractAndMuxThread();
            mediaInfo.videoThread.info = mediaInfo;
            mediaInfo.videoThread.start();
        } else {
            // The mix thread starts the encoder and the encode thread itself; the muxer stays
            // unstarted until the encoder reports its output format, since MediaMuxer needs all
            // tracks added before start.
            mediaInfo.mixThread = new AudioMixThread();
            mediaInfo.mixThread.info = mediaInfo;
            mediaInfo.mixThread.start();
            if (mediaInfo.sourceTrackIndex >= 0) {
                mediaInfo.sourceDecodeThread = new AudioSourceExtractAndDecodeThread();
                mediaInfo.sourceDecodeThread.info = mediaInfo;
                mediaInfo.sourceDecodeThread.start();
            }
            if (mediaInfo.targetTrackIndex >= 0) {
                mediaInfo.targetDecodeThread = new AudioTargetExtractAndDecodeThread();
                mediaInfo.targetDecodeThread.info = mediaInfo;
                mediaInfo.targetDecodeThread.start();
            }
        }

        // True only means the job was launched; its outcome arrives later through the listener.
        return true;
    }

    /**
     * Decodes the second audio file from seekUs, moved to the closest sync sample, up to
     * targetEndUs, converts each decoded buffer to two-channel PCM at outputSampleRate and cuts it
     * into 4096-byte frames on targetFrameQueue. It ends by setting targetEof and queueing an
     * empty frame, after an exception as well, so the mix thread is not left waiting on it.
     */
    public class AudioTargetExtractAndDecodeThread extends Thread {
        public MediaInfo info;
        @Override
        public void run() {
            try {
                // The extractor is kept in MediaInfo; the decoder was configured in start and is
                // only started here.
                info.targetExtractor = new MediaExtractor();
                info.targetExtractor.setDataSource(info.audioPath);
                info.targetExtractor.selectTrack(info.targetTrackIndex);
                info.targetDecoder.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                boolean sawEOS = false;
                boolean sawOutputEOS = false;
                // Scratch arrays and direct buffers are reused across decoded buffers and
                // reallocated only when a size grows or changes.
                byte[] leftData = null, rightData = null, outData = null, outBuffer = null;
                byte[] reSampleLeft = null, reSampleRight = null;
                ByteBuffer pAVByteBuffer = null;
                ByteBuffer pReSampleBuffer = null;
                // Number of bytes already held in outData that have not yet filled a 4096-byte
                // frame.
                int cacheLen = 0;
                //seek to
                if (info.seekUs > 0)
                    info.targetExtractor.seekTo(info.seekUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                // The loop ends when the decoder has emitted end of stream, the job is cancelled,
                // or the mix thread has set targetSkipped.
                while (!sawOutputEOS && (info.cancelled == null || !info.cancelled.get())
                        && !info.targetSkipped.get()) {
                    //feed input buffer
                    int index = sawEOS ? -1 : info.targetDecoder.dequeueInputBuffer(100000);
                    // index is -1 once end of input was queued; otherwise it is a free input slot
                    // obtained within 100 ms, or negative when none came free.
                    if (index >= 0) {
                        ByteBuffer inputBuffer = info.targetDecoder.getInputBuffer(index);
                        int sampleSize = info.targetExtractor.readSampleData(inputBuffer, 0);
                        // A negative size means the extractor has no more samples, so an empty
                        // end-of-stream buffer is queued in the same slot.
                        if (sampleSize < 0) {
                            info.targetDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawEOS = true;
                        }
                        //读取未到队尾，且当前片段的时间未超过目标结束时间，继续
                        if (!sawEOS) {
                            long sampleTime = info.targetExtractor.getSampleTime();
                            // Samples later than targetEndUs are not decoded: the slot is queued
                            // empty with end of stream. With targetEndUs 5,000,000, a sample at
                            // 5,020,000 ends input.
                            if (sampleTime > info.targetEndUs) {
                                info.targetDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sawEOS = true;//EOF
                            } else {
                                info.targetDecoder.queueInputBuffer(index, 0, sampleSize, sampleTime, info.targetExtractor.getSampleFlags());
                            }
                        }
                    }
                    //retrieve decoded pcm data
                    int res = info.targetDecoder.dequeueOutputBuffer(bufferInfo, sawEOS ? 100000 : 0);

                    // Output is waited for up to 100 ms only after end of input, otherwise just
                    // polled. Status codes are skipped; the channel count and rate used below come
                    // from the track format read in start, not from the decoder's output format.
                    if (res != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && res != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                            && res != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Every output buffer that is ready is drained before more input is fed,
                        // each one released back to the decoder after its bytes are copied.
                        while (res >= 0) {
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                                sawOutputEOS = true;
                            //index
                            int outIndex = res;
                            if (bufferInfo.size > 0) {
                                //Decode output data
                                ByteBuffer outputBuffer = info.targetDecoder.getOutputBuffer(outIndex);
                                // Only the valid range given by offset and size is copied into
                                // outBuffer, which is reallocated when that size changes.
                                outputBuffer.position(bufferInfo.offset);
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                if (outBuffer == null || outBuffer.length != bufferInfo.size)
                                    outBuffer = new byte[bufferInfo.size];
                                outputBuffer.get(outBuffer);
                                outputBuffer.position(bufferInfo.offset);//restore pos


                                byte[] tmpWriteData = null;
                                // Resampling is done only when the file's rate differs from the
                                // encoder's; the resampler is made on the first buffer that needs
                                // it.
                                if (info.targetSampleRate != info.outputSampleRate) {
                                    if (info.targetResampler == null) {
                                        info.targetResampler = new AudioResampler();
                                        info.targetResampler.create(info.targetSampleRate, info.outputSampleRate, 4096);
                                    }
                                    //resample
                                    if (info.targetChannels == 1) {//转为双声道
                                        // Mono input is resampled as one channel and then
                                        // duplicated into left and right to form stereo.
                                        if (pAVByteBuffer == null) {
                                            // The native-order direct input buffer holds at least
                                            // 4096 bytes and is replaced by a larger one when a
                                            // decoded buffer exceeds that.
                                            if (outBuffer.length <= 4096)
                                                pAVByteBuffer = ByteBuffer.allocateDirect(4096).order(ByteOrder.nativeOrder());
                                            else
                                                pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        } else if (outBuffer.length > 4096) {
                                            pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        }
                                        // The output buffer gets twice the input capacity as room
                                        // for the resampled data.
                                        if (pReSampleBuffer == null || pReSampleBuffer.capacity() < pAVByteBuffer.capacity() * 2) {
                                            pReSampleBuffer = ByteBuffer.allocateDirect(pAVByteBuffer.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }
                                        pAVByteBuffer.clear();
                                        pReSampleBuffer.clear();

                                        pAVByteBuffer.put(outBuffer);
                                        // The resampler's return value is used as the number of
                                        // bytes to copy out of pReSampleBuffer.
                                        int samples = info.targetResampler.resampleEx(pAVByteBuffer, pReSampleBuffer, outBuffer.length);
                                        if (samples > 0) {
                                            if (reSampleLeft == null || reSampleLeft.length != samples)
                                                reSampleLeft = new byte[samples];
                                            pReSampleBuffer.position(0);
                                            pReSampleBuffer.get(reSampleLeft, 0, samples);
                                            tmpWriteData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(reSampleLeft, reSampleLeft,
                                                    new byte[reSampleLeft.length * 2]);
                                        }
                                    } else if (info.targetChannels == 2) {//双声道
                                        // Stereo input is split into left and right halves, each
                                        // resampled in turn through the same resampler, then
                                        // interleaved again.
                                        if (pAVByteBuffer == null) {
                                            if (outBuffer.length <= 4096)
                                                pAVByteBuffer = ByteBuffer.allocateDirect(4096).order(ByteOrder.nativeOrder());
                                            else
                                                pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        } else if (outBuffer.length > 4096) {
                                            pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        }
                                        if (pReSampleBuffer == null || pReSampleBuffer.capacity() < pAVByteBuffer.capacity() * 2) {
                                            pReSampleBuffer = ByteBuffer.allocateDirect(pAVByteBuffer.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }

                                        // Each half is half the interleaved size; 4096 stereo
                                        // bytes give 2048 bytes per channel.
                                        if (leftData == null || leftData.length != outBuffer.length / 2)
                                            leftData = new byte[outBuffer.length / 2];
                                        leftData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(outBuffer, true, leftData);
                                        pAVByteBuffer.clear();
                                        pReSampleBuffer.clear();
                                        pAVByteBuffer.put(leftData);
                                        int samples = info.targetResampler.resampleEx(pAVByteBuffer, pReSampleBuffer, leftData.length);
                                        if (samples > 0) {
                                            if (reSampleLeft == null || reSampleLeft.length != samples)
                                                reSampleLeft = new byte[samples];
                                            pReSampleBuffer.position(0);
                                            pReSampleBuffer.get(reSampleLeft, 0, samples);
                                        }

                                        if (rightData == null || rightData.length != outBuffer.length / 2)
                                            rightData = new byte[outBuffer.length / 2];
                                        rightData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(outBuffer, false, rightData);
                                        pAVByteBuffer.clear();
                                        pReSampleBuffer.clear();
                                        pAVByteBuffer.put(rightData);
                                        int rightSamples = info.targetResampler.resampleEx(pAVByteBuffer, pReSampleBuffer, rightData.length);
                                        if (rightSamples > 0) {
                                            //右声道按左声道的长度取数据
                                            if (reSampleRight == null || reSampleRight.length != samples)
                                                reSampleRight = new byte[samples];
                                            pReSampleBuffer.position(0);
                                            pReSampleBuffer.get(reSampleRight, 0, samples);
                                        }

                                        // The merged stereo array is twice the resampled left
                                        // length.
                                        tmpWriteData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(reSampleLeft, reSampleRight,
                                                new byte[reSampleLeft.length * 2]);
                                    }
                                } else {
                                    // At matching rates mono is duplicated into stereo and other
                                    // input passes through unchanged.
                                    if (info.targetChannels == 1) {//转为双声道
                                        tmpWriteData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(outBuffer, outBuffer, new byte[outBuffer.length * 2]);
                                    } else {
                                        tmpWriteData = outBuffer;
                                    }
                                }

                                // div is the room left in the pending frame. With cacheLen 1000
                                // and 10,000 new bytes, 3096 complete the first frame, one full
                                // frame is cut at offset 3096, and the last 2808 bytes from offset
                                // 7192 become the new cache.
                                int div = 4096 - cacheLen;
                                if (tmpWriteData.length >= div) {
                                    if (outData == null) {
                                        outData = new byte[4096];
                                    }
                                    int left = tmpWriteData.length;

                                    System.arraycopy(tmpWriteData, 0, outData, cacheLen, div);
                                    left -= div;
                                    int copyOffset = div;//next copy pos
                                    AudioFrameData tmpAudioData = new AudioFrameData();
                                    tmpAudioData.pcmData = outData;
                                    // put blocks while 16 frames are waiting, holding this thread
                                    // until the mix thread takes one.
                                    info.targetFrameQueue.put(tmpAudioData);

                                    if (left >= 4096) {
                                        while (left >= 4096) {
                                            outData = new byte[4096];
                                            System.arraycopy(tmpWriteData, copyOffset, outData, 0, 4096);
                                            copyOffset += 4096;
                                            left -= 4096;
                                            tmpAudioData = new AudioFrameData();
                                            tmpAudioData.pcmData = outData;
                                            info.targetFrameQueue.put(tmpAudioData);
                                        }
                                        // outData is dropped because the queued frame now owns
                                        // that array; any remainder goes into a new one below.
                                        outData = null;
                                    } else {
                                        outData = null;
                                    }

                                    // Whatever is left after the last full frame, fewer than 4096
                                    // bytes, starts the next pending frame.
                                    cacheLen = 0;
                                    if (tmpWriteData != null && copyOffset < tmpWriteData.length) {
                                        cacheLen = tmpWriteData.length - copyOffset;
                                        if (outData == null)
                                            outData = new byte[4096];
                                        System.arraycopy(tmpWriteData, copyOffset, outData, 0, cacheLen);
                                    }
                                    tmpWriteData = null;
                                } else {
                                    // Too few bytes to finish a frame, so they are appended to the
                                    // pending one.
                                    if (outData == null) {
                                        outData = new byte[4096];
                                    }
                                    System.arraycopy(tmpWriteData, 0, outData, cacheLen, tmpWriteData.length);
                                    cacheLen += tmpWriteData.length;
                                }
                                tmpWriteData = null;
                            }
                            info.targetDecoder.releaseOutputBuffer(outIndex, false);
                            res = info.targetDecoder.dequeueOutputBuffer(bufferInfo, 0);
                        }//while end 取出全部解码数据
                    }

                    // The extractor advances only when a sample went into the decoder this pass
                    // and input has not ended, so no sample is skipped while input slots are busy.
                    if (index >= 0 && !sawEOS) {
                        info.targetExtractor.advance();
                    }
                }//while end

                // The flag is set before the empty end frame is queued; the mix thread takes from
                // this queue while the flag is clear or frames remain, so it reaches the end
                // frame.
                info.targetEof.getAndSet(true);
                AudioFrameData tmpAudioData = new AudioFrameData();
                info.targetFrameQueue.put(tmpAudioData);
            } catch (Exception e) {
                // A failure ends the stream the same way as normal completion so the mix thread is
                // not left waiting.
                e.printStackTrace();
                info.targetEof.getAndSet(true);
                try {
                    AudioFrameData tmpAudioData = new AudioFrameData();
                    info.targetFrameQueue.put(tmpAudioData);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Same decoding and 4096-byte framing as the target thread, applied to the video's own audio
     * track. It starts at the beginning with no end time and no skip flag, decodes until the track
     * ends or the job is cancelled, and fills sourceFrameQueue.
     */
    public class AudioSourceExtractAndDecodeThread extends Thread {
        public MediaInfo info;
        @Override
        public void run() {
            try {
                info.sourceExtractor = new MediaExtractor();
                info.sourceExtractor.setDataSource(info.sourcePath);
                info.sourceExtractor.selectTrack(info.sourceTrackIndex);

                // The decoder configured in start is started here, on the thread that feeds and
                // drains it.
                info.sourceDecoder.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                boolean sawEOS = false;
                boolean sawOutputEOS = false;
                byte[] leftData = null, rightData = null, outData = null, outBuffer = null;
                byte[] reSampleLeft = null, reSampleRight = null;
                ByteBuffer pAVByteBuffer = null;
                ByteBuffer pReSampleBuffer = null;
                int cacheLen = 0;
                // Unlike the target loop there is no targetSkipped check; the mix thread clearing
                // sourceFrameQueue is what frees this thread from a blocked put.
                while (!sawOutputEOS && (info.cancelled == null || !info.cancelled.get())) {
                    //feed input buffer
                    int index = sawEOS ? -1 : info.sourceDecoder.dequeueInputBuffer(100000);
                    if (index >= 0) {
                        ByteBuffer inputBuffer = info.sourceDecoder.getInputBuffer(index);
                        int sampleSize = info.sourceExtractor.readSampleData(inputBuffer, 0);
                        if (sampleSize < 0) {
                            info.sourceDecoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sawEOS = true;
                        }
                        if (!sawEOS) {
                            long sampleTime = info.sourceExtractor.getSampleTime();
                            // Every sample is fed with its own time and flags; the trim window
                            // does not limit decoding, it only changes the volume in the mix
                            // thread.
                            info.sourceDecoder.queueInputBuffer(index, 0, sampleSize, sampleTime, info.sourceExtractor.getSampleFlags());
                        }
                    }
                    //retrieve decoded pcm data
                    int res = info.sourceDecoder.dequeueOutputBuffer(bufferInfo, sawEOS ? 100000 : 0);

                    // Format and buffer status codes fall through to advancing the extractor.
                    if (res != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && res != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                            && res != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        while (res >= 0) {
                            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                                sawOutputEOS = true;
                            //index
                            int outIndex = res;
                            if (bufferInfo.size > 0) {
                                //Decode output data
                                ByteBuffer outputBuffer = info.sourceDecoder.getOutputBuffer(outIndex);
                                outputBuffer.position(bufferInfo.offset);
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                if (outBuffer == null || outBuffer.length != bufferInfo.size)
                                    outBuffer = new byte[bufferInfo.size];
                                outputBuffer.get(outBuffer);
                                outputBuffer.position(bufferInfo.offset);//restore pos


                                byte[] tmpWriteData = null;
                                // Resampled to outputSampleRate with the same buffers and sizing
                                // rules as the target thread.
                                if (info.sourceSampleRate != info.outputSampleRate) {
                                    if (info.sourceResampler == null) {
                                        info.sourceResampler = new AudioResampler();
                                        info.sourceResampler.create(info.sourceSampleRate, info.outputSampleRate, 4096);
                                    }
                                    //resample
                                    if (info.sourceChannels == 1) {//转为双声道
                                        if (pAVByteBuffer == null) {
                                            if (outBuffer.length <= 4096)
                                                pAVByteBuffer = ByteBuffer.allocateDirect(4096).order(ByteOrder.nativeOrder());
                                            else
                                                pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        } else if (outBuffer.length > 4096) {
                                            pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        }
                                        if (pReSampleBuffer == null || pReSampleBuffer.capacity() < pAVByteBuffer.capacity() * 2) {
                                            pReSampleBuffer = ByteBuffer.allocateDirect(pAVByteBuffer.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }
                                        pAVByteBuffer.clear();
                                        pReSampleBuffer.clear();

                                        pAVByteBuffer.put(outBuffer);
                                        int samples = info.sourceResampler.resampleEx(pAVByteBuffer, pReSampleBuffer, outBuffer.length);
                                        if (samples > 0) {
                                            if (reSampleLeft == null || reSampleLeft.length != samples)
                                                reSampleLeft = new byte[samples];
                                            pReSampleBuffer.position(0);
                                            pReSampleBuffer.get(reSampleLeft, 0, samples);
                                            tmpWriteData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(reSampleLeft, reSampleLeft,
                                                    new byte[reSampleLeft.length * 2]);
                                        }
                                    } else if (info.sourceChannels == 2) {//双声道
                                        if (pAVByteBuffer == null) {
                                            if (outBuffer.length <= 4096)
                                                pAVByteBuffer = ByteBuffer.allocateDirect(4096).order(ByteOrder.nativeOrder());
                                            else
                                                pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        } else if (outBuffer.length > 4096) {
                                            pAVByteBuffer = ByteBuffer.allocateDirect(outBuffer.length).order(ByteOrder.nativeOrder());
                                        }
                                        if (pReSampleBuffer == null || pReSampleBuffer.capacity() < pAVByteBuffer.capacity() * 2) {
                                            pReSampleBuffer = ByteBuffer.allocateDirect(pAVByteBuffer.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }

                                        // The left and right halves go through the same resampler
                                        // one after the other.
                                        if (leftData == null || leftData.length != outBuffer.length / 2)
                                            leftData = new byte[outBuffer.length / 2];
                                        leftData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(outBuffer, true, leftData);
                                        pAVByteBuffer.clear();
                                        pReSampleBuffer.clear();
                                        pAVByteBuffer.put(leftData);
                                        int samples = info.sourceResampler.resampleEx(pAVByteBuffer, pReSampleBuffer, leftData.length);
                                        if (samples > 0) {
                                            if (reSampleLeft == null || reSampleLeft.length != samples)
                                                reSampleLeft = new byte[samples];
                                            pReSampleBuffer.position(0);
                                            pReSampleBuffer.get(reSampleLeft, 0, samples);
                                        }

                                        if (rightData == null || rightData.length != outBuffer.length / 2)
                                            rightData = new byte[outBuffer.length / 2];
                                        rightData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(outBuffer, false, rightData);
                                        pAVByteBuffer.clear();
                                        pReSampleBuffer.clear();
                                        pAVByteBuffer.put(rightData);
                                        int rightSamples = info.sourceResampler.resampleEx(pAVByteBuffer, pReSampleBuffer, rightData.length);
                                        if (rightSamples > 0) {
                                            //右声道按左声道的长度取数据
                                            if (reSampleRight == null || reSampleRight.length != samples)
                                                reSampleRight = new byte[samples];
                                            pReSampleBuffer.position(0);
                                            pReSampleBuffer.get(reSampleRight, 0, samples);
                                        }

                                        tmpWriteData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(reSampleLeft, reSampleRight,
                                                new byte[reSampleLeft.length * 2]);
                                    }
                                } else {
                                    if (info.sourceChannels == 1) {//转为双声道
                                        tmpWriteData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(outBuffer, outBuffer, new byte[outBuffer.length * 2]);
                                    } else {
                                        tmpWriteData = outBuffer;
                                    }
                                }

                                // Same framing as the target thread: complete the pending frame,
                                // cut full 4096-byte frames, cache the rest.
                                int div = 4096 - cacheLen;
                                if (tmpWriteData.length >= div) {
                                    if (outData == null) {
                                        outData = new byte[4096];
                                    }
                                    int left = tmpWriteData.length;

                                    System.arraycopy(tmpWriteData, 0, outData, cacheLen, div);
                                    left -= div;
                                    int copyOffset = div;//next copy pos
                                    AudioFrameData tmpAudioData = new AudioFrameData();
                                    tmpAudioData.pcmData = outData;
                                    // Blocks while 16 frames wait unconsumed.
                                    info.sourceFrameQueue.put(tmpAudioData);

                                    if (left >= 4096) {
                                        while (left >= 4096) {
                                            outData = new byte[4096];
                                            System.arraycopy(tmpWriteData, copyOffset, outData, 0, 4096);
                                            copyOffset += 4096;
                                            left -= 4096;
                                            tmpAudioData = new AudioFrameData();
                                            tmpAudioData.pcmData = outData;
                                            info.sourceFrameQueue.put(tmpAudioData);
                                        }
                                        outData = null;
                                    } else {
                                        outData = null;
                                    }

                                    cacheLen = 0;
                                    if (tmpWriteData != null && copyOffset < tmpWriteData.length) {
                                        cacheLen = tmpWriteData.length - copyOffset;
                                        if (outData == null)
                                            outData = new byte[4096];
                                        System.arraycopy(tmpWriteData, copyOffset, outData, 0, cacheLen);
                                    }
                                    tmpWriteData = null;
                                } else {
                                    if (outData == null) {
                                        outData = new byte[4096];
                                    }
                                    System.arraycopy(tmpWriteData, 0, outData, cacheLen, tmpWriteData.length);
                                    cacheLen += tmpWriteData.length;
                                }

                                tmpWriteData = null;
                            }
                            info.sourceDecoder.releaseOutputBuffer(outIndex, false);
                            res = info.sourceDecoder.dequeueOutputBuffer(bufferInfo, 0);
                        }//while end 取出全部解码数据
                    }

                    // Advances only after a sample was queued and input has not ended.
                    if (index >= 0 && !sawEOS) {
                        info.sourceExtractor.advance();
                    }
                }//while end

                // End flag, then the empty frame that tells the mix thread this input is finished.
                info.sourceEof.getAndSet(true);
                AudioFrameData tmpAudioData = new AudioFrameData();
                info.sourceFrameQueue.put(tmpAudioData);
            } catch (Exception e) {
                e.printStackTrace();
                info.sourceEof.getAndSet(true);
                //通知线程结束
                try {
                    AudioFrameData tmpAudioData = new AudioFrameData();
                    info.sourceFrameQueue.put(tmpAudioData);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Takes decoded frames, scales or mixes them, times each output frame from the running byte
     * count and puts it on encodeQueue. It also starts the encoder and the encode thread, and on
     * any exit stops the target decoder loop and empties both input queues.
     */
    public class AudioMixThread extends Thread {
        public MediaInfo info;
        @Override
        public void run() {
            try {
                //start encode state
                info.audioEncoder.start();
                //start encode thread
                info.encodeThread = new AudioEncodeAndMuxThread();
                info.encodeThread.info = info;
                info.encodeThread.start();
                //Encode thread consume frame data and encode them

                long lastMasterClock = 0L;
                // Reused between mixed frames; created only when both inputs deliver data at the
                // same step.
                ArrayList<AudioMixer.AudioTrackData> audioTrackDataList = null;

                // lastMasterClock is the audio time already produced; the loop ends once it passes
                // audioDurationUs, so the output audio stops about that far in even when the
                // second file is longer.
                while (lastMasterClock <= info.audioDurationUs && (info.cancelled == null || !info.cancelled.get())) {
                    //obtain
                    AudioFrameData sourceFrameData = null;
                    AudioFrameData targetFrameData = null;
                    // take() blocks until the decode thread queues a frame. A queue is taken from
                    // while its producer runs or still holds frames, so the frames decoded before
                    // the EOF flag are all mixed. The producer's final empty frame ends the input.
                    if (info.sourceTrackIndex >= 0 && (!info.sourceEof.get() || !info.sourceFrameQueue.isEmpty())) {
                        sourceFrameData = info.sourceFrameQueue.take();
                    }
                    if (info.targetTrackIndex >= 0 && (!info.targetEof.get() || !info.targetFrameQueue.isEmpty())) {
                        // Before the master clock reaches trimStartUs, mixed audio is not wanted,
                        // so no target frame is taken. The target decode thread waits in put() on
                        // its full queue until mixing starts.
                        if (lastMasterClock >= info.trimStartUs) {
                            targetFrameData = info.targetFrameQueue.take();
                        }
                    }
                    //mix
                    byte[] leftData = null;
                    byte[] rightData = null;
                    // The end frames carry null pcmData, so an ended input gives null here; when
                    // neither input gives data, mixing stops just below.
                    if (sourceFrameData != null) leftData = sourceFrameData.pcmData;
                    if (targetFrameData != null) rightData = targetFrameData.pcmData;
                    //end
                    if ((leftData == null && rightData == null))
                        break;

                    // Only the source gave data, because the second file is absent, has ended, or
                    // is held back before trimStartUs. With window 2,000,000–5,000,000 and
                    // sourceVolume 0.5, a frame at 1,000,000 keeps its level and one at 3,000,000
                    // is halved.
                    if (leftData != null && rightData == null) {
                        //only source
                        //update volume
                        if (info.sourceVolume != 1.0f
                                && lastMasterClock >= info.trimStartUs && lastMasterClock <= info.trimEndUs)
                            leftData = AudioUtil.setPCMVolume(leftData, info.sourceVolume);
                        AudioFrameData audioOutData = new AudioFrameData();
                        audioOutData.pcmData = leftData;
                        audioOutData.bufferInfo = new MediaCodec.BufferInfo();
                        audioOutData.bufferInfo.size = leftData.length;
                        audioOutData.bufferInfo.presentationTimeUs = info.audioPtsUs;
                        audioOutData.bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        info.encodeQueue.put(audioOutData);

                        // Time span of the frame from its byte count; 4096 bytes at 176,400
                        // bytes/s adds about 23,219 µs to audioPtsUs.
                        long timeUs = (long) ((float) leftData.length / (float) info.bytesPerSecond * 1000000.0f);
                        info.audioPtsUs += timeUs;
                    } else if (leftData == null && rightData != null) {
                        //only target
                        if (info.targetVolume != 1.0f)
                            rightData = AudioUtil.setPCMVolume(rightData, info.targetVolume);
                        // The second file's frame, scaled by targetVolume wherever it falls, goes
                        // on alone with the current clock as its time.
                        AudioFrameData audioOutData = new AudioFrameData();
                        audioOutData.pcmData = rightData;
                        audioOutData.bufferInfo = new MediaCodec.BufferInfo();
                        audioOutData.bufferInfo.size = rightData.length;
                        audioOutData.bufferInfo.presentationTimeUs = info.audioPtsUs;
                        audioOutData.bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        info.encodeQueue.put(audioOutData);

                        long timeUs = (long) ((float) rightData.length / (float) info.bytesPerSecond * 1000000.0f);
                        info.audioPtsUs += timeUs;
                    } else {
                        //pcm mixed
                        if (audioTrackDataList == null)
                            audioTrackDataList = new ArrayList<AudioMixer.AudioTrackData>();
                        else
                            audioTrackDataList.clear();
                        // Both inputs gave a frame, so both are combined by AudioUtil.mixAudios.
                        AudioMixer.AudioTrackData leftTrackData = new AudioMixer.AudioTrackData();
                        leftTrackData.audioBytes = leftData;
                        // Outside the trim window volumeScaleRatio is not set and keeps
                        // AudioTrackData's default.
                        if (lastMasterClock >= info.trimStartUs && lastMasterClock <= info.trimEndUs)
                            leftTrackData.volumeScaleRatio = info.sourceVolume;//当前主时钟在剪切时间段内才控制原音音量
                        audioTrackDataList.add(leftTrackData);
                        AudioMixer.AudioTrackData rightTrackData = new AudioMixer.AudioTrackData();
                        rightTrackData.audioBytes = rightData;
                        rightTrackData.volumeScaleRatio = info.targetVolume;
                        audioTrackDataList.add(rightTrackData);
                        // The mixed frame's length, not the input lengths, advances the clock
                        // below.
                        byte[] outBytes = AudioUtil.mixAudios(audioTrackDataList);
                        AudioFrameData audioOutData = new AudioFrameData();
                        audioOutData.pcmData = outBytes;
                        audioOutData.bufferInfo = new MediaCodec.BufferInfo();
                        audioOutData.bufferInfo.size = outBytes.length;
                        audioOutData.bufferInfo.presentationTimeUs = info.audioPtsUs;
                        audioOutData.bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        info.encodeQueue.put(audioOutData);

                        long timeUs = (long) ((float) outBytes.length / (float) info.bytesPerSecond * 1000000.0f);
                        info.audioPtsUs += timeUs;
                    }

                    // The clock moves by the bytes just queued, so the next loop test and
                    // trim-window checks use the updated time.
                    lastMasterClock = info.audioPtsUs;
                }

                // An empty frame ends the encoder's input after mixing stops normally or by
                // cancellation.
                AudioFrameData tmpAudioData = new AudioFrameData();
                info.encodeQueue.put(tmpAudioData);
            } catch (Exception e) {
                e.printStackTrace();
                // Failing the job sets cancelled and finished, which stops the other loops.
                markFailed(VideoBuiltInAudioChanger.this, info, e);
                try {
                    AudioFrameData tmpAudioData = new AudioFrameData();
                    info.encodeQueue.put(tmpAudioData);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Without an encode thread, nothing else would end the job.
                if (info.encodeThread == null) {
                    finishAudioPath(VideoBuiltInAudioChanger.this, info);
                }
            } finally {
                // Setting targetSkipped stops the target decode loop, and clearing both queues
                // lets a decode thread that is blocked in put() on a full queue of 16 continue and
                // reach its own end.
                info.targetSkipped.getAndSet(true);
                info.sourceFrameQueue.clear();
                info.targetFrameQueue.clear();
            }
        }
    }
    /**
     * Feeds mixed PCM frames to the AAC encoder and writes its output to the muxer; on the first
     * output format it adds the tracks, starts the muxer and launches the video copy thread. It
     * reports progress and ends through finishAudioPath in its finally block.
     */
    public class AudioEncodeAndMuxThread extends Thread {
        public MediaInfo info;
        @Override
        public void run() {
            try {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                AudioFrameData audioData = null;
                // inputPending keeps the current frame when no encoder input slot was free;
                // endQueued records that end of stream has been given to the encoder.
                boolean inputPending = false;
                boolean endQueued = false;
                //consume audio data
                while (info.cancelled == null || !info.cancelled.get()) {
                    // A frame that found no free input buffer is kept and tried again. Once end of
                    // stream is queued, no more frames are taken and only output is drained.
                    if (!inputPending && !endQueued)
                        audioData = info.encodeQueue.take();
                    // The mixer's end marker has no bufferInfo or pcmData. It is passed on as an
                    // empty end-of-stream input, so the encoder outputs its last frames.
                    if (audioData == null || audioData.bufferInfo == null || audioData.pcmData == null) {
                        audioData = new AudioFrameData();
                        audioData.pcmData = new byte[0];
                        audioData.bufferInfo = new MediaCodec.BufferInfo();
                        audioData.bufferInfo.presentationTimeUs = info.audioPtsUs;
                        audioData.bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                    }
                    //encoder
                    int index = endQueued ? -1 : info.audioEncoder.dequeueInputBuffer(100000);
                    // No input slot is requested after end of stream; otherwise up to 100 ms is
                    // waited, and a negative index leaves the frame pending for the next pass.
                    inputPending = !endQueued && index < 0;//忙
                    if (index >= 0) {
                        ByteBuffer inputBuffer = info.audioEncoder.getInputBuffer(index);
                        // The slot is cleared, limited to the frame length and filled; the size
                        // given to the encoder comes from bufferInfo, which the mix thread set to
                        // that same length.
                        inputBuffer.clear();
                        inputBuffer.limit(audioData.pcmData.length);
                        inputBuffer.put(audioData.pcmData);
                        info.audioEncoder.queueInputBuffer(index,
                                0, audioData.bufferInfo.size,
                                audioData.bufferInfo.presentationTimeUs, audioData.bufferInfo.flags);
                        endQueued = (audioData.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    }
                    //retrieve output data
                    int res = info.audioEncoder.dequeueOutputBuffer(bufferInfo, endQueued ? 100000 : 0);
                    // Reported before the first encoded buffer; the audio and video tracks are
                    // added, the muxer starts, and only then does the video thread begin writing.
                    // Output is waited for up to 100 ms once end of stream was queued.
                    if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        info.audioOutputFormat = info.audioEncoder.getOutputFormat();
                        if (info.audioOutputFormat == null) {
                            markFailed(VideoBuiltInAudioChanger.this, info, new RuntimeException("audio output format exception"));
                            // return still passes through finally, so finishAudioPath ends the
                            // job.
                            return;
                        }
                        info.audioOutTrackIndex = info.muxer.addTrack(info.audioOutputFormat);
                        if (info.videoTrackIndex >= 0) {
                            info.videoMuxTrackIndex = info.muxer.addTrack(info.videoFormat);
                            info.muxer.setOrientationHint(info.rotationDegrees);
                        }
                        info.muxer.start();
                        if (info.videoTrackIndex >= 0) {
                            info.videoThread = new VideoExtractAndMuxThread();
                            info.videoThread.info = info;
                            info.videoThread.start();
                        }
                    } else if (res != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED && res != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Drains every encoded buffer that is ready now.
                        while (res >= 0) {
                            ByteBuffer outputBuffer = info.audioEncoder.getOutputBuffer(res);

                            info.muxLock.lock();
                            try {
                                // The lock keeps this write from overlapping the video thread's
                                // writes.
                                info.muxer.writeSampleData(info.audioOutTrackIndex, outputBuffer, bufferInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failed write fails the job, through the catch below.
                                throw e;
                            } finally {
                                info.muxLock.unlock();
                            }

                            if (info.listener != null) {
                                // Progress uses the time of the last frame given to the encoder,
                                // not of this output. At 3,000,000 of 10,000,000 it is 0.3; with
                                // video at 0.5 the percent is (0.3 + 0.5) / 2 × 100 = 40.
                                float progress = (float) audioData.bufferInfo.presentationTimeUs / (float) info.audioDurationUs;
                                if (info.audioProgress < progress)
                                    info.audioProgress = progress;
                                int tmpProgress = (int) (
                                        ((info.videoTrackIndex >= 0 ? (info.audioProgress + info.videoProgress) / 2 : info.audioProgress)
                                                * 100.0f)
                                );
                                // Only a percent higher than any reported before is sent; a
                                // listener exception is printed and ignored.
                                if (tmpProgress > info.lastProgressPercent.get()) {
                                    info.lastProgressPercent.getAndSet(tmpProgress);
                                    try {
                                        info.listener.onProgress(info.sourcePath, info.outputPath, tmpProgress);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            info.audioEncoder.releaseOutputBuffer(res, false);
                            res = info.audioEncoder.dequeueOutputBuffer(bufferInfo, 0);
                        }//while end
                    }

                    // bufferInfo holds the flags of the last dequeued output, so the loop ends
                    // once the encoder emits end of stream.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }//while end
                // Reached after the encoder's end of stream or a cancellation.
                info.finished.getAndSet(true);
            } catch (Exception e) {
                e.printStackTrace();
                markFailed(VideoBuiltInAudioChanger.this, info, e);
            }
            finally {
                // Emptying the queue frees a mix thread blocked in put; finishAudioPath then
                // releases everything if the video is done or absent.
                info.encodeQueue.clear();
                finishAudioPath(VideoBuiltInAudioChanger.this, info);
            }
        }
    }


    //视频直接解复用、复用
    public class VideoExtractAndMuxThread extends Thread {
        /**
         * Copies the source's video samples into the muxer with their original times and flags,
         * without decoding or trimming, and reports progress. It ends through finishVideoPath
         * after completion, cancellation or failure.
         */
        public MediaInfo info;
        @Override
        public void run() {
            try {
                info.videoExtractor = new MediaExtractor();
                info.videoExtractor.setDataSource(info.sourcePath);
                info.videoExtractor.selectTrack(info.videoTrackIndex);
                //4M
                ByteBuffer inputBuffer = ByteBuffer.allocateDirect(1024 * 1024 * 4).order(ByteOrder.nativeOrder());
                // Each pass reads one sample into the same direct buffer, writes it and advances.
                while (true) {
                    // Cancellation is checked before each sample.
                    if (info.cancelled != null && info.cancelled.get())
                        break;
                    // A negative size means the track has no more samples.
                    int sampleSize = info.videoExtractor.readSampleData(inputBuffer, 0);
                    if (sampleSize < 0) {
                        break;
                    } else {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.presentationTimeUs = info.videoExtractor.getSampleTime();
                        bufferInfo.offset = 0;
                        bufferInfo.size = sampleSize;
                        bufferInfo.flags = info.videoExtractor.getSampleFlags();

                        info.muxLock.lock();
                        try {
                            // Written under muxLock because the encode thread writes audio into
                            // the same muxer.
                            info.muxer.writeSampleData(info.videoMuxTrackIndex, inputBuffer, bufferInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        } finally {
                            info.muxLock.unlock();
                        }

                        if (info.listener != null) {
                            // Video progress is the sample time over videoDurationUs; when audio
                            // exists it is averaged with audioProgress as in the encode thread.
                            float progress = (float) bufferInfo.presentationTimeUs / (float) info.videoDurationUs;
                            if (info.videoProgress < progress)
                                info.videoProgress = progress;
                            int tmpProgress = (int) (
                                    ((info.audioOutTrackIndex >= 0 ? (info.audioProgress + info.videoProgress) / 2 : info.videoProgress)
                                            * 100.0f)
                            );
                            if (tmpProgress > info.lastProgressPercent.get()) {
                                info.lastProgressPercent.getAndSet(tmpProgress);
                                try {
                                    info.listener.onProgress(info.sourcePath, info.outputPath, tmpProgress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        info.videoExtractor.advance();
                    }
                }//while end
            } catch (Exception e) {
                // A read or write failure cancels the whole job and marks video done, so the
                // output is deleted and onInterrupt is called.
                e.printStackTrace();
                if (info != null) {
                    if (info.cancelled != null) info.cancelled.getAndSet(true);
                    else info.cancelled = new AtomicBoolean(true);
                    info.muxDone.getAndSet(true);
                }
            }
            finally {
                // Runs on every exit from the copy loop.
                finishVideoPath(VideoBuiltInAudioChanger.this, info);
            }
        }
    }

    /**
     * Fails a job: sets the shared cancel flag, creating one when the caller gave null, and sets
     * finished so finishVideoPath does not wait for audio.
     */
    public static void markFailed(VideoBuiltInAudioChanger videoBuiltInAudioChanger, MediaInfo pInfo, Exception e) {
        if (pInfo == null) return;
        if (pInfo.cancelled != null) pInfo.cancelled.getAndSet(true);
        else pInfo.cancelled = new AtomicBoolean(true);
        pInfo.finished.getAndSet(true);
    }


    /**
     * Called when the audio path ends. It sets finished and, when video is already done or no
     * video track was added, releases all resources and then calls onInterrupt after deleting the
     * output if cancelled, else onFinish with the elapsed milliseconds.
     */
    public static void finishAudioPath(VideoBuiltInAudioChanger videoBuiltInAudioChanger, MediaInfo pInfo) {
        if (pInfo == null) return;
        pInfo.finished.getAndSet(true);
        // When the encoder finishes while video is still being copied, muxDone is false and
        // nothing more happens here; the video thread ends the job later.
        if (pInfo.muxDone.get() || pInfo.videoMuxTrackIndex < 0)//or no video track
        {
            videoBuiltInAudioChanger.releaseResources(pInfo);
            if (pInfo.listener != null) {
                if (pInfo.cancelled != null && pInfo.cancelled.get()) {
                    File file = new File(pInfo.outputPath);
                    file.delete();
                    pInfo.listener.onInterrupt(pInfo.sourcePath, pInfo.outputPath);
                } else
                    pInfo.listener.onFinish(pInfo.sourcePath, pInfo.outputPath, System.currentTimeMillis() - pInfo.startTimeMs);
            }
        }
    }
    /**
     * Counterpart of finishAudioPath for the video copy thread: it sets muxDone and ends the job
     * if audio is finished or no audio track exists, as in a video-only remux.
     */
    public static void finishVideoPath(VideoBuiltInAudioChanger videoBuiltInAudioChanger, MediaInfo pInfo) {
        if (pInfo == null) return;
        pInfo.muxDone.getAndSet(true);
        if (pInfo.finished.get() || pInfo.audioOutTrackIndex < 0)//or no audio track
        {
            videoBuiltInAudioChanger.releaseResources(pInfo);
            if (pInfo.listener != null) {
                if (pInfo.cancelled != null && pInfo.cancelled.get()) {
                    File file = new File(pInfo.outputPath);
                    file.delete();
                    pInfo.listener.onInterrupt(pInfo.sourcePath, pInfo.outputPath);
                } else
                    pInfo.listener.onFinish(pInfo.sourcePath, pInfo.outputPath, System.currentTimeMillis() - pInfo.startTimeMs);
            }
        }
    }
    /**
     * Releases the source extractor and decoder, the video extractor, the encoder and the muxer,
     * each in its own try so one failure does not skip the rest. The encoder and muxer are stopped
     * before release; MediaMuxer.stop finishes writing the output file.
     */
    public final void releaseResources(MediaInfo pInfo) {
        if (pInfo == null) return;

        if(pInfo.sourceExtractor != null) {
            try {
                pInfo.sourceExtractor.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (pInfo.sourceDecoder != null) {
            try {
                pInfo.sourceDecoder.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (pInfo.videoExtractor != null) {
            try {
                pInfo.videoExtractor.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (pInfo.audioEncoder != null) {
            try {
                pInfo.audioEncoder.stop();
                pInfo.audioEncoder.release();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (pInfo.muxer != null) {
            try {
                pInfo.muxer.stop();
                pInfo.muxer.release();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
