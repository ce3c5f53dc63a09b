/*
 * Reverses a time range of a media file into a new MP4, with an optional speed change. start()
 * probes the tracks, checks and resolves the clip range, configures an AAC encoder, the matching
 * audio decoder and an H.264 encoder fed through a render surface, then launches one extract
 * thread per kept track. On the audio side, decoded PCM buffers are cached as files, replayed
 * newest-first, reversed sample by sample, optionally speed-changed, and encoded, passing between
 * threads through two bounded queues. On the video side, frames are cached as bitmaps and drawn
 * back in reverse order onto the encoder's input surface. Both encode threads write into one
 * shared muxer, started only after both tracks are added, and the shared MediaInfo's released flag
 * lets a single thread release everything and call the listener.
 */
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Range;

import com.vellatro.mediaeditbase.AudioTransformer;
import com.vellatro.mediaeditbase.MISOSurface;
import com.vellatro.mediaeditbase.TextureRender;
import com.vellatro.mediaeditbase.util.BitmapUtil;
import com.selnelor.mediaedit.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * func:视频音频内容倒序工具类
 */

public class VideoReverseConverter {

    /**
     * Marks the video side as failed: raises the cancel flag so every loop that polls it stops,
     * sets videoFinished, and counts down videoTrackAddedLatch so an audio encode thread blocked
     * in await() on that latch can continue. Counting down a latch that is already at zero has no
     * effect, so repeated calls are harmless.
     */
    public static void onVideoError(VideoReverseConverter converter, MediaInfo info, Exception exception){
        if(info != null){
            if(info.cancelFlag != null) {
                info.cancelFlag.getAndSet(true);
            }else{
                // A caller that passed no flag gets a fresh one stored on info. Every thread reads
                // info.cancelFlag each time it checks, so the new flag is still seen everywhere.
                info.cancelFlag = new AtomicBoolean(true);
            }
            info.videoFinished.getAndSet(true);
            info.videoTrackAddedLatch.countDown();
        }
    }

    /**
     * Audio counterpart of onVideoError: it raises the same cancel flag, sets audioFinished, and
     * counts down audioTrackAddedLatch, which unblocks a video encode thread waiting for the audio
     * track to be added.
     */
    public static void onAudioError(VideoReverseConverter converter, MediaInfo info, Exception exception){
        if(info != null){
            if(info.cancelFlag != null) {
                info.cancelFlag.getAndSet(true);
            }else{
                info.cancelFlag = new AtomicBoolean(true);
            }
            info.audioFinished.getAndSet(true);
            info.audioTrackAddedLatch.countDown();
        }
    }

    /**
     * Called from the audio encode thread's finally block. It always marks the audio side
     * finished, then goes on only once the video side, if any, is finished too. released.getAndSet lets
     * exactly one caller release the codecs and notify the listener, whichever thread arrives
     * last. A raised cancel flag turns the ending into onInterrupt and deletes the partial output
     * file.
     */
    public static void tryFinishVideo(VideoReverseConverter converter, MediaInfo info){
        if(info == null){
            return;
        }
        info.audioFinished.getAndSet(true);
        info.audioTrackAddedLatch.countDown();
        // Returns while a video track exists and its side is still running. The video encode
        // thread later calls tryFinishAudio, which then sees audioFinished set and does the
        // release. Example: audio ends first, so this returns here; video ends later and finishes
        // the job.
        if(info.videoTrackIndex >= 0 && !info.videoFinished.get()){
            return;
        }
        // getAndSet returns the previous value, so only the first thread to get this far goes on.
        // Both finishing paths share this flag, which prevents a double release and a second
        // listener callback.
        if(info.released.getAndSet(true)){
            return;
        }
        converter.releaseCodecs(info);
        // On cancel, the partly written output is removed before the listener hears of it, so
        // onInterrupt is never followed by a leftover file from this run.
        if(info.cancelFlag != null && info.cancelFlag.get()){
            //remove file
            new File(info.outputPath).delete();
        }
        if(info.listener != null){
            if(info.cancelFlag != null && info.cancelFlag.get()){
                info.listener.onInterrupt(info.sourcePath, info.outputPath);
            }else{
                info.listener.onFinish(info.sourcePath, info.outputPath, System.currentTimeMillis() - info.startTimestampMs);
            }
        }
    }

    /**
     * Video-side finishing step, called from the video encode thread's finally block, or from the
     * extract thread when no encode thread was created. It marks video finished, then goes on only
     * once the audio side is finished or never started. Like tryFinishVideo, one caller in total
     * releases the codecs and notifies the listener.
     */
    public static void tryFinishAudio(VideoReverseConverter converter, MediaInfo info){
        if(info == null){
            return;
        }
        info.videoFinished.getAndSet(true);
        info.videoTrackAddedLatch.countDown();
        // The audio side counts as pending only after its extract thread has set audioStarted. A
        // conversion without audio, or one whose audio thread has not yet begun, does not hold up
        // the release.
        if(info.audioStarted.get() && !info.audioFinished.get()){
            return;
        }
        if(info.released.getAndSet(true)){
            return;
        }
        converter.releaseCodecs(info);
        if(info.cancelFlag != null && info.cancelFlag.get()){
            //remove file
            new File(info.outputPath).delete();
        }
        if(info.listener != null){
            if(info.cancelFlag != null && info.cancelFlag.get()){
                info.listener.onInterrupt(info.sourcePath, info.outputPath);
            }else{
                info.listener.onFinish(info.sourcePath, info.outputPath, System.currentTimeMillis() - info.startTimestampMs);
            }
        }
    }

    /**
     * Tears down one conversion's resources. Each resource has its own try block, so a failing
     * stop or release does not skip the rest. A field is nulled only after a successful release,
     * and a second call passes over anything already released. The muxer is handled last, after
     * both encoders have been stopped.
     */
    public final void releaseCodecs(MediaInfo info){
        if(info == null){
            return;
        }
        if(info.videoEncoder != null) {
            try{
                info.videoEncoder.stop();
                info.videoEncoder.release();
                info.videoEncoder = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(info.renderSurface != null){
            try{
                info.renderSurface.release();
                info.renderSurface = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(info.audioExtractor != null){
            try{
                info.audioExtractor.release();
                info.audioExtractor = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(info.audioExtractor != null){
            try{
                info.audioExtractor.release();
                info.audioExtractor = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The queue is cleared before the empty end marker is added. Each queue holds at most 64
        // entries, and put() on a full queue would block this releasing thread. The marker wakes a
        // reverse or encode thread that is blocked in take().
        if(info.rawAudioQueue != null){
            try{
                info.rawAudioQueue.clear();
                info.rawAudioQueue.put(new AudioFrameData());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(info.pcmAudioQueue != null){
            try{
                info.pcmAudioQueue.clear();
                info.pcmAudioQueue.put(new AudioFrameData());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(info.audioDecoder != null) {
            try{
                info.audioDecoder.stop();
                info.audioDecoder.release();
                info.audioDecoder = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(info.audioEncoder != null) {
            try {
                info.audioEncoder.stop();
                info.audioEncoder.release();
                info.audioEncoder = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // MediaMuxer.stop() throws when the muxer was never started, for example when no output
        // format ever arrived. The exception is caught and printed here.
        if(info.muxer != null) {
            try {
                info.muxer.stop();
                info.muxer.release();
                info.muxer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start reverse converting
     * @param sourceAudioFile source media file
     * @param destAudioFile output file
     * @param startTimeUs clip start time, negative means 0
     * @param endTimeUs clip end time, negative means the end of the source
     * @param keepAudio whether to keep the audio track of the source
     * @param speed play speed
     * @param quality output quality
     * @param cancelFlag cancel flag
     * @param listener state listener
     * @return true if the converting threads have been started
     */
    public boolean start(String sourceAudioFile, String destAudioFile, long startTimeUs, long endTimeUs, boolean keepAudio,
                         float speed, EComposeQualityType quality, AtomicBoolean cancelFlag, OnComposerStateListener listener){
        //check params
        if(sourceAudioFile == null || destAudioFile == null || speed <= 0 || listener == null){
            // These rejections happen before anything is allocated, so returning false here leaves
            // nothing to release or delete.
            return false;
        }
        // The comparison is on the path strings only.
        if(sourceAudioFile.equals(destAudioFile)){
            return false;
        }
        // A negative start time means the clip starts at the beginning of the source.
        if(startTimeUs < 0){
            startTimeUs = 0;
        }
        // When an end time is given, the clip must span at least 0.5 s. Example: start 1,000,000
        // µs with end 1,200,000 µs fails, because 1,200,000 < 1,500,000. A negative end skips this
        // check until the end is resolved from the source duration below.
        if(endTimeUs >= 0 && endTimeUs < startTimeUs + 500000) {
            return false;
        }

        File sourceFile = new File(sourceAudioFile);
        if(!sourceFile.exists() || !sourceFile.isFile()){
            return false;
        }

        //init info
        MediaInfo info = new MediaInfo();
        // The wall-clock start time taken here becomes the costTimeMs passed to onFinish, measured
        // from this moment.
        info.startTimestampMs = System.currentTimeMillis();

        info.sourcePath = sourceAudioFile;
        info.outputPath = destAudioFile;

        info.startTimeUs = startTimeUs;
        info.endTimeUs = endTimeUs;
        info.keepAudio = keepAudio;
        info.speed = speed;

        info.quality = quality;
        info.cancelFlag = cancelFlag;

        info.listener = listener;
        // A null quality falls back to Normal, which caps the longer side at 1280 and uses the
        // middle bitrate divisor further down.
        if(info.quality == null){
            info.quality = EComposeQualityType.EQualityNormal;
        }

        //get and check available
        MediaExtractor tempExtractor = null;
        try {
            //init media extractor and get track infos
            tempExtractor = new MediaExtractor();
            tempExtractor.setDataSource(info.sourcePath);
            int extractTrackCount = tempExtractor.getTrackCount();
            if(extractTrackCount <= 0){
                return false;
            }

            // Each matching track overwrites the earlier one, so with several audio or video
            // tracks the last one of each kind is chosen. sourceDurationUs ends up as the longest
            // duration among the chosen kinds.
            for(int i = 0; i < extractTrackCount; i++){
                MediaFormat trackFormat = tempExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                // When keepAudio is false, an audio track falls through to the video test, which
                // fails, so audio is never selected.
                if (info.keepAudio && mime.startsWith("audio/")) {//if audio track
                    //选择中音轨
                    info.audioTrackIndex = i;
                    info.audioSourceFormat = trackFormat;

                    //get audio duration
                    if (trackFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        info.audioDurationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
                        if(info.sourceDurationUs < info.audioDurationUs){
                            info.sourceDurationUs = info.audioDurationUs;
                        }
                    }

                    //get audio pcm encoding
                    if (trackFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        info.sourcePcmEncoding = trackFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                    }

                    //get audio channel count
                    if (trackFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        info.sourceChannelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }

                    //get audio sample rate
                    if (trackFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        info.sourceSampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }

                    //get audio bitrate
                    if (trackFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
                        info.sourceBitrate = trackFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    }

                }else if(mime.startsWith("video/")){
                    info.videoTrackIndex = i;
                    info.videoSourceFormat = trackFormat;

                    if(trackFormat.containsKey(MediaFormat.KEY_DURATION)){
                        info.videoDurationUs = trackFormat.getLong(MediaFormat.KEY_DURATION);
                        if(info.sourceDurationUs < info.videoDurationUs){
                            info.sourceDurationUs = info.videoDurationUs;
                        }
                    }
                    if(trackFormat.containsKey(MediaFormat.KEY_WIDTH)){
                        info.sourceWidth = trackFormat.getInteger(MediaFormat.KEY_WIDTH);
                    }
                    if(trackFormat.containsKey(MediaFormat.KEY_HEIGHT)){
                        info.sourceHeight = trackFormat.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                    if(trackFormat.containsKey(MediaFormat.KEY_ROTATION)){
                        info.rotation = trackFormat.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    if(trackFormat.containsKey(MediaFormat.KEY_FRAME_RATE)){
                        info.frameRate = trackFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    if(trackFormat.containsKey(MediaFormat.KEY_BIT_RATE)){
                        info.sourceVideoBitrate = trackFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                    }
                    if(trackFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)){
                        info.sourceIFrameInterval = trackFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(tempExtractor != null){
                try {
                    tempExtractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // At least one usable track is required. A file whose only tracks are audio, started with
        // keepAudio false, stops here.
        if(info.audioTrackIndex < 0 && info.videoTrackIndex < 0){
            return false;
        }

        // A start beyond the longest track is rejected. A start exactly equal to the duration
        // passes here but then fails the 0.5 s length check below.
        if(info.startTimeUs > info.sourceDurationUs){
            return false;
        }
        // A negative end or an end past the source is clamped to the source duration. Example:
        // with a 10 s source and end -1, endTimeUs becomes 10,000,000.
        if(info.endTimeUs < 0 || info.endTimeUs > info.sourceDurationUs){
            info.endTimeUs = info.sourceDurationUs;
        }
        // The 0.5 s minimum is checked again now that the end is known. Example: start 9,800,000
        // on a 10 s source leaves 200,000 µs and is rejected.
        if(info.endTimeUs - info.startTimeUs < 500000){
            return false;
        }

        //init muxer
        try {
            // A destination with no parent directory throws here. The catch below swallows that,
            // the muxer stays null, and start returns false.
            File outfile = new File(destAudioFile);
            if(!outfile.getParentFile().exists() || !outfile.getParentFile().isDirectory()) {
                boolean mkdir = outfile.getParentFile().mkdirs();// make cache directory
                if(!mkdir){
                    return false;
                }
            }

            info.muxer = new MediaMuxer(info.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // No rotation hint is written. Instead, the output width and height are swapped
            // further down for sources rotated by 90 or 270 degrees.
            info.muxer.setOrientationHint(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(info.muxer == null){
            return false;
        }

        // A track without its own duration key is assumed to last as long as the source.
        if(info.audioTrackIndex >= 0 && info.audioDurationUs <= 0){//audio
            info.audioDurationUs = info.sourceDurationUs;
        }
        if(info.videoTrackIndex >= 0 && info.videoDurationUs <= 0){//video
            info.videoDurationUs = info.sourceDurationUs;
        }

        //get audio parameters
        info.clipDurationUs = info.endTimeUs - info.startTimeUs;
        // The audio output duration becomes the part of the clip that lies inside the audio track.
        // Example: audio 8 s with clip 5–10 s gives a real end of 8 s and 3,000,000 µs of output.
        // An audio track that starts after its own end is dropped entirely.
        info.audioOutputDurationUs = info.audioDurationUs;

        if(info.audioOutputDurationUs <= 0){
            info.audioOutputDurationUs = info.clipDurationUs;
        }else {
            if (info.startTimeUs >= info.audioOutputDurationUs) {//audio start time >= audio duration, drop the audio track
                info.audioSourceFormat = null;
                info.audioTrackIndex = -1;
            } else {
                long realEndTimeUs = 0;
                //get real end time
                if (info.endTimeUs > info.audioOutputDurationUs) {
                    realEndTimeUs = info.audioOutputDurationUs;
                } else {
                    realEndTimeUs = info.endTimeUs;
                }
                info.audioOutputDurationUs = realEndTimeUs - info.startTimeUs;
            }
        }

        //init mediaCodec encoder and decoder for audio
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);

        // The same 64 KiB value serves as the encoder's maximum input size. The decode thread also
        // starts with a buffer of this size.
        int sampleBufferSize = 65536;
        if(info.audioSourceFormat != null){
            // A missing decoder for the source audio format drops the audio track, and conversion
            // continues with video only.
            String decoderName = mediaCodecList.findDecoderForFormat(info.audioSourceFormat);
            if(decoderName != null) {
                try {
                    // The decoder is configured with the source track format and no output
                    // surface, so it produces PCM in ByteBuffers.
                    info.audioDecoder = MediaCodec.createByCodecName(decoderName);//create decode codec
                    info.audioDecoder.configure(info.audioSourceFormat, null, null, 0);

                    // Audio is always re-encoded as AAC. The settings below are fitted to what
                    // this encoder reports it can handle.
                    info.audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");//create encode codec
                    MediaCodecInfo codeInfo = info.audioEncoder.getCodecInfo();
                    if (codeInfo != null) {
                        MediaCodecInfo.AudioCapabilities audioCapabilities = codeInfo.getCapabilitiesForType("audio/mp4a-latm").getAudioCapabilities();

                        //target pcm encoding, default is AudioFormat.ENCODING_PCM_16BIT
                        if(info.sourcePcmEncoding != 0){
                            info.pcmEncoding = info.sourcePcmEncoding;
                        }else{
                            info.pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                        }

                        //target audio channel count
                        info.channelCount = info.sourceChannelCount;
                        // The channel count is clamped to the range from 1 to the encoder's
                        // maximum input channel count.
                        if (info.channelCount < 1) {
                            info.channelCount = 1;
                        }
                        if(info.channelCount > audioCapabilities.getMaxInputChannelCount()){
                            info.channelCount = audioCapabilities.getMaxInputChannelCount();
                        }

                        //target sample rate,default is 44100
                        info.sampleRate = info.sourceSampleRate;
                        // A missing sample rate defaults to 44100. It is then clamped between the
                        // lower bound of the first supported range and the upper bound of the last
                        // one.
                        if (info.sampleRate <= 0) {
                            info.sampleRate = 44100;
                        }

                        Range<Integer>[] ranges = audioCapabilities.getSupportedSampleRateRanges();
                        if(ranges != null && ranges.length > 0){
                            int minSampleRate = ranges[0].getLower();
                            int maxSampleRate = ranges[ranges.length - 1].getUpper();
                            if(info.sampleRate < minSampleRate){
                                info.sampleRate = minSampleRate;
                            }else if(info.sampleRate > maxSampleRate){
                                info.sampleRate = maxSampleRate;
                            }
                        }

                        //target bitrate, default is 96kbps
                        info.audioBitrate = info.sourceBitrate;
                        // A missing source bitrate defaults to 96 kbps and is then clamped into
                        // the encoder's bitrate range when one is reported.
                        if (info.audioBitrate <= 0) {
                            info.audioBitrate = 96000;
                        }
                        Range<Integer> bitrateRange = audioCapabilities.getBitrateRange();
                        if (bitrateRange != null) {
                            int lower = bitrateRange.getLower();
                            int upper = bitrateRange.getUpper();
                            if (info.audioBitrate < lower) {
                                info.audioBitrate = lower;
                            } else if (info.audioBitrate > upper) {
                                info.audioBitrate = upper;
                            }
                        }

                        MediaFormat encodeFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", info.sampleRate, info.channelCount);
                        // The encoded audio is shorter at higher speed. Example: 3,000,000 µs at
                        // speed 2 gives 1,500,000. At speed 8 it gives 375,000, which is raised to
                        // the 0.5 s minimum.
                        long encodeDuration = info.audioOutputDurationUs;
                        if(info.speed != 1f){
                            encodeDuration = ((long) (encodeDuration / info.speed));
                            if(encodeDuration < 500000){// 编码音轨的长度小于0.5秒，直接给他0.5秒
                                encodeDuration = 500000;
                            }
                        }
                        encodeFormat.setLong(MediaFormat.KEY_DURATION, encodeDuration);
                        encodeFormat.setInteger(MediaFormat.KEY_PCM_ENCODING, info.pcmEncoding);
                        encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, info.audioBitrate);
                        encodeFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                        encodeFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, sampleBufferSize);

                        info.audioEncoder.configure(encodeFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                        // PCM bytes per second come from the source rate and channel count, not
                        // the clamped target values. Example: 44100 Hz stereo 16-bit gives 44100 ×
                        // 2 × 2 = 176,400 bytes/s. The reverse thread divides buffer sizes by this
                        // to advance audioPtsUs.
                        int sampleSize = info.sourcePcmEncoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2;
                        info.bytesPerSecond = (long) (info.sourceSampleRate * sampleSize * info.sourceChannelCount);//pcm bytes of 1 second
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (info.audioDecoder != null) {
                        info.audioDecoder.release();
                        info.audioDecoder = null;
                    }
                    if (info.audioEncoder != null) {
                        info.audioEncoder.release();
                        info.audioEncoder = null;
                    }
                    info.audioSourceFormat = null;
                    info.audioTrackIndex = -1;
                }
            }else{
                info.audioSourceFormat = null;
                info.audioTrackIndex = -1;
            }
        }

        //init video parameters infos
        info.videoOutputDurationUs = info.videoDurationUs;

        if(info.videoOutputDurationUs <= 0){
            info.videoOutputDurationUs = info.clipDurationUs;
        }else {

            if (info.startTimeUs >= info.videoOutputDurationUs) {
                info.videoSourceFormat = null;
                info.videoTrackIndex = -1;
            } else {
                long realEndTimeUs = 0;
                if (info.endTimeUs > info.videoOutputDurationUs) {
                    realEndTimeUs = info.videoOutputDurationUs;
                } else {
                    realEndTimeUs = info.endTimeUs;
                }

                info.videoOutputDurationUs = realEndTimeUs - info.startTimeUs;
            }
        }

        //init video encoder
        if(info.videoSourceFormat != null) {
            try {
                // Video is always encoded as H.264. Its input comes from a surface, because of
                // COLOR_FormatSurface below, rather than from filled buffers.
                info.videoEncoder = MediaCodec.createEncoderByType(MediaInfo.MIME_TYPE);//create encode codec
                MediaCodecInfo codeInfo = info.videoEncoder.getCodecInfo();
                if (codeInfo != null) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = codeInfo.getCapabilitiesForType(MediaInfo.MIME_TYPE)
                            .getVideoCapabilities();

                    //max output size
                    //EQualityLow=960*960
                    //EQualityNormal=1280*1280
                    //EQualityHigh=1920*1920
                    int w = info.sourceWidth;
                    int h = info.sourceHeight;
                    int maxWidth = 1280;
                    int maxHeight = 1280;
                    if(info.quality == EComposeQualityType.EQualityLow){
                        maxWidth = 960;
                        maxHeight = 960;
                    }else if(info.quality == EComposeQualityType.EQualityNormal){
                        maxWidth = 1280;
                        maxHeight = 1280;
                    }else if(info.quality == EComposeQualityType.EQualityHigh){
                        maxWidth = 1920;
                        maxHeight = 1920;
                    }
                    if(w > maxWidth){
                        float rate = (float)info.sourceWidth / info.sourceHeight;
                        float cropRate = (float)info.sourceHeight / info.sourceWidth;
                        w = maxWidth;
                        h = (int) (w * cropRate);
                        if(h > maxHeight){
                            h = maxHeight;
                            w = (int) (h * rate);
                        }
                    }else if(h > maxHeight){
                        float rate = (float)info.sourceWidth / info.sourceHeight;
                        float cropRate = (float)info.sourceHeight / info.sourceWidth;
                        h = maxHeight;
                        w = (int) (h * rate);
                        if(w > maxWidth){
                            w = maxWidth;
                            h = (int) (w * cropRate);
                        }
                    }
                    // The aspect ratio of the fitted size is kept, so clamping one side to the
                    // encoder's supported range recomputes the other. Example: if 1280 exceeded
                    // the width limit, the height would be scaled by h/w to match.
                    float cropRate = (float)w / h;
                    float normalRate = (float)h / w;
                    Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                    Range<Integer> heightRange = videoCapabilities.getSupportedHeights();
                    //使用比例裁剪的办法确保视频高宽度符合系统要求
                    if(widthRange != null) {
                        if (w < widthRange.getLower()) {
                            w = widthRange.getLower();
                        } else if (w > widthRange.getUpper()) {
                            w = widthRange.getUpper();
                        }
                        h = (int) (w * normalRate);
                    }
                    if(heightRange != null){
                        if(h < heightRange.getLower()){
                            h = heightRange.getLower();
                        }else if(h > heightRange.getUpper()){
                            h = heightRange.getUpper();
                        }
                        w = (int) (h * cropRate);
                    }

                    //宽高取偶数，并再次限制在系统支持的范围内
                    if(w % 2 != 0){
                        w = w - 1;
                    }
                    if(h % 2 != 0){
                        h = h - 1;
                    }
                    if(widthRange != null) {
                        if (w < widthRange.getLower()) {
                            w = widthRange.getLower();
                        } else if (w > widthRange.getUpper()) {
                            w = widthRange.getUpper();
                        }
                    }
                    if(heightRange != null){
                        if(h < heightRange.getLower()){
                            h = heightRange.getLower();
                        }else if(h > heightRange.getUpper()){
                            h = heightRange.getUpper();
                        }
                    }
                    // For sources rotated by 90 or 270, width and height are swapped. Example:
                    // 1920×1080 at rotation 90 in Normal quality gives an output of 720×1280.
                    if(info.rotation == 90 || info.rotation == 270){
                        info.outputWidth = h;
                        info.outputHeight = w;
                    }else {
                        info.outputWidth = w;
                        info.outputHeight = h;
                    }
                    info.pixelCount = info.outputWidth * info.outputHeight;

                    // The output frame rate is the source rate capped at 30. A missing rate also
                    // becomes 30.
                    info.outputFrameRate = info.frameRate;
                    if(info.outputFrameRate <= 0 || info.outputFrameRate > 30) {
                        info.outputFrameRate = 30;
                    }
                    // Dividing pixels × fps × 32 by k × fps leaves pixels × 32 / k bits per
                    // second. Example, 1280×720 = 921,600 pixels: Low 460,800, Normal 921,600,
                    // High 7,372,800. The result is then clamped to the encoder's bitrate range.
                    long rawBitrate = (long) info.pixelCount * info.outputFrameRate * 32;
                    if(info.quality == EComposeQualityType.EQualityLow){
                        info.outputBitrate = (int) (rawBitrate / (64 * info.outputFrameRate));
                    }else if(info.quality == EComposeQualityType.EQualityNormal){
                        info.outputBitrate = (int) (rawBitrate / (32 * info.outputFrameRate));
                    }else if(info.quality == EComposeQualityType.EQualityHigh){
                        info.outputBitrate = (int) (rawBitrate / (4 * info.outputFrameRate));
                    }else{
                        info.outputBitrate = (int) (rawBitrate / (32 * info.outputFrameRate));
                    }
                    Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
                    if(info.outputBitrate < bitrateRange.getLower()){
                        info.outputBitrate = bitrateRange.getLower();
                    }
                    if(info.outputBitrate > bitrateRange.getUpper()){
                        info.outputBitrate = bitrateRange.getUpper();
                    }
                }

                //fallback bitrate
                if ( info.outputBitrate <= 0 ) {
                    info.outputBitrate = info.pixelCount * info.outputFrameRate * 32;
                    if(info.quality == EComposeQualityType.EQualityLow){
                        info.outputBitrate = info.outputBitrate / (64 * info.outputFrameRate);
                    }else if(info.quality == EComposeQualityType.EQualityNormal){
                        info.outputBitrate = info.outputBitrate / (32 * info.outputFrameRate);
                    }else if(info.quality == EComposeQualityType.EQualityHigh){
                        info.outputBitrate = info.outputBitrate / (4 * info.outputFrameRate);
                    }else{
                        info.outputBitrate = info.outputBitrate / (32 * info.outputFrameRate);
                    }
                }

                // An interval of 1 asks the encoder for one key frame each second.
                info.iFrameInterval = 1;

                //encode format config
                MediaFormat outputVideoFormat = MediaFormat.createVideoFormat(MediaInfo.MIME_TYPE, info.outputWidth, info.outputHeight);
                // The encoder's declared duration is shortened by speed, as for audio, with a 0.5
                // s minimum.
                long encodeDuration = info.videoOutputDurationUs;
                if(info.speed != 1f){
                    encodeDuration = ((long) (encodeDuration / info.speed));
                    if(encodeDuration < 500000){// 编码视频的长度小于0.5秒，直接给他0.5秒
                        encodeDuration = 500000;
                    }
                }
                outputVideoFormat.setLong(MediaFormat.KEY_DURATION, encodeDuration);
                // The encoder uses variable bitrate. Its input surface is bound to a render
                // surface below, and every frame is drawn there instead of queued as a buffer.
                outputVideoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, info.outputFrameRate);
                outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, info.outputBitrate);
                outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, info.iFrameInterval);//force one i frame per second
                info.videoEncoder.configure(outputVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

                //create render surface for video
                info.renderSurface = new MISOSurface(info.outputWidth, info.outputHeight);
                //bind output surface to video encoder
                info.renderSurface.bindOutputSurface(info.videoEncoder.createInputSurface());

            }catch (Exception e){
                e.printStackTrace();
                if(info.videoEncoder != null){
                    info.videoEncoder.release();
                    info.videoEncoder = null;
                }
                if(info.renderSurface != null){
                    info.renderSurface.release();
                    info.renderSurface = null;
                }
                info.videoSourceFormat = null;
                info.videoTrackIndex = -1;
            }
        }

        // Nothing is left to convert. The unstarted muxer is released, and the file it may have
        // created is deleted.
        if(info.audioTrackIndex < 0 && info.videoTrackIndex < 0){
            //fail
            if(info.muxer != null) {
                info.muxer.release();
            }
            new File(info.outputPath).delete();
            return false;
        }

        //start threads
        if(info.audioTrackIndex >= 0){
            //audio parts threads start
            info.audioExtractThread = new AudioExtractAndDecodeThread();
            // Only the extract threads are started here. Each one starts its own downstream
            // threads once its codecs are running.
            info.audioExtractThread.info = info;
            info.audioExtractThread.start();
        }
        // From here on, results arrive only through the listener. A true return means only that
        // the worker threads are running.
        if(info.videoTrackIndex >= 0){
            //video parts threads start
            info.videoExtractThread = new VideoExtractAndDecodeThread();
            info.videoExtractThread.info = info;
            info.videoExtractThread.start();
        }
        return true;
    }

    /**
     * Holds all state for one conversion. It is filled in by start(), then read and written by
     * every worker thread. Codec, queue, latch and flag fields are how the threads hand data to
     * each other and coordinate. The private constructor means only the enclosing converter
     * creates it.
     */
    public class MediaInfo {

        private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;    // H.264 Advanced Video

        public long startTimestampMs;

        public String sourcePath;
        public String outputPath;
        public long startTimeUs = -1;        //截取的开始时间，如4000000，即表示从原文件的4秒开始
        public long endTimeUs = -1;        //截取的结束时间, 如果为-1，表示到结尾，如 8000000，原文件的8秒结束
        public boolean keepAudio = true;        //是否用原音频的音轨信息
        public float speed = 1.0f;
        public EComposeQualityType quality;
        /**
         * This is the caller's flag when one was given. Raising it from outside makes every worker
         * loop stop and turns the ending into onInterrupt.
         */
        public AtomicBoolean cancelFlag;
        public OnComposerStateListener listener;

        /**
         * The largest estimated bitmap size among the extracted frames. It sizes the temporary
         * decode storage reused for every cached frame.
         */
        public int maxBitmapBytes;//最大解码大小
        public BitmapFactory.Options bitmapOptions;

        /**
         * The longest duration among the chosen tracks. It is used to validate and clamp the clip
         * range.
         */
        public long sourceDurationUs;
        public long clipDurationUs;

        //音频解码编码的相关信息
        public int sourcePcmEncoding;        //原音频PCM编码
        public int sourceChannelCount;
        public int sourceSampleRate;
        public int sourceBitrate;
        public MediaFormat audioSourceFormat;
        public MediaExtractor audioExtractor;
        public MediaCodec audioDecoder;
        public AudioTransformer audioTransformer;
        public MediaCodec audioEncoder;
        public int pcmEncoding;        //每个声音样本的编码位数(AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT)
        public int channelCount;        //channel count
        public int sampleRate;        //sample rate
        public int audioBitrate;        //audio bitrate
        /**
         * -1 means no audio track. Setup failures reset it to -1 so that later code treats the
         * conversion as video-only.
         */
        public int audioTrackIndex = -1;
        public MediaFormat audioOutputFormat;
        /**
         * Index returned by muxer.addTrack once the encoder reports its output format. All audio
         * samples are written under this index.
         */
        public int audioMuxerTrackIndex = -1;
        public AudioExtractAndDecodeThread audioExtractThread;
        public AudioReverseThread audioReverseThread;
        public AudioEncodeAndMuxThread audioMuxThread;
        /**
         * Bounded at 64 frames each, so a fast producer blocks in put() until the next stage
         * catches up. An AudioFrameData with null data or bufferInfo marks the end of the stream.
         */
        public LinkedBlockingDeque<AudioFrameData> rawAudioQueue = new LinkedBlockingDeque<>(64);
        public LinkedBlockingDeque<AudioFrameData> pcmAudioQueue = new LinkedBlockingDeque<>(64);
        /**
         * Each latch is counted down when its track is added to the muxer, or when its side fails
         * or finishes. The other encode thread waits on it before starting the muxer.
         */
        public CountDownLatch audioTrackAddedLatch = new CountDownLatch(1);
        /**
         * Set by the audio extract thread as its first step. tryFinishAudio only waits for an
         * audio side that has set this.
         */
        public AtomicBoolean audioStarted = new AtomicBoolean(false);
        public AtomicBoolean audioFinished = new AtomicBoolean(false);
        /**
         * Per-stage progress fractions. Each one is raised only by its own stage, and the stages
         * are averaged into the percent sent to onProgress.
         */
        public float progressAudioDecode;
        public float progressAudioReverse;
        public float progressAudioEncode;
        public long audioDurationUs;        //音频时长
        public long audioOutputDurationUs;        //音频输出时长
        public long bytesPerSecond;        // 1 second audio data bytes for encoder
        /**
         * Running presentation time for the reversed PCM stream. It starts from the gap after the
         * last decoded buffer and grows by each buffer's byte count divided by bytesPerSecond.
         */
        public long audioPtsUs;

        //视频解码编码的相关信息
        public MediaCodec videoEncoder;
        public MediaFormat videoSourceFormat;
        public MISOSurface renderSurface;
        public MediaFormat videoOutputFormat;
        public int videoTrackIndex = -1;
        public VideoExtractAndDecodeThread videoExtractThread;
        public VideoEncodeAndMuxThread videoMuxThread;
        public CountDownLatch videoTrackAddedLatch = new CountDownLatch(1);
        public AtomicBoolean videoFinished = new AtomicBoolean(false);
        public float progressVideoExtract;
        public float progressVideoRender;
        public float progressVideoEncode;
        public long videoDurationUs;        //视频时长
        public long videoOutputDurationUs;        //视频输出时长
        public int sourceWidth;        //原视频宽高
        public int sourceHeight;
        public int rotation;        //原视频方向
        public int frameRate;        //原视频帧率
        public int sourceVideoBitrate;
        public int sourceIFrameInterval;
        public int outputWidth;//编码视频宽高
        public int outputHeight;
        public int pixelCount;
        public int outputFrameRate;
        public int outputBitrate;
        public int iFrameInterval; // I frame interval, 1 means force 1 i frame per second
        /**
         * Layer id returned by the render surface. The draw state and per-frame drawing refer to
         * the canvas layer through it.
         */
        public int renderLayerId;//渲染图层索引
        /**
         * The highest percent reported so far, shared by all threads. A new percent is sent only
         * when it exceeds this value.
         */
        public AtomicInteger lastPercent = new AtomicInteger();
        public MediaMuxer muxer;
        public int videoMuxerTrackIndex = -1;
        /**
         * Read and written only while muxerLock is held, so whichever encode thread gets there
         * first starts the muxer exactly once.
         */
        public boolean muxerStarted; // muxer是否已启动
        public ReentrantLock muxerLock = new ReentrantLock();
        /**
         * Set by the first thread to reach the release step in tryFinishVideo or tryFinishAudio.
         */
        public AtomicBoolean released = new AtomicBoolean(false);

        private MediaInfo(){

        }
    }

    /**
     * First audio stage. It decodes the clip's audio into one cache file per PCM buffer, then
     * feeds those buffers to rawAudioQueue newest-first, ending with an end marker.
     */
    public class AudioExtractAndDecodeThread extends Thread{

        public MediaInfo info;

        private AudioExtractAndDecodeThread() {
        }

        @Override
        public void run() {
            // The cache directory is <output parent>/temp<ms>/audio<ms>/<hash of source path>. It
            // is removed in the finally block.
            String tempPath = "temp" + System.currentTimeMillis();
            String audioPath = "audio" + System.currentTimeMillis();
            String audioOutputPath = null;
            String parentOutputTempPath = null;

            try {
                // Setting audioStarted first makes the video side's finishing step wait for this
                // audio side.
                info.audioStarted.getAndSet(true);

                info.audioExtractor = new MediaExtractor();
                info.audioExtractor.setDataSource(info.sourcePath);
                info.audioExtractor.selectTrack(info.audioTrackIndex);

                // The codecs are started and the reverse and encode threads launched before any
                // directory work. A failure after this point puts an end marker, so the downstream
                // threads can stop.
                info.audioEncoder.start();
                info.audioDecoder.start();

                info.audioReverseThread = new AudioReverseThread();
                info.audioReverseThread.info = info;
                info.audioReverseThread.start();

                info.audioMuxThread = new AudioEncodeAndMuxThread();
                info.audioMuxThread.info = info;
                info.audioMuxThread.start();

                File outfile = new File(info.outputPath);
                if(!outfile.getParentFile().exists() || !outfile.getParentFile().isDirectory()) {
                    boolean mkdir = outfile.getParentFile().mkdirs();// make parent directory
                    if(!mkdir){
                        // The end marker lets the already started reverse thread stop. The cancel
                        // flag then makes the encode thread exit and report onInterrupt.
                        info.rawAudioQueue.put(new AudioFrameData());
                        onVideoError(VideoReverseConverter.this, info, new RuntimeException("cache directory create failed"));
                        return;
                    }
                }
                parentOutputTempPath = outfile.getParentFile().getPath();
                audioOutputPath = parentOutputTempPath + "/" + tempPath + "/" + audioPath + "/" + info.sourcePath.hashCode();
                File tempFile = new File(audioOutputPath);
                if (!tempFile.exists() || !tempFile.isDirectory()) {
                    boolean mkdir = tempFile.mkdirs();// 临时音频缓存目录
                    if (!mkdir) {
                        info.rawAudioQueue.put(new AudioFrameData());
                        onVideoError(VideoReverseConverter.this, info, new RuntimeException("cache directory create failed"));
                        return;
                    }
                }

                // This buffer is reused for every decoded buffer and grown when one is larger.
                // Because of that, the later reads of cached files fit in it.
                byte[] slice = new byte[65536];
                ArrayList<Long> pcmTimeStamps = new ArrayList<>();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                //seek to the start time
                if(info.startTimeUs > 0){
                    info.audioExtractor.seekTo(info.startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                boolean sourceExtractorEOS = false;
                //decode the audio track into pcm cache files
                while (!sourceExtractorEOS) {
                    // Cancelling stops decoding. The cached buffers collected so far are still
                    // replayed below.
                    if(info.cancelFlag != null && info.cancelFlag.get()){
                        break;
                    }
                    int inputIndex = info.audioDecoder.dequeueInputBuffer(100000);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = info.audioDecoder.getInputBuffer(inputIndex);
                        int size = info.audioExtractor.readSampleData(inputBuffer, 0);
                        // When the extractor runs out of samples, an empty end-of-stream buffer is
                        // queued so the decoder can flush its remaining output.
                        if (size < 0) {
                            info.audioDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            sourceExtractorEOS = true;
                        }
                        if(!sourceExtractorEOS) {
                            long sampleTime = info.audioExtractor.getSampleTime();
                            // A sample past the clip end is not decoded. Its input buffer is
                            // queued empty with the end-of-stream flag instead.
                            if (sampleTime > info.endTimeUs) {// if audio sample time > end time, set audio extractor EOS
                                info.audioDecoder.queueInputBuffer(inputIndex, 0, 0, sampleTime - info.startTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                sourceExtractorEOS = true;
                            } else {
                                info.audioDecoder.queueInputBuffer(inputIndex, 0, size, sampleTime - info.startTimeUs, info.audioExtractor.getSampleFlags());
                            }
                        }
                    }
                    // During normal reading, output is only polled with no wait, so input keeps
                    // flowing. After end of stream, each dequeue waits up to 100 ms until the
                    // decoder emits its own end-of-stream buffer.
                    int outputIndex = info.audioDecoder.dequeueOutputBuffer(bufferInfo, sourceExtractorEOS ? 100000 : 0);
                    // After end of stream, negative codes other than try-again, such as an output
                    // format change, are skipped by dequeueing again. The loop ends on the
                    // end-of-stream flag or on a try-again timeout.
                    while (outputIndex >= 0 || (sourceExtractorEOS && outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER)) {
                        if (outputIndex < 0) {
                            outputIndex = info.audioDecoder.dequeueOutputBuffer(bufferInfo, 100000);
                            continue;
                        }
                        ByteBuffer outputBuffer = info.audioDecoder.getOutputBuffer(outputIndex);
                        if (bufferInfo.size > 0) {
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                            if (slice.length < bufferInfo.size) {// slice reset
                                slice = new byte[bufferInfo.size];
                            }
                            outputBuffer.get(slice, bufferInfo.offset, bufferInfo.size);
                            outputBuffer.position(bufferInfo.offset);
                            long presentationTimeUs = bufferInfo.presentationTimeUs;

                            //写入缓冲
                            String outputPath = audioOutputPath + "/" + presentationTimeUs;
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(outputPath);
                                fos.write(slice, 0, bufferInfo.size);
                                fos.flush();
                                pcmTimeStamps.add(presentationTimeUs);
                                if(info.listener != null){
                                    float progress = (float)(presentationTimeUs - info.startTimeUs) / info.audioOutputDurationUs;
                                    if(info.progressAudioDecode < progress) {
                                        info.progressAudioDecode = progress;
                                    }
                                    // The overall percent is the mean of six stage fractions when
                                    // video is also present, otherwise of the three audio ones.
                                    // Example: all six at 0.5 gives 50.
                                    float totalProgress = 0F;
                                    if(info.videoTrackIndex >= 0){
                                        totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode + info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 6;
                                    }else{
                                        totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode) / 3;
                                    }
                                    int percent = (int)(totalProgress * 100);
                                    if (percent > info.lastPercent.get()) {
                                        info.lastPercent.getAndSet(percent);
                                        try {
                                            info.listener.onProgress(info.sourcePath, info.outputPath, percent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The decoder buffer is returned even when it was empty. Otherwise the
                        // decoder would run out of output buffers.
                        info.audioDecoder.releaseOutputBuffer(outputIndex, false);
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                        outputIndex = info.audioDecoder.dequeueOutputBuffer(bufferInfo, sourceExtractorEOS ? 100000 : 0);
                    }

                    // The extractor advances only while the stream is open and a sample was
                    // queued. The sample that triggered end of stream is not consumed.
                    if (inputIndex >= 0 && !sourceExtractorEOS) {
                        info.audioExtractor.advance();
                    }
                }

                // The reversed stream's first timestamp is the gap between the last decoded buffer
                // and the output end, scaled by speed. Example: output 3,000,000, last buffer at
                // 2,976,780, speed 1 gives 23,220.
                if(pcmTimeStamps.size() > 0){
                    info.audioPtsUs = (long) ((info.audioOutputDurationUs - pcmTimeStamps.get(pcmTimeStamps.size() - 1)) / info.speed);
                }
                //push the cached pcm data in reverse order
                for(int i = pcmTimeStamps.size() - 1; i >= 0; i--){
                    long p = pcmTimeStamps.get(i);
                    String outputPath = audioOutputPath + "/" + p;
                    File f = new File(outputPath);
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(f);
                        int size = fis.read(slice);
                        if (size > 0) {
                            MediaCodec.BufferInfo frameInfo = new MediaCodec.BufferInfo();
                            frameInfo.offset = 0;
                            frameInfo.size = size;
                            // This mirrored time is carried in the frame. The reverse thread
                            // overwrites it with the running audioPtsUs before encoding.
                            frameInfo.presentationTimeUs = (long) ((info.audioOutputDurationUs - p) / info.speed);//翻转
                            AudioFrameData frame = new AudioFrameData();
                            byte[] buf = new byte[size];
                            System.arraycopy(slice, 0, buf, 0, size);
                            frame.data = buf;
                            frame.bufferInfo = frameInfo;
                            // put() blocks while 64 frames are waiting, which holds this thread
                            // back to the reverse thread's pace.
                            info.rawAudioQueue.put(frame);
                            if (info.listener != null) {
                                float progress = (frameInfo.presentationTimeUs - info.startTimeUs) * info.speed / info.audioOutputDurationUs;
                                if (info.progressAudioReverse < progress) {
                                    info.progressAudioReverse = progress;
                                }
                                float totalProgress = 0F;
                                if (info.videoTrackIndex >= 0) {
                                    totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode + info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 6;
                                } else {
                                    totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode) / 3;
                                }
                                int percent = (int) (totalProgress * 100);
                                if (percent > info.lastPercent.get()) {
                                    info.lastPercent.getAndSet(percent);
                                    try {
                                        info.listener.onProgress(info.sourcePath, info.outputPath, percent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Each cache file is deleted right after it is read, whether or not
                        // reading succeeded.
                        f.delete();
                    }
                }
                // The empty frame tells the reverse thread that no more buffers follow.
                info.rawAudioQueue.put(new AudioFrameData());

            }catch (Exception e){
                // On error, cancel is raised and an end marker is pushed so the reverse thread
                // stops. If the encode thread was never created, this thread finishes the audio
                // side itself.
                e.printStackTrace();
                onAudioError(VideoReverseConverter.this, info, e);
                try {
                    info.rawAudioQueue.put(new AudioFrameData());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Without an encode thread, nothing else would finish the audio side.
                if (info.audioMuxThread == null) {
                    tryFinishVideo(VideoReverseConverter.this, info);
                }
            }finally {
                // Files are removed innermost first, then the hash, audio and temp directories.
                // File.delete fails on a directory that still has entries, so a temp directory
                // still holding other entries is left in place.
                if(audioOutputPath != null){
                    File f = new File(audioOutputPath);
                    if (f.exists() && f.isDirectory()) {
                        File[] files = f.listFiles();
                        if(files != null) {
                            for (File f1 : files) {
                                f1.delete();
                            }
                        }
                        f.delete();
                        f = new File(parentOutputTempPath + "/" + tempPath + "/" + audioPath);
                        if (f.exists() && f.isDirectory()) {
                            f.delete();
                        }
                        f = new File(parentOutputTempPath + "/" + tempPath);
                        if (f.exists() && f.isDirectory()) {
                            f.delete();
                        }
                    }
                }
            }

        }
    }

    /**
     * Second audio stage. It takes buffers in the replay order and reverses the sample order
     * inside each one, keeping channels paired for stereo. For 16-bit audio at a speed other than
     * 1, it passes them through the transformer, then stamps each result with the running
     * audioPtsUs and forwards it to pcmAudioQueue.
     */
    public class AudioReverseThread extends Thread{

        public MediaInfo info;

        private AudioReverseThread() {
        }

        @Override
        public void run() {
            // Work arrays passed back into the helpers for reuse. The stored array is replaced
            // whenever a helper returns one of a different length.
            byte[] leftChannelData = null;
            byte[] rightChannelData = null;
            byte[] tempBuffer = null;
            byte[] reverseLeftChannelData = null;
            byte[] reverseRightChannelData = null;
            byte[] reverseFullAudioBuffer = null;
            try {
                while (true){
                    if(info.cancelFlag != null && info.cancelFlag.get()){
                        break;
                    }
                    // take() blocks until the extract thread supplies a frame or an end marker.
                    AudioFrameData frame = info.rawAudioQueue.take();
                    // On the end marker, the transformer, when one was used, is flushed and
                    // drained so its buffered samples are not lost. Then an end marker is
                    // forwarded.
                    if(frame.bufferInfo == null || frame.data == null){
                        //end of stream, flush the transformer
                        if(info.audioTransformer != null && (info.cancelFlag == null || !info.cancelFlag.get())){
                            info.audioTransformer.flushStream();
                            int size;
                            do {
                                if(tempBuffer == null){
                                    tempBuffer = new byte[65536];
                                }
                                size = info.audioTransformer.readBytesFromStream(tempBuffer, tempBuffer.length);
                                if(size > 0){
                                    byte[] readBytes = new byte[size];
                                    System.arraycopy(tempBuffer, 0, readBytes, 0, size);
                                    frame.data = readBytes;
                                    if(frame.bufferInfo == null){
                                        frame.bufferInfo = new MediaCodec.BufferInfo();
                                    }
                                    frame.bufferInfo.offset = 0;
                                    frame.bufferInfo.size = size;
                                    frame.bufferInfo.presentationTimeUs = info.audioPtsUs;
                                    info.pcmAudioQueue.put(frame);
                                    // Each forwarded buffer advances the timestamp by its playing
                                    // time. Example: 4,096 bytes at 176,400 bytes/s adds 4,096 /
                                    // 176,400 × 1,000,000 ≈ 23,219 µs.
                                    long ptsUs = (long) ((float) size / info.bytesPerSecond * 1000000f);
                                    info.audioPtsUs += ptsUs;
                                }
                            } while (size > 0);
                        }
                        break;
                    }else{
                        // Stereo is split into left and right, each channel is reversed on its
                        // own, and the two are merged again. This keeps every left sample with its
                        // right partner.
                        if(info.channelCount == 2){

                            byte[] leftData;
                            byte[] rightData;
                            int bytesPerSample = 1;
                            if(info.pcmEncoding == AudioFormat.ENCODING_PCM_8BIT){
                                leftData = Utils.getPCM8MonoBytesFromPCM8StereoBytes(frame.data, true, leftChannelData);
                                if(leftChannelData == null || leftChannelData.length != leftData.length){
                                    leftChannelData = leftData;
                                }
                                rightData = Utils.getPCM8MonoBytesFromPCM8StereoBytes(frame.data, false, rightChannelData);
                                if(rightChannelData == null || rightChannelData.length != rightData.length){
                                    rightChannelData = rightData;
                                }
                            }
                            else{
                                leftData = Utils.getPCM16MonoBytesFromPCM16StereoBytes(frame.data, true, leftChannelData);
                                if(leftChannelData == null || leftChannelData.length != leftData.length){
                                    leftChannelData = leftData;
                                }
                                rightData = Utils.getPCM16MonoBytesFromPCM16StereoBytes(frame.data, false, rightChannelData);
                                if(rightChannelData == null || rightChannelData.length != rightData.length){
                                    rightChannelData = rightData;
                                }
                                bytesPerSample = 2;
                            }

                            //logic reverse
                            byte[] reverseLeft = Utils.reversePCMMonoBytes(leftData, bytesPerSample, reverseLeftChannelData);
                            if(reverseLeftChannelData == null || reverseLeftChannelData.length != reverseLeft.length){
                                reverseLeftChannelData = reverseLeft;
                            }
                            byte[] reverseRight = Utils.reversePCMMonoBytes(rightData, bytesPerSample, reverseRightChannelData);
                            if(reverseRightChannelData == null || reverseRightChannelData.length != reverseRight.length){
                                reverseRightChannelData = reverseRight;
                            }

                            byte[] reverseAudioBuffer = Utils.mergePCM2ChannelMonoBytesToPCMStereoBytes(reverseLeft, reverseRight);

                            //if need speed,need this
                            if(info.speed != 1f && info.pcmEncoding == AudioFormat.ENCODING_PCM_16BIT) {
                                if (info.audioTransformer == null) {
                                    // The transformer is created on first use with the source rate
                                    // and channel count, and is kept for the rest of the stream so
                                    // its buffered state carries over.
                                    info.audioTransformer = new AudioTransformer(info.sourceSampleRate, info.sourceChannelCount);
                                }

                                info.audioTransformer.setSpeed(info.speed);
                                info.audioTransformer.writeBytesToStream(reverseAudioBuffer, reverseAudioBuffer.length);
                                int size;
                                do {
                                    if(tempBuffer == null){
                                        tempBuffer = new byte[65536];
                                    }
                                    size = info.audioTransformer.readBytesFromStream(tempBuffer, tempBuffer.length);
                                    if(size > 0){
                                        byte[] readBytes = new byte[size];
                                        System.arraycopy(tempBuffer, 0, readBytes, 0, size);
                                        frame.data = readBytes;
                                        frame.bufferInfo.offset = 0;
                                        frame.bufferInfo.size = size;
                                        frame.bufferInfo.presentationTimeUs = info.audioPtsUs;
                                        info.pcmAudioQueue.put(frame);
                                        long ptsUs = (long) ((float) size / info.bytesPerSecond * 1000000f);
                                        info.audioPtsUs += ptsUs;
                                    }
                                } while (size > 0);
                            }else {
                                frame.data = reverseAudioBuffer;
                                frame.bufferInfo.offset = 0;
                                frame.bufferInfo.size = reverseAudioBuffer.length;
                                frame.bufferInfo.presentationTimeUs = info.audioPtsUs;
                                info.pcmAudioQueue.put(frame);
                                long ptsUs = (long) ((float) reverseAudioBuffer.length / info.bytesPerSecond * 1000000f);
                                info.audioPtsUs += ptsUs;
                            }
                        }
                        else{
                            //logic reverse
                            byte[] temp = frame.data;
                            if(info.pcmEncoding == AudioFormat.ENCODING_PCM_8BIT){
                                temp = Utils.reversePCMMonoBytes(temp, 1
                                        , reverseFullAudioBuffer);
                                if(reverseFullAudioBuffer == null || reverseFullAudioBuffer.length != temp.length){
                                    reverseFullAudioBuffer = temp;
                                }

                                frame.data = temp;
                                frame.bufferInfo.offset = 0;
                                frame.bufferInfo.size = temp.length;
                                frame.bufferInfo.presentationTimeUs = info.audioPtsUs;
                                info.pcmAudioQueue.put(frame);
                                long ptsUs = (long) ((float) temp.length / info.bytesPerSecond * 1000000f);
                                info.audioPtsUs += ptsUs;
                            }else{
                                temp = Utils.reversePCMMonoBytes(temp, 2
                                        , reverseFullAudioBuffer);
                                if(reverseFullAudioBuffer == null || reverseFullAudioBuffer.length != temp.length){
                                    reverseFullAudioBuffer = temp;
                                }
                                if(info.speed != 1f && info.pcmEncoding == AudioFormat.ENCODING_PCM_16BIT){
                                    if(info.audioTransformer == null) {
                                        info.audioTransformer = new AudioTransformer(info.sourceSampleRate
                                                , info.sourceChannelCount);
                                    }

                                    info.audioTransformer.setSpeed(info.speed);
                                    info.audioTransformer.writeBytesToStream(temp, temp.length);
                                    int size;
                                    do {
                                        if(tempBuffer == null){
                                            tempBuffer = new byte[65536];
                                        }
                                        size = info.audioTransformer.readBytesFromStream(tempBuffer, tempBuffer.length);
                                        if(size > 0){
                                            byte[] readBytes = new byte[size];
                                            System.arraycopy(tempBuffer, 0, readBytes, 0, size);

                                            frame.data = readBytes;
                                            frame.bufferInfo.offset = 0;
                                            frame.bufferInfo.size = size;
                                            frame.bufferInfo.presentationTimeUs = info.audioPtsUs;
                                            info.pcmAudioQueue.put(frame);
                                            long ptsUs = (long) ((float) size / info.bytesPerSecond * 1000000f);
                                            info.audioPtsUs += ptsUs;
                                        }
                                    } while (size > 0);
                                }
                                else{
                                    frame.data = temp;
                                    frame.bufferInfo.offset = 0;
                                    frame.bufferInfo.size = temp.length;
                                    frame.bufferInfo.presentationTimeUs = info.audioPtsUs;
                                    info.pcmAudioQueue.put(frame);
                                    long ptsUs = (long) ((float) temp.length / info.bytesPerSecond * 1000000f);
                                    info.audioPtsUs += ptsUs;
                                }
                            }
                        }
                    }
                }
                // The end marker reaches the encode thread both after a normal end of stream and
                // after a cancel breaks the loop.
                info.pcmAudioQueue.put(new AudioFrameData());
            }catch (Exception e){
                // On error, cancel is raised and an end marker is still pushed, so the encode
                // thread's blocking take() returns.
                e.printStackTrace();
                onAudioError(VideoReverseConverter.this, info, e);
                try {
                    info.pcmAudioQueue.put(new AudioFrameData());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Last audio stage. It feeds reversed PCM into the AAC encoder, adds the audio track to the
     * shared muxer when the output format arrives, and writes each encoded sample under the muxer
     * lock. Its finally block always runs the audio-side finishing step.
     */
    public class AudioEncodeAndMuxThread extends Thread{

        public MediaInfo info;

        private AudioEncodeAndMuxThread() {
        }

        @Override
        public void run() {
            // Three phases run in order: reading frames, queuing the encoder's end-of-stream input
            // once, then draining until the encoder's end-of-stream output.
            boolean endOfRead = false;
            boolean endOfInputQueued = false;
            boolean endOfEncode = false;
            AudioFrameData frame = null;
            try {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (true) {
                    if(endOfEncode){
                        break;
                    }
                    if(info.cancelFlag != null && info.cancelFlag.get()){
                        break;
                    }

                    // A frame the encoder had no room for is kept and offered again.
                    if(frame == null && !endOfRead){
                        // take() blocks until the reverse thread supplies a frame. A frame not yet
                        // queued is kept in frame and retried on the next pass.
                        frame = info.pcmAudioQueue.take();
                    }
                    if(frame == null || frame.bufferInfo == null || frame.data == null){
                        endOfRead = true;
                    }

                    if(!endOfRead) {
                        // The frame is queued only when an input buffer frees up within 100 ms. On
                        // success it is cleared, so the next pass takes a new one.
                        int inputBufferIndex = info.audioEncoder.dequeueInputBuffer(100000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer inputBuffer = info.audioEncoder.getInputBuffer(inputBufferIndex);//set input buffer data

                            inputBuffer.clear();
                            inputBuffer.limit(frame.data.length);
                            inputBuffer.put(frame.data);
                            info.audioEncoder.queueInputBuffer(inputBufferIndex, 0, frame.data.length, frame.bufferInfo.presentationTimeUs, frame.bufferInfo.flags);
                            frame = null;
                        }
                    }else if(!endOfInputQueued){
                        // The end-of-stream input carries the last audioPtsUs, so it does not go
                        // back in time relative to the data queued before it.
                        int inputBufferIndex = info.audioEncoder.dequeueInputBuffer(100000);
                        if (inputBufferIndex >= 0) {
                            info.audioEncoder.queueInputBuffer(inputBufferIndex, 0, 0, info.audioPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            endOfInputQueued = true;
                        }
                    }

                    // Before end of stream is queued, output is polled with no wait, so input
                    // keeps flowing. Afterwards each dequeue waits up to 100 ms.
                    int outputBufferIndex = info.audioEncoder.dequeueOutputBuffer(bufferInfo, endOfInputQueued ? 100000 : 0);
                    // MediaMuxer needs every track added before start(). This thread adds its
                    // track, signals its latch, waits for the video track if there is a video
                    // encoder, and then starts the muxer under the lock unless the video thread
                    // already has.
                    if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                        info.audioOutputFormat = info.audioEncoder.getOutputFormat();
                        if(info.audioOutputFormat == null){
                            onAudioError(VideoReverseConverter.this, info, new RuntimeException("audio output format exception"));
                            return;
                        }
                        info.audioMuxerTrackIndex = info.muxer.addTrack(info.audioOutputFormat);
                        info.audioTrackAddedLatch.countDown();
                        //wait for the video track
                        if(info.videoEncoder != null){
                            try {
                                info.videoTrackAddedLatch.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        info.muxerLock.lock();
                        try {
                            if(!info.muxerStarted){
                                info.muxerStarted = true;
                                info.muxer.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            info.muxerLock.unlock();
                        }
                        // The loop restarts without writing, since an output-format change carries
                        // no sample.
                        continue;
                    }
                    // Drains every ready output buffer. Each write holds the muxer lock, because
                    // the video thread writes to the same muxer.
                    while (outputBufferIndex >= 0) {
                        // Writes an encoded sample into the muxer
                        ByteBuffer outBBuffer = info.audioEncoder.getOutputBuffer(outputBufferIndex);
                        info.muxerLock.lock();
                        try {
                            info.muxer.writeSampleData(info.audioMuxerTrackIndex, outBBuffer, bufferInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed write cancels the whole conversion, as on the video side.
                            onAudioError(VideoReverseConverter.this, info, e);
                        } finally {
                            info.muxerLock.unlock();
                        }

                        if(info.listener != null){
                            long duration = info.audioOutputDurationUs;
                            if(info.speed != 1f){
                                duration = (long) (duration / info.speed);
                            }
                            // Progress is the encoded timestamp over the speed-adjusted output
                            // duration. Example: a 3 s clip at speed 2 is 1.5 s long, so a buffer
                            // at 750,000 µs gives 0.5.
                            float progress = (float)bufferInfo.presentationTimeUs / duration;
                            if(info.progressAudioEncode < progress) {
                                info.progressAudioEncode = progress;
                            }
                            float totalProgress = 0F;
                            if(info.videoTrackIndex >= 0){
                                totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode + info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 6;
                            }else{
                                totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode) / 3;
                            }
                            int percent = (int)(totalProgress * 100);
                            if (percent > info.lastPercent.get()) {
                                info.lastPercent.getAndSet(percent);
                                try {
                                    info.listener.onProgress(info.sourcePath, info.outputPath, percent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        info.audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
                        // The encoder's end-of-stream buffer ends both the drain loop and the
                        // outer loop.
                        if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                            endOfEncode = true;
                            break;
                        }

                        outputBufferIndex = info.audioEncoder.dequeueOutputBuffer(bufferInfo, 0);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                onAudioError(VideoReverseConverter.this, info, e);
            }finally {
                // The finishing step runs on every exit path, including errors and early returns,
                // so the audio side is always marked finished.
                tryFinishVideo(VideoReverseConverter.this, info);
            }
        }
    }

    /**
     * Drains the H.264 encoder that the extract thread feeds through its surface, adds the video
     * track to the shared muxer, and writes the encoded samples. Its finally block always runs the
     * video-side finishing step.
     */
    public class VideoEncodeAndMuxThread extends Thread{

        public MediaInfo info;

        @Override
        public void run() {
            boolean endOfEncode = false;
            try {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (true){

                    if(endOfEncode){
                        break;
                    }
                    if(info.cancelFlag != null && info.cancelFlag.get()){
                        break;
                    }
                    // bufferInfo keeps the flags of the last buffer actually dequeued. Once that
                    // was the end-of-stream buffer, the encoder is flushed and one more dequeue is
                    // made before the loop exits.
                    if((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                        info.videoEncoder.flush();
                        endOfEncode = true;
                    }
                    // Each wait for output lasts up to one second, so the cancel flag is rechecked
                    // at least that often.
                    int outputBufferIndex = info.videoEncoder.dequeueOutputBuffer(bufferInfo, 1000000);
                    // The same track handshake as on the audio side. This thread adds its track,
                    // signals its latch, waits for audio if there is an audio encoder, and starts
                    // the muxer under the lock if nobody has yet.
                    if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
                        info.videoOutputFormat = info.videoEncoder.getOutputFormat();
                        if(info.videoOutputFormat == null){
                            onVideoError(VideoReverseConverter.this, info, new RuntimeException("video output format exception"));
                            return;
                        }
                        info.videoMuxerTrackIndex = info.muxer.addTrack(info.videoOutputFormat);
                        info.videoTrackAddedLatch.countDown();
                        //wait for the audio track
                        if(info.audioEncoder != null){
                            try {
                                info.audioTrackAddedLatch.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        info.muxerLock.lock();
                        try {
                            if(!info.muxerStarted){
                                info.muxerStarted = true;
                                info.muxer.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            info.muxerLock.unlock();
                        }
                        continue;
                    }
                    while (outputBufferIndex >= 0) {
                        ByteBuffer outputBuffer = info.videoEncoder.getOutputBuffer(outputBufferIndex);
                        info.muxerLock.lock();
                        try{
                            info.muxer.writeSampleData(info.videoMuxerTrackIndex, outputBuffer, bufferInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            onVideoError(VideoReverseConverter.this, info, new RuntimeException(e.getLocalizedMessage()));
                        }finally {
                            info.muxerLock.unlock();
                        }

                        info.videoEncoder.releaseOutputBuffer(outputBufferIndex, false);
                        // The timestamp is saved before the next dequeue overwrites bufferInfo, so
                        // progress uses the sample just written.
                        long pts = bufferInfo.presentationTimeUs;
                        outputBufferIndex = info.videoEncoder.dequeueOutputBuffer(bufferInfo, 0);

                        if(info.listener != null){
                            // Video progress is the written timestamp over the speed-adjusted
                            // video output duration. The percent averages six stages when audio
                            // exists, otherwise three.
                            long duration = info.videoOutputDurationUs;
                            if(info.speed != 1f){
                                duration = ((long) (duration / info.speed));
                            }
                            float progress = (float)pts / duration;
                            if(info.progressVideoEncode < progress) {
                                info.progressVideoEncode = progress;
                            }
                            float totalProgress = 0F;
                            if(info.audioTrackIndex >= 0){
                                totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode + info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 6;
                            }else{
                                totalProgress = (info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 3;
                            }
                            int percent = (int)(totalProgress * 100);
                            if (percent > info.lastPercent.get()) {
                                info.lastPercent.getAndSet(percent);
                                try {
                                    info.listener.onProgress(info.sourcePath, info.outputPath, percent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                onVideoError(VideoReverseConverter.this, info, e);
            }finally {
                // Runs on every exit path, so the audio side's finishing step can proceed once
                // this side is done.
                tryFinishAudio(VideoReverseConverter.this, info);
            }
        }
    }

    /**
     * First video stage. It extracts the clip's frames as bitmaps into cache files named by
     * relative time, then draws them onto the encoder's surface in reverse order with mirrored
     * presentation times. It ends by signalling end of stream to the encoder.
     */
    public class VideoExtractAndDecodeThread extends Thread{

        public MediaInfo info;

        private VideoExtractAndDecodeThread() {
        }

        @Override
        public void run() {
            String tempPath = "temp" + System.currentTimeMillis();
            String videoPath = "video" + System.currentTimeMillis();
            String videoTransformPath = null;
            String parentOutputTempPath = null;

            try {
                // The encoder is started and its drain thread launched first, so encoded output is
                // consumed while frames are drawn. Otherwise the encoder could stall with full
                // output buffers.
                info.videoEncoder.start();
                info.videoMuxThread = new VideoEncodeAndMuxThread();
                info.videoMuxThread.info = info;
                info.videoMuxThread.start();

                File outfile = new File(info.outputPath);
                if(!outfile.getParentFile().exists() || !outfile.getParentFile().isDirectory()) {
                    boolean mkdir = outfile.getParentFile().mkdirs();// make parent directory
                    // A failed mkdir still signals end of stream so the drain thread can finish,
                    // then raises cancel.
                    if(!mkdir){
                        try {
                            info.videoEncoder.signalEndOfInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onVideoError(VideoReverseConverter.this, info, new RuntimeException("cache directory create failed"));
                        return;
                    }
                }
                parentOutputTempPath = outfile.getParentFile().getPath();
                videoTransformPath = parentOutputTempPath + "/" + tempPath + "/" + videoPath + "/" + info.sourcePath.hashCode();
                File tempFile = new File(videoTransformPath);
                if (!tempFile.exists() || !tempFile.isDirectory()) {
                    boolean mkdir = tempFile.mkdirs();// 临时视频帧缓存目录
                    if (!mkdir) {
                        try {
                            info.videoEncoder.signalEndOfInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onVideoError(VideoReverseConverter.this, info, new RuntimeException("cache directory create failed"));
                        return;
                    }
                }
                final String frameCachePath = videoTransformPath;

                // Relative frame times in extraction order. They are walked backwards when
                // rendering.
                ArrayList<Long> decoderWatingForRenderTimes = new ArrayList<>();

                //scale of the extracted frames, never upscale
                float scale;
                if(Math.abs(info.rotation) != 90 && Math.abs(info.rotation) != 270){
                    if(info.rotation == 0 || Math.abs(info.rotation) == 180){
                        scale = (float) info.outputHeight / info.sourceHeight;
                        if(scale > 1f){
                            scale = 1f;
                        }
                    }else{
                        scale = 1f;
                    }
                }else{
                    scale = (float) info.outputWidth / info.sourceHeight;
                    if(scale > 1f){
                        scale = 1f;
                    }
                }

                VideoRetriever.extractMedia(info.sourcePath, scale, Integer.MAX_VALUE, Integer.MAX_VALUE, info.startTimeUs, info.endTimeUs, true, info.cancelFlag, new VideoRetriever.OnExtractorStateListener() {
                    @Override
                    public void onVideoInfoExtract(String videoFilePath, long duration, int width, int height, int rotation) {

                    }

                    @Override
                    public void onFrameExtract(Bitmap extractedBitmap, long timeUs, boolean isFirstFrame) {
                        if(extractedBitmap == null){
                            return;
                        }
                        // Frame times are made relative to the clip start, so the cache file names
                        // and the render times both begin near zero.
                        timeUs -= info.startTimeUs;
                        // The bytes per frame are estimated as row bytes × output height. The
                        // largest estimate sizes the temporary storage for decoding frames back.
                        int bitmapBytes = extractedBitmap.getRowBytes() * info.outputHeight;
                        if(info.maxBitmapBytes < bitmapBytes){
                            info.maxBitmapBytes = bitmapBytes;
                        }
                        // A frame that cannot be saved is skipped and never rendered.
                        boolean put = BitmapUtil.saveBitmap(extractedBitmap, frameCachePath + "/" + timeUs);
                        if (!put) {
                            return;
                        }
                        decoderWatingForRenderTimes.add(timeUs);
                        if(info.listener != null){
                            float progress = (float) timeUs / info.sourceDurationUs;
                            if(info.progressVideoExtract < progress) {
                                info.progressVideoExtract = progress;
                            }
                            float totalProgress = 0F;
                            if(info.audioTrackIndex >= 0){
                                totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode + info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 6;
                            }else{
                                totalProgress = (info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 3;
                            }
                            int percent = (int)(totalProgress * 100);
                            if (percent > info.lastPercent.get()) {
                                info.lastPercent.getAndSet(percent);
                                try {
                                    info.listener.onProgress(info.sourcePath, info.outputPath, percent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFrameExtractFailed(String errMsg) {
                        throw new RuntimeException(errMsg);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

                // The canvas layer is created between lock and unlock, as every draw below is. Its
                // callback loads the cached bitmap for the requested time, draws it at the origin
                // and deletes the file, returning false when the file cannot be decoded.
                info.renderSurface.lockOutputSurface();
                info.renderSurface.initRender();
                info.renderLayerId = info.renderSurface.addCanvasInputLayer(info.outputWidth,
                        info.outputHeight, 0, 0, 0, 0, null, 0, new TextureRender.OnCanvasDrawListener() {
                            @Override
                            public boolean onDraw(Canvas canvas, long timeUs) {
                                String imagePath = frameCachePath + "/" + timeUs;
                                try {
                                    // Decode storage is allocated once, on the first draw, from
                                    // the largest frame size seen, and reused for every later
                                    // frame.
                                    if(info.maxBitmapBytes > 0 && info.bitmapOptions == null){
                                        info.bitmapOptions = new BitmapFactory.Options();
                                        info.bitmapOptions.inTempStorage = new byte[info.maxBitmapBytes];
                                    }
                                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, info.bitmapOptions);
                                    if (bitmap != null) {
                                        canvas.drawBitmap(bitmap, 0, 0, null);
                                        new File(imagePath).delete();
                                        return true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new File(imagePath).delete();
                                }
                                return false;
                            }
                        }, null);
                info.renderSurface.unlockOutputSurface();
                info.renderSurface.setLayerDrawState(info.renderLayerId, 121);

                //render the cached frames in reverse order
                long lastRenderTimeUs = -1;
                // Walks the cached frames from last to first, so the latest source frame becomes
                // the first output frame.
                for (int i = decoderWatingForRenderTimes.size() - 1; i >= 0; i--) {
                    long time = decoderWatingForRenderTimes.get(i);
                    if (info.cancelFlag != null && info.cancelFlag.get()) {
                        break;
                    }
                    // The frame's position is mirrored within the output duration. Example: output
                    // 3,000,000 and frame 2,966,667 give 33,333.
                    long reverseTime = info.videoOutputDurationUs - time;
                    //if need speed play, skip frames closer than one frame gap
                    if (info.speed > 1 && info.frameRate > 0) {
                        long frameTime = (long) ((long) (1000000 / info.frameRate) * info.speed);
                        if (lastRenderTimeUs >= 0 && reverseTime - lastRenderTimeUs < frameTime) {
                            String imagePath = frameCachePath + "/" + time;
                            new File(imagePath).delete();
                            continue;
                        }
                        lastRenderTimeUs = reverseTime;
                    }
                    info.renderSurface.lockOutputSurface();
                    info.renderSurface.drawFrame(time);
                    info.renderSurface.invalidate();
                    // The mirrored time is divided by speed and multiplied by 1000, turning
                    // microseconds into nanoseconds. Example: 1,000,000 µs at speed 2 becomes
                    // 500,000,000 ns, which is 0.5 s.
                    info.renderSurface.setPresentationTime((long) (reverseTime / info.speed * 1000.0F));
                    info.renderSurface.flushAllInputToOutput();
                    info.renderSurface.unlockOutputSurface();

                    if(info.listener != null){
                        // Render progress is the mirrored position over the output duration. It
                        // rises as earlier source frames are drawn.
                        float progress = (float)(info.videoOutputDurationUs - time) / info.videoOutputDurationUs;
                        if(info.progressVideoRender < progress) {
                            info.progressVideoRender = progress;
                        }
                        float totalProgress = 0F;
                        if(info.audioTrackIndex >= 0){
                            totalProgress = (info.progressAudioDecode + info.progressAudioReverse + info.progressAudioEncode + info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 6;
                        }else{
                            totalProgress = (info.progressVideoExtract + info.progressVideoRender + info.progressVideoEncode) / 3;
                        }
                        int percent = (int)(totalProgress * 100);
                        if (percent > info.lastPercent.get()) {
                            info.lastPercent.getAndSet(percent);
                            try {
                                info.listener.onProgress(info.sourcePath, info.outputPath, percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                info.renderSurface.setLayerDrawState(info.renderLayerId, 122);

                // After the last frame, end of stream is signalled through the input surface. The
                // drain thread then writes out what remains and sees the end-of-stream flag.
                info.videoEncoder.signalEndOfInputStream();
            }catch (Exception e){
                // On error, cancel is raised and end of stream is still signalled. If no drain
                // thread exists, this thread runs the video finishing step itself.
                e.printStackTrace();
                onVideoError(VideoReverseConverter.this, info, e);
                try {
                    info.videoEncoder.signalEndOfInputStream();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Without a drain thread, nothing else would finish the video side.
                if (info.videoMuxThread == null) {
                    tryFinishAudio(VideoReverseConverter.this, info);
                }
            }
            finally {
                // Removes leftover frame files and then the nested cache directories. A directory
                // that still has entries is not deleted.
                if(videoTransformPath != null){
                    File f = new File(videoTransformPath);
                    if (f.exists() && f.isDirectory()) {
                        File[] files = f.listFiles();
                        if(files != null) {
                            for (File f1 : files) {
                                f1.delete();
                            }
                        }
                        f.delete();
                        f = new File(parentOutputTempPath + "/" + tempPath + "/" + videoPath);
                        if (f.exists() && f.isDirectory()) {
                            f.delete();
                        }
                        f = new File(parentOutputTempPath + "/" + tempPath);
                        if (f.exists() && f.isDirectory()) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * One PCM buffer moving between audio stages. An instance whose bufferInfo or data is null
     * acts as the end-of-stream marker.
     */
    public class AudioFrameData{
        public MediaCodec.BufferInfo bufferInfo;
        public byte[] data;

        private AudioFrameData() {
        }
    }

    /**
     * Output quality level. It sets the size box (960, 1280 or 1920 on each side) and the bitrate
     * divisor (pixels / 2, pixels, or pixels × 8 bits per second).
     */
    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    /**
     * Callbacks run on the worker threads, not on the caller's thread. Exactly one of onFinish or
     * onInterrupt ends a started conversion, and onProgress is sent when a new percent exceeds the
     * last one stored.
     */
    public interface OnComposerStateListener {
        /**
         * costTimeMs is the wall time from the start of start() to the release of the codecs.
         */
        void onFinish(String sourcePath, String outputPath, long costTimeMs);

        /**
         * Sent after cancellation, once the partial output file has been deleted.
         */
        void onInterrupt(String sourcePath, String outputPath);

        void onProgress(String sourcePath, String outputPath, int percent);
    }

}
