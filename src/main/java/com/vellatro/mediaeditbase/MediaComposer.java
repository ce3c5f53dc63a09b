package com.vellatro.mediaeditbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.MediaCodec;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Range;
import com.vellatro.mediaeditbase.jni.AudioResampler;
import com.vellatro.mediaeditbase.jni.MP3Encoder;
import com.vellatro.mediaeditbase.jni.PixelTool;
import com.vellatro.mediaeditbase.util.AudioUtil;
import com.vellatro.mediaeditbase.util.ByteUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;


/**
 * The composer handle that createComposer returns is a ComposeContext. Public methods receive it
 * as Object and cast it back; where they test instanceof first, they return false, 0 or null for
 * any other object. Several methods also refuse to act while composing is true or after released
 * is set, so changes that need a rebuilt pipeline have to be made between composes.
 */
public class MediaComposer {

    /**
     * Layer that draws the texture of another video track with its own position, scale, crop,
     * opacity and filter. startCompose creates it with addShareSourceLayer on the source's layerId
     * and skips it when sourceTrack is null. VideoMixThread never starts an offer thread for it
     * and does not wait on it, so its picture changes only when the source layer's does.
     */
    public class ShareSourceVideoTrack extends VideoBaseTrack {
        /**
         * Track whose layer is shared. addShareSourceVideoTrack sets it, and removeTrack2 sets it
         * to null when that track is removed; startCompose then leaves this track without a layer.
         */
        public VideoBaseTrack sourceTrack;

        public ShareSourceVideoTrack() {
            super();
        }

        public static VideoBaseTrack getSourceTrack(ShareSourceVideoTrack track) {
            return track.sourceTrack;
        }
    }

    /**
     * Video track decoded from a file by offerFileFrames. addMediaFileTrack fills the path,
     * format, trackIndex and durations; startCompose creates the decoder and configures it to
     * render into this track's layer surface; the offer thread opens the extractor; releaseAll
     * releases both and sets them to null.
     */
    public class FileVideoTrack extends VideoBaseTrack {
        public String path;
        /**
         * Audio track read from the same file, or null. offerFileFrames sends the listener's
         * per-track onStart only when this is null or has already started, and onStop only when
         * this is null or has already finished, so one event pair can cover both halves of the
         * file.
         */
        public FileAudioTrack audioTrack;
        /**
         * Opened by offerFileFrames on the offer thread. releaseAll waits for startLatch before
         * releasing it, because the decode loop reads samples from it until the thread ends.
         */
        public MediaExtractor extractor;
        /**
         * Created and configured by startCompose with the layer's input surface as its output, so
         * releaseOutputBuffer with render set to true puts the decoded frame on the layer.
         */
        public MediaCodec codec;
        public MediaFormat format;
        /**
         * Duration from the container's durationUs key, 0 when the key is missing.
         * setTrackTimeRange uses it as the end when none is given and as the upper limit of
         * sourceEndUs.
         */
        public long durationUs;
        public long seekTimeUs = -1L;
        public long lastSampleTimeUs = -1L;
        /**
         * Index of the video track inside the file; offerFileFrames selects it on its own
         * extractor.
         */
        public int trackIndex = -1;

        public FileVideoTrack() {
            super();
        }
        public long presentationTimeUs;

        /**
         * Stores the codec and returns it, so the call can be used as an expression.
         */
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

    /**
     * State shared by every kind of video layer: geometry and look, copied to the render surface
     * when startCompose creates the layer, plus the per-frame handshake with the mix. A producer
     * thread sets frameOffered under frameLock and waits on finishLock until the layer's consume
     * listener sets frameConsumed; VideoMixThread waits on frameLock for frameOffered before it
     * draws all layers.
     */
    public class VideoBaseTrack extends BaseTrack {
        public int videoWidth;
        public int videoHeight;
        public float scaleX;
        public float scaleY;
        public float rotation;
        public float cropX;
        public float cropY;
        public float opacity;
        /**
         * Filter handed to the render surface when startCompose creates the layer; setRenderFilter
         * writes only this field, and null is accepted.
         */
        public RenderFilter filter;
        public EVideoScaleType scaleType;
        public int renderWidth;
        public int renderHeight;
        /**
         * Handle returned by the render surface's add-layer call in startCompose. Every later
         * render-surface call for this track passes it, and releaseAll removes the layer by it. A
         * share track reads its source's value, so the source's layer must already exist.
         */
        public int layerId;
        /**
         * Producer thread, started by VideoMixThread the first time the track is due and set back
         * to null by the thread itself when it ends.
         */
        public VideoFrameOfferThread offerThread;
        public AtomicBoolean frameReady = new AtomicBoolean(false);
        public Object frameLock = new Object();
        public AtomicBoolean drawReady = new AtomicBoolean(false);
        public Object drawLock = new Object();

        private VideoBaseTrack() {
            super();
        }
        /**
         * Layer size given to the render surface. For file tracks it is the coded size from the
         * video format; for canvas tracks it is the output size passed to addCanvasInputTrack;
         * share tracks copy the source's values.
         */
        public int width;
        public int height;
        /**
         * Layer order value passed to the render surface when startCompose creates the layer.
         */
        public int layerIndex;
        /**
         * Source frame rate in frames per second. offerFileFrames multiplies it by speed to choose
         * between dropping and repeating frames; e.g. 30 at speed 2 gives 60, above a 30 fps
         * output, so late frames are dropped.
         */
        public int frameRate;
        /**
         * True while a produced frame waits to be drawn. The producer sets it and notifies
         * frameLock; the layer's consume listener clears it when the frame is used, and the
         * producer clears it again after the handshake so the mix never sees a stale frame.
         */
        public AtomicBoolean frameOffered = new AtomicBoolean(false);
        //图层帧已被消费
        public AtomicBoolean frameConsumed = new AtomicBoolean(false);
        /**
         * Monitor on which the producer waits for frameConsumed; the consume listener created in
         * startCompose sets that flag and notifies this monitor.
         */
        public Object finishLock = new Object();
        public float brighter;
        public float contrast;
        public float saturation;
        /**
         * Layer position written by setVideoTransform and handed to the layer when startCompose
         * creates it.
         */
        public float posX;
        public float posY;
        public int orderIndex;
        /**
         * Rotation in degrees read from the file's rotation-degrees key or given by the caller of
         * an add method.
         */
        public int   rotationDegrees;
    }

    /**
     * State shared by audio producers. Each producer converts its input to 16-bit stereo at the
     * compose sample rate and puts 4096-byte frames into frameQueue, from which AudioMixThread
     * takes one frame per track per mix step.
     */
    public class AudioBaseTrack extends BaseTrack {
        public int sampleRate;
        public int channelCount;
        public int pcmFormat;
        /**
         * Created on the first frame whose sample rate differs from the compose rate, with 4096 as
         * its last setting; releaseAll destroys it and sets it to null so a later compose creates
         * a new one.
         */
        public AudioResampler resampler;
        /**
         * Created lazily once pitch, speed or volume differs from 1; every converted frame is then
         * written to it and its output read back.
         */
        public AudioTransformer transformer;
        public AudioFrameOfferThread offerThread;
        /**
         * setTrackVolume writes leftVolume; setAudioVolume writes rightVolume and volume.
         */
        public float leftVolume = 1.0F;
        public float rightVolume = 1.0F;
        /**
         * Capacity one: a producer's put blocks until the mix takes the previous frame, which
         * paces decoding to mixing. Producers put an empty AudioFrameData on exit when the queue
         * is empty, so a take waiting in the mix still returns.
         */
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(1);

        private AudioBaseTrack() {
            super();
        }
        public int bitDepth;
        public int inputSampleRate;
        public int inputChannelCount;
        public int inputPcmEncoding;
        /**
         * Gain given to the AudioTransformer; any value other than 1 routes frames through the
         * transformer.
         */
        public float volume = 1.0F;
        /**
         * Encoding of the incoming PCM; ENCODING_PCM_8BIT input is widened to 16-bit before
         * resampling, so everything after that step handles 16-bit samples.
         */
        public int  pcmEncoding;
    }

    /**
     * Timing and lifecycle fields common to audio and video tracks. Times are microseconds, and -1
     * means unset until an add method or setter fills them.
     */
    public class BaseTrack {
        /**
         * Id returned to the caller, taken from the hashCode of a track object. A file's audio and
         * video tracks share the video track's id, so the setters that search both lists change
         * both halves.
         */
        public int trackId;
        /**
         * Made when the producer thread begins and counted down when it ends, so releaseAll can
         * wait for the producer before releasing its decoder and extractor.
         */
        public CountDownLatch startLatch;
        /**
         * Place of the track on the output timeline. The mix threads treat a track as due when
         * startTimeUs is at or before their clock and endTimeUs is at or after it;
         * updateMaxTimestamp derives the durations from endTimeUs.
         */
        public long startTimeUs = -1L;
        public long endTimeUs = -1L;
        /**
         * Playback rate, always positive because applyTrackSpeed refuses 0 and below. It scales
         * file-video frame timing, drives the transformer's speed for audio, and shortens the
         * output length that setTrackTimeRange2 allows.
         */
        public float speed = 1.0F;
        /**
         * Pitch factor handed to the AudioTransformer; setTrackPitch accepts only positive values.
         */
        public float pitch = 1.0F;
        /**
         * Clip range inside the source in microseconds. Decoding seeks near sourceStartUs when it
         * is above 0 and stops queuing input once a sample's time exceeds sourceEndUs.
         */
        public long sourceStartUs = -1L;
        public long sourceEndUs = -1L;
        /**
         * started is set when the producer thread begins, finished when it ends for any reason.
         * The video mix skips finished tracks; the audio mix still reads a finished track until
         * its queue is empty.
         */
        public AtomicBoolean started = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        public AtomicBoolean stopped = new AtomicBoolean(false);

        private BaseTrack() {}
        /**
         * Set when the track's decoder cannot be created or its producer throws; both mix threads
         * then skip the track instead of waiting on it.
         */
        public AtomicBoolean paused = new AtomicBoolean(false);
    }

    /**
     * Result of getMediaInfo. Each list is null when the file has no track of that kind, and
     * duration is the largest track duration in microseconds.
     */
    public static class MediaInfo {
        public ArrayList<AudioInfo> audioInfoList;
        public long duration;
        public ArrayList<VideoInfo> videoInfoList;
    }

    /**
     * Description of one video track; each field stays 0 when its key is absent from the track
     * format.
     */
    public static class VideoInfo {
        public int bitRate;
        public long duration;
        public float frameRate;
        public int height;
        public int iFrameInterval;
        public MediaFormat mediaFormat;
        public int rotateAngle;
        public int trackIndex;
        public int width;
    }

    /**
     * Description of one audio track; each field stays 0 when its key is absent from the track
     * format.
     */
    public static class AudioInfo {
        public int bitRate;
        public int channelCount;
        public long duration;
        public MediaFormat mediaFormat;
        public int pcmFormat;
        public int sampleRate;
        public int trackIndex;
    }

    // Marks the audio side as done; once the video side is idle or done too, the compose is finished.
    public static void onAudioComposeFinished(MediaComposer composer, ComposeContext context) {
        // A null context is ignored. audioFinished is set first, so the video side, finishing
        // later, sees the audio side as done and does the release itself.
        if (context != null) {
            context.audioFinished.getAndSet(true);
            // finishHandled.getAndSet lets exactly one caller through for this compose, even when
            // the audio and video sides finish at the same moment; startCompose resets it for the
            // next compose. The other side must be idle or finished before this branch runs.
            if ((!context.videoComposing.get() || context.videoFinished.get())
                    && !context.finishHandled.getAndSet(true)) {
                // Read before releaseAll, which clears the stop flag at its end.
                boolean interrupted = context.stopFlag.get()
                        || (context.cancelFlag != null && context.cancelFlag.get());
                // releaseAll waits for the remaining threads, releases codecs, surface, muxer and
                // stream, and clears state; the result is reported only after that.
                composer.releaseAll(context);
                AtomicBoolean errorFlag = context.errorFlag;
                // An error or an interruption deletes the partial output before onInterrupt is
                // called; a clean run keeps the file and reports onFinish.
                if (errorFlag != null && errorFlag.get() || interrupted) {
                    new File(context.outputPath).delete();
                }
                if (context.listener != null) {
                    AtomicBoolean flag = context.errorFlag;
                    if (flag != null && flag.get() || interrupted) {
                        context.listener.onInterrupt(context.outputPath);
                    } else {
                        // The second argument is wall-clock milliseconds since startCompose; e.g.
                        // a compose started at 10,000 ms and finished at 25,500 ms reports 15,500.
                        context.listener.onFinish(context.outputPath, System.currentTimeMillis() - context.startTimeMs);
                    }
                }
                // errorFlag is reset so the next compose on this context starts without an error.
                AtomicBoolean flag = context.errorFlag;
                if (flag != null) {
                    flag.getAndSet(false);
                }
            }
        }
    }

    /**
     * Records the failure and marks the audio side finished without releasing anything or calling
     * the listener. The failing thread's finally block later calls onAudioComposeFinished, which
     * sees errorFlag, deletes the output and reports onInterrupt.
     */
    public static void onAudioComposeError(MediaComposer composer, ComposeContext context, Exception e) {
        if (context != null) {
            AtomicBoolean errorFlag = context.errorFlag;
            if (errorFlag != null) {
                errorFlag.getAndSet(true);
            } else {
                context.errorFlag = new AtomicBoolean(true);
            }
            context.audioFinished.getAndSet(true);
        }
    }

    // Marks the video side as done; once the audio side is idle or done too, the compose is finished.
    public static void onVideoComposeFinished(MediaComposer composer, ComposeContext context) {
        // Mirror of onAudioComposeFinished for the video side; whichever side finishes last
        // performs the release and the report.
        if (context != null) {
            context.videoFinished.getAndSet(true);
            if ((!context.audioComposing.get() || context.audioFinished.get())
                    && !context.finishHandled.getAndSet(true)) {
                // Read before releaseAll, which clears the stop flag at its end.
                boolean interrupted = context.stopFlag.get()
                        || (context.cancelFlag != null && context.cancelFlag.get());
                composer.releaseAll(context);
                AtomicBoolean errorFlag = context.errorFlag;
                if (errorFlag != null && errorFlag.get() || interrupted) {
                    new File(context.outputPath).delete();
                }
                if (context.listener != null) {
                    AtomicBoolean flag = context.errorFlag;
                    if (flag != null && flag.get() || interrupted) {
                        context.listener.onInterrupt(context.outputPath);
                    } else {
                        context.listener.onFinish(context.outputPath, System.currentTimeMillis() - context.startTimeMs);
                    }
                }
                AtomicBoolean flag = context.errorFlag;
                if (flag != null) {
                    flag.getAndSet(false);
                }
            }
        }
    }

    /**
     * Same as onAudioComposeError, but marks the video side finished.
     */
    public static void onVideoComposeError(MediaComposer composer, ComposeContext context, Exception e) {
        if (context != null) {
            AtomicBoolean errorFlag = context.errorFlag;
            if (errorFlag != null) {
                errorFlag.getAndSet(true);
            } else {
                context.errorFlag = new AtomicBoolean(true);
            }
            context.videoFinished.getAndSet(true);
        }
    }

    // Returns null when the file has no audio or video track; on a read error returns what was collected so far.
    public static MediaInfo getMediaInfo(String path) {
        // mediaInfo is created with the first audio or video track found, so a file that has
        // neither returns null.
        MediaInfo mediaInfo = null;
        if (path == null) {
            return null;
        }
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int trackCount = extractor.getTrackCount();
            ArrayList<VideoInfo> videoInfoList = null;
            ArrayList<AudioInfo> audioInfoList = null;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                // Tracks whose mime type starts with neither audio/ nor video/ are skipped.
                String mime = trackFormat.getString("mime");
                if (mime.startsWith("audio/")) {
                    AudioInfo info = new AudioInfo();
                    if (audioInfoList == null) {
                        audioInfoList = new ArrayList<>();
                        if (mediaInfo == null) {
                            mediaInfo = new MediaInfo();
                        }
                        mediaInfo.audioInfoList = audioInfoList;
                    }
                    audioInfoList.add(info);
                    info.trackIndex = i;
                    info.mediaFormat = trackFormat;
                    if (trackFormat.containsKey("durationUs")) {
                        long duration = trackFormat.getLong("durationUs");
                        info.duration = duration;
                        // The overall duration is the largest duration of any audio or video
                        // track; e.g. 9.8 s of audio and 10 s of video give 10,000,000.
                        if (mediaInfo.duration < duration) {
                            mediaInfo.duration = duration;
                        }
                    }
                    if (trackFormat.containsKey("pcm-encoding")) {
                        info.pcmFormat = trackFormat.getInteger("pcm-encoding");
                    }
                    if (trackFormat.containsKey("channel-count")) {
                        info.channelCount = trackFormat.getInteger("channel-count");
                    }
                    if (trackFormat.containsKey("sample-rate")) {
                        info.sampleRate = trackFormat.getInteger("sample-rate");
                    }
                    if (trackFormat.containsKey("bitrate")) {
                        info.bitRate = trackFormat.getInteger("bitrate");
                    }
                } else if (mime.startsWith("video/")) {
                    VideoInfo info = new VideoInfo();
                    if (videoInfoList == null) {
                        videoInfoList = new ArrayList<>();
                        if (mediaInfo == null) {
                            mediaInfo = new MediaInfo();
                        }
                        mediaInfo.videoInfoList = videoInfoList;
                    }
                    videoInfoList.add(info);
                    info.trackIndex = i;
                    info.mediaFormat = trackFormat;
                    if (trackFormat.containsKey("durationUs")) {
                        long duration = trackFormat.getLong("durationUs");
                        info.duration = duration;
                        if (mediaInfo.duration < duration) {
                            mediaInfo.duration = duration;
                        }
                    }
                    if (trackFormat.containsKey("width")) {
                        info.width = trackFormat.getInteger("width");
                    }
                    if (trackFormat.containsKey("height")) {
                        info.height = trackFormat.getInteger("height");
                    }
                    if (trackFormat.containsKey("rotation-degrees")) {
                        info.rotateAngle = trackFormat.getInteger("rotation-degrees");
                    }
                    if (trackFormat.containsKey("frame-rate")) {
                        info.frameRate = trackFormat.getInteger("frame-rate");
                    }
                    if (trackFormat.containsKey("bitrate")) {
                        info.bitRate = trackFormat.getInteger("bitrate");
                    }
                    if (trackFormat.containsKey("i-frame-interval")) {
                        info.iFrameInterval = trackFormat.getInteger("i-frame-interval");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The extractor is released whether reading succeeded or not.
            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mediaInfo;
    }

    /**
     * Tears down one compose in a fixed order: stopFlag first so every loop exits, then the audio
     * side (producers, mix and encode threads, encoder, stream), then the video side (producers,
     * layers, threads, surface, encoder), then the muxer. Flags are cleared last so a new compose
     * can start on this context.
     */
    public final void releaseAll(ComposeContext ctx) {
        // A second call that overlaps, such as the other finish callback or a failing
        // startCompose, returns at once while the first is still tearing down.
        if (ctx.releasing.getAndSet(true)) {
            return;
        }

        // Every producer, mix and encode loop checks stopFlag, so setting it first lets them leave
        // before their resources are released.
        ctx.stopFlag.getAndSet(true);

        // The read lock keeps the track list from changing while it is walked; add and remove
        // methods take the write lock.
        ctx.audioTrackLock.readLock().lock();

        try {
            for (AudioBaseTrack track : ctx.audioTracks) {
                if (track == null) {
                    continue;
                }
                // Waits for each track's start latch to count down, so its extractor and codec are
                // not released while they are still in use. The offer thread may be blocked in put
                // on its queue of one that the mix no longer takes from (a track past its end), so
                // the queue is emptied while waiting; the thread then sees the stop flag and ends.
                CountDownLatch startLatch = track.startLatch;
                if (startLatch != null) {
                    try {
                        while (!startLatch.await(BUFFER_OFFER_DELAY_MS, TimeUnit.MILLISECONDS)) {
                            track.frameQueue.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // File tracks own an extractor and a decoder. Each field is set to null in
                // finally, so a later call does not release the same object twice.
                if (track instanceof FileAudioTrack) {
                    FileAudioTrack fileTrack = (FileAudioTrack) track;

                    if (fileTrack.extractor != null) {
                        try {
                            fileTrack.extractor.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            fileTrack.extractor = null;
                        }
                    }

                    if (fileTrack.codec != null) {
                        try {
                            fileTrack.codec.stop();
                            fileTrack.codec.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            fileTrack.codec = null;
                        }
                    }
                }

                // The native resampler is destroyed and cleared, so a later compose creates a
                // fresh one.
                if (track.resampler != null) {
                    try {
                        track.resampler.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        track.resampler = null;
                    }
                }
            }

            // audioMixLatch is counted down at the end of AudioMixThread.run. Waiting here keeps
            // the encoder alive until the mix has queued its end marker.
            if (ctx.audioMixLatch != null) {
                try {
                    ctx.audioMixLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Waits for AudioEncodeAndMuxThread to leave its loop, so the encoder is not stopped
            // while it is being drained. That thread counts the latch down and sets it to null
            // before it calls the finish callback, so a releaseAll running on it finds no latch
            // and does not wait on itself.
            if (ctx.audioEncodeLatch != null) {
                try {
                    ctx.audioEncodeLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stopped and released only after both audio threads have returned.
            if (ctx.audioEncoder != null) {
                try {
                    ctx.audioEncoder.stop();
                    ctx.audioEncoder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.audioEncoder = null;
                }
            }

            // In audio-only mode the MP3 stream is closed here; the later check near the end then
            // finds it null.
            if (ctx.outputStream != null) {
                try {
                    ctx.outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.outputStream = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if teardown throws: resets the audio clock, progress, queue and flags for
            // the next compose, and then unlocks.
            ctx.audioProgress = 0f;
            ctx.audioPtsUs = 0L;
            ctx.audioTrackIndex = -1;
            ctx.audioFrameQueue.clear();
            ctx.audioEncodeFormat = null;
            ctx.audioFrame = null;
            ctx.audioComposing.getAndSet(false);
            ctx.audioFinished.getAndSet(false);
            ctx.audioTrackLock.readLock().unlock();
        }

        ctx.videoTrackLock.readLock().lock();
        try {
            for (VideoBaseTrack track : ctx.videoTracks) {
                if (track == null) {
                    continue;
                }
                // This wait has no timeout. Video producers wait for consumption in
                // BUFFER_OFFER_DELAY_MS slices, check stopFlag between slices, and count the latch
                // down on exit.
                if (track.startLatch != null) {
                    try {
                        track.startLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (track instanceof FileVideoTrack) {
                    FileVideoTrack fileTrack = (FileVideoTrack) track;
                    if (fileTrack.extractor != null) {
                        try {
                            fileTrack.extractor.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            fileTrack.extractor = null;
                        }
                    }

                    if (fileTrack.codec != null) {
                        try {
                            fileTrack.codec.stop();
                            fileTrack.codec.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            fileTrack.codec = null;
                        }
                    }
                }

                // Each track's layer is removed from the render surface, including layers of
                // tracks that never produced a frame.
                if (ctx.renderSurface != null) {
                    try {
                        ctx.renderSurface.removeLayer(track.layerId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Waits for VideoMixThread, which signals end of input to the encoder before counting
            // this latch down.
            if (ctx.videoMixLatch != null) {
                try {
                    ctx.videoMixLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Waits for the video encode thread; as on the audio side, that thread clears the
            // latch before calling the finish callback.
            if (ctx.videoEncodeLatch != null) {
                try {
                    ctx.videoEncodeLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The render surface is released before the encoder whose input surface it draws into.
            if (ctx.renderSurface != null) {
                try {
                    ctx.renderSurface.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.renderSurface = null;
                }
            }

            if (ctx.videoEncoder != null) {
                try {
                    ctx.videoEncoder.stop();
                    ctx.videoEncoder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.videoEncoder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ctx.videoProgress = 0f;
            ctx.videoEncodeFormat = null;
            ctx.videoPtsUs = 0L;
            ctx.videoTrackIndex = -1;
            ctx.videoFrame = null;
            ctx.videoComposing.getAndSet(false);
            ctx.videoFinished.getAndSet(false);
            ctx.videoTrackLock.readLock().unlock();
        }

        // The muxer is shared by both encode threads, so it is released only after both sides are
        // torn down; muxerStarted is reset with it.
        MediaMuxer muxer = ctx.muxer;
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.muxer = null;
                ctx.muxerStarted = false;
            }
        }

        FileOutputStream outputStream = ctx.outputStream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.outputStream = null;
            }
        }

        // Counters and flags are cleared last. stopFlag returns to false only here, which is why
        // the finish callbacks read it before calling releaseAll.
        ctx.writtenBytes.getAndSet(0L);
        ctx.addedTrackCount.getAndSet(0);
        ctx.composing.getAndSet(false);
        ctx.stopFlag.getAndSet(false);
        // releasing is cleared at the very end, so the next compose on this context can be
        // released again.
        ctx.releasing.getAndSet(false);
    }

    /**
     * Raises audioDurationUs, videoDurationUs and durationUs to the largest endTimeUs among the
     * tracks; values only grow, so removing or shortening a track leaves them as they were. Input
     * tracks end at Integer.MAX_VALUE (2,147,483,647 us, about 35.8 minutes), surface tracks at
     * Long.MAX_VALUE, and either raises durationUs to that value.
     */
    public final void updateMaxTimestamp(Object composer) {
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            context.audioTrackLock.readLock().lock();
            try {
                for (int i = 0; i < context.audioTracks.size(); ++i) {
                    BaseTrack baseTrack = context.audioTracks.get(i);
                    if (baseTrack != null) {
                        if (context.audioDurationUs < baseTrack.endTimeUs) {
                            context.audioDurationUs = baseTrack.endTimeUs;
                        }
                        if (context.durationUs < baseTrack.endTimeUs) {
                            context.durationUs = baseTrack.endTimeUs;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.audioTrackLock.readLock().unlock();
            }
            context.videoTrackLock.readLock().lock();
            try {
                for (int i = 0; i < context.videoTracks.size(); ++i) {
                    BaseTrack baseTrack = context.videoTracks.get(i);
                    if (baseTrack != null) {
                        if (context.videoDurationUs < baseTrack.endTimeUs) {
                            context.videoDurationUs = baseTrack.endTimeUs;
                        }
                        if (context.durationUs < baseTrack.endTimeUs) {
                            context.durationUs = baseTrack.endTimeUs;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.videoTrackLock.readLock().unlock();
            }
        }
    }

    /**
     * Removes the track with this id from both lists, since the audio and video halves of a media
     * file share one id. Returns false while composing, and true when either list had the id.
     */
    public final boolean removeTrack2(Object composer, int trackId) {
        boolean removed = false;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            if (context.composing.get()) {
                return false;
            }

            // Each list takes its own write lock in turn; the two locks are never held together.
            context.audioTrackLock.writeLock().lock();

            try {
                for (int i = context.audioTracks.size() - 1; i >= 0; --i) {
                    BaseTrack track = context.audioTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        removed = true;
                        context.audioTracks.remove(i);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.audioTrackLock.writeLock().unlock();
            }

            context.videoTrackLock.writeLock().lock();

            try {
                VideoBaseTrack removedTrack = null;
                for (int i = context.videoTracks.size() - 1; i >= 0; --i) {
                    VideoBaseTrack track = context.videoTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        removedTrack = track;
                        removed = true;
                        context.videoTracks.remove(i);
                        break;
                    }
                }

                // Share tracks that point at the removed track lose their source, and startCompose
                // then skips them.
                if (removedTrack != null) {
                    // Tracks that shared the removed track as their source lose it.
                    for (int i = context.videoTracks.size() - 1; i >= 0; --i) {
                        VideoBaseTrack track = context.videoTracks.get(i);
                        if (track != null && track instanceof ShareSourceVideoTrack) {
                            ShareSourceVideoTrack shareTrack = (ShareSourceVideoTrack) track;
                            if (shareTrack.sourceTrack == removedTrack) {
                                shareTrack.sourceTrack = null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.videoTrackLock.writeLock().unlock();
            }

            // Durations are recomputed, but updateMaxTimestamp never lowers them.
            updateMaxTimestamp((Object) context);
            return removed;
        }

        return false;
    }

    /**
     * Sets leftVolume of the matching audio track. Volumes of 0 or below are refused. The return
     * inside try still runs finally, so the write lock is released on every path.
     */
    public final boolean setTrackVolume(Object composer, int trackId, float volume) {
        boolean found = false;
        if (composer != null && !(volume <= 0.0f) && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            context.audioTrackLock.writeLock().lock();

            try {
                for (int i = context.audioTracks.size() - 1; i >= 0; --i) {
                    AudioBaseTrack track = context.audioTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        found = true;
                        track.leftVolume = volume;
                        return true;
                    }
                }
                return found;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.audioTrackLock.writeLock().unlock();
            }
            return found;
        }
        return false;
    }

    /**
     * Stores rotation, crop and opacity on the matching video track. These reach the render
     * surface through setLayerClip when startCompose creates the layer.
     */
    public final boolean setVideoCrop(Object composer, int trackId, float rotation, float cropX, float cropY, float opacity) {
        boolean found = false;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            context.videoTrackLock.writeLock().lock();

            try {
                for (int i = context.videoTracks.size() - 1; i >= 0; --i) {
                    VideoBaseTrack track = context.videoTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        found = true;
                        track.rotation = rotation;
                        track.cropX = cropX;
                        track.cropY = cropY;
                        track.opacity = opacity;
                        return true;
                    }
                }
                return found;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                context.videoTrackLock.writeLock().unlock();
            }
            return found;
        }
        return false;
    }

    /**
     * EFillCrop maps to TextureRender.EScaleType.EFillCrop; EFitCenter is passed to
     * setLayerScaleType as null.
     */
    public enum EVideoScaleType {
        EFitCenter,//Fit center
        EFillCrop   //Fill crop & center crop
    }

    /**
     * Sets the clip range inside the source file for a file track. A start below 0 becomes 0, a
     * negative end means the end of the file, a range under 500 ms is refused, and an end past the
     * duration is cut to it. E.g. start 1 s, end -1, a 10 s file gives 1,000,000 to 10,000,000;
     * start 0, end 300,000 returns false.
     */
    public final boolean setTrackTimeRange(Object context, int trackId, long startTime, long endTime) {
        if (null == context || !(context instanceof ComposeContext)) {
            return false;
        }

        if (startTime < 0) {
            startTime = 0;
        }

        // This 500 ms check runs before a negative end is resolved; the range is checked again
        // once the end has been replaced by the file duration.
        if (endTime >= 0 && endTime - startTime < 500000L) {
            return false;
        }

        boolean result = false;
        ComposeContext composeContext = (ComposeContext)context;

        if (composeContext.released.get()) {
            return false;
        }

        composeContext.audioTrackLock.writeLock().lock();
        try {
            for (int i = composeContext.audioTracks.size() - 1; i >= 0; i--) {
                AudioBaseTrack audioTrack = composeContext.audioTracks.get(i);

                if (null == audioTrack) {
                    continue;
                }

                if (audioTrack.trackId != trackId) {
                    continue;
                }

                // Only FileAudioTrack has a source range; other audio tracks with this id are left
                // unchanged.
                if (audioTrack instanceof FileAudioTrack) {
                    FileAudioTrack fileAudioTrack = (FileAudioTrack)audioTrack;

                    // An end resolved here from the audio duration stays resolved for the video
                    // loop below, where it is then capped at the video duration.
                    if (endTime < 0) {
                        endTime = fileAudioTrack.durationUs;
                    }

                    if (endTime - startTime >= 500000L) {
                        result = true;
                        fileAudioTrack.sourceStartUs = startTime;
                        fileAudioTrack.sourceEndUs = endTime;

                        if (endTime > fileAudioTrack.durationUs) {
                            fileAudioTrack.sourceEndUs = fileAudioTrack.durationUs;
                        }
                    }
                    // The first matching file track ends the search.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.audioTrackLock.writeLock().unlock();
        }

        composeContext.videoTrackLock.writeLock().lock();
        try {
            for (int i = composeContext.videoTracks.size() - 1; i >= 0; i--) {
                VideoBaseTrack videoTrack = composeContext.videoTracks.get(i);

                if (null == videoTrack) {
                    continue;
                }

                if (videoTrack.trackId != trackId) {
                    continue;
                }

                if (videoTrack instanceof FileVideoTrack) {
                    FileVideoTrack fileVideoTrack = (FileVideoTrack) videoTrack;

                    if (endTime < 0) {
                        endTime = fileVideoTrack.durationUs;
                    }

                    if (endTime - startTime >= 500000L) {
                        result = true;
                        fileVideoTrack.sourceStartUs = startTime;
                        fileVideoTrack.sourceEndUs = endTime;
                        if (endTime > fileVideoTrack.durationUs) {
                            fileVideoTrack.sourceEndUs = fileVideoTrack.durationUs;
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.videoTrackLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Changes only the stored scale type of the matching video track; startCompose maps it for the
     * layer.
     */
    public final boolean setScaleType(Object context, int trackId, EVideoScaleType scaleType) {
        if (null == context || !(context instanceof ComposeContext)) {
            return false;
        }

        boolean result = false;
        ComposeContext composeContext = (ComposeContext)context;
        composeContext.videoTrackLock.writeLock().lock();

        try {
            for (int i = composeContext.videoTracks.size() - 1; i >= 0; i--) {
                VideoBaseTrack videoTrack = composeContext.videoTracks.get(i);

                if (null == videoTrack) {
                    continue;
                }

                if (videoTrack.trackId != trackId) {
                    continue;
                }

                result = true;
                if (videoTrack.scaleType != scaleType) {
                    videoTrack.scaleType = scaleType;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.videoTrackLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Stores a filter, which may be null, on the matching video track.
     */
    public final boolean setRenderFilter(Object context, int trackId, RenderFilter filter) {
        if (null == context || !(context instanceof ComposeContext)) {
            return false;
        }

        boolean result = false;
        ComposeContext composeContext = (ComposeContext)context;
        composeContext.videoTrackLock.writeLock().lock();

        try {
            for (int i = composeContext.videoTracks.size() - 1; i >= 0; i--) {
                VideoBaseTrack videoTrack = composeContext.videoTracks.get(i);

                if (null == videoTrack) {
                    continue;
                }

                if (videoTrack.trackId != trackId) {
                    continue;
                }

                result = true;
                videoTrack.filter = filter;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            composeContext.videoTrackLock.writeLock().unlock();
        }
        return result;
    }

    //通过Canvas绘制输入的视频轨
    public class CanvasInputTrack extends VideoBaseTrack {
        /**
         * Canvas of the layer, set by startCompose from getCanvasLayerCanvas once the layer
         * exists; offerCanvasFrames passes it to the listener's onDraw on every frame.
         */
        public Canvas canvas;

        public CanvasInputTrack() {
            super();
        }

        public static Canvas setCanvas(CanvasInputTrack track, Canvas canvas) {
            track.canvas = canvas;
            return canvas;
        }
        public OnCanvasInputTrackListener canvasListener;
    }

    //通过颜色数据输入的视频轨
    public class ColorsInputTrack extends VideoBaseTrack {
        //颜色数据宽度
        public int colorsWidth;
        //颜色数据高度
        public int colorsHeight;
        /**
         * Colour data for the layer, width * height ints, allocated in addColorsInputTrack.
         * offerColorFrames writes it under the write lock, and the layer's fetch callback returns
         * it under the read lock.
         */
        public IntBuffer colorBuffer;
        /**
         * Pixel order flag passed to addColorsInputLayer.
         */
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
        public OnColorsInputTrackListener colorsListener;
        /**
         * Frame size used when converting yuvBytes to RGB; the caller gives it in
         * addColorsInputTrack.
         */
        public int outputWidth;
        public int outputHeight;

        public static int getOutputWidth(ColorsInputTrack track) {
            return track.outputWidth;
        }

        public static int getOutputHeight(ColorsInputTrack track) {
            return track.outputHeight;
        }
    }

    //通过Surface输入的视频轨
    public class SurfaceInputTrack extends VideoBaseTrack {
        /**
         * Passed to addSurfaceInputLayer when startCompose creates the layer.
         */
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
        /**
         * Set from the isCamera argument of addSurfaceInputTrack.
         */
        public boolean  frameAvailable;
        public OnSurfaceInputTrackListener surfaceListener;

        public static boolean isFrameAvailable(SurfaceInputTrack track) {
            return track.frameAvailable;
        }

        public static boolean setFrameAvailable(SurfaceInputTrack track, boolean frameAvailable) {
            track.frameAvailable = frameAvailable;
            return frameAvailable;
        }
    }

    /**
     * Chooses the default output size and the divisor of the video bitrate in startCompose.
     */
    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh;

        EComposeQualityType() {}
    }

    /**
     * EComposeOnyAudio writes MP3 to a plain file and ignores video; EComposeOnyVideo writes MP4
     * without audio; EComposeDefault writes MP4 with both.
     */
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
        if (composeContextObject == null || !(composeContextObject instanceof ComposeContext)) {
            return false;
        }

        ComposeContext composeContext = (ComposeContext) composeContextObject;
        // One compose per context at a time; composing is set to true before any work, so a second
        // call returns false.
        if (composeContext.composing.get()) {
            return false;
        }

        composeContext.outputPath = outPath;
        composeContext.cancelFlag = cancelFlag;
        composeContext.listener = composerStateListener;

        // finishHandled is reset so the finish callback can run exactly once for this compose.
        composeContext.composing.getAndSet(true);
        composeContext.finishHandled.getAndSet(false);
        // Start time for the elapsed milliseconds later passed to onFinish.
        composeContext.startTimeMs = System.currentTimeMillis();
        boolean hasAudio = false;
        boolean hasVideo = false;
        MediaCodecList mediaCodecList = null;

        //根据编码模式创建编辑器
        try {
            File outFile = new File(outPath);
            // Creates the output directory when it is missing. A path without a parent directory
            // makes getParentFile return null; the exception is caught below, and the output check
            // then fails the start.
            if ((!outFile.getParentFile().exists() ||
                    !outFile.getParentFile().isDirectory()) &&
                    !outFile.getParentFile().mkdirs()) {
                composeContext.composing.getAndSet(false);
                return false;
            }

            // Audio-only output is raw MP3 bytes written to a FileOutputStream; the other modes
            // write MP4 through MediaMuxer.
            if (composeContext.composeMode == EComposeMode.EComposeOnyAudio) {
                composeContext.outputStream = new FileOutputStream(composeContext.outputPath);
            } else {
                composeContext.muxer = new MediaMuxer(composeContext.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                composeContext.muxer.setOrientationHint(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Opening the output failed: releaseAll clears composing and the other state, and the
        // start fails.
        if ((composeContext.composeMode == EComposeMode.EComposeOnyAudio && composeContext.outputStream == null) ||
                (composeContext.composeMode != EComposeMode.EComposeOnyAudio && composeContext.muxer == null)) {
            releaseAll(composeContext);
            return false;
        }

        //准备创建各种编解码器
        if (composeContext.composeMode != EComposeMode.EComposeOnyVideo) {
            // Audio setup holds the read lock, so tracks cannot be added or removed while decoders
            // are configured.
            composeContext.audioTrackLock.readLock().lock();
            try {
                Iterator<?> iterator = composeContext.audioTracks.iterator();
                while (iterator.hasNext()) {
                    AudioBaseTrack audioTrack = (AudioBaseTrack) iterator.next();
                    if (audioTrack == null) {
                        continue;
                    }

                    //为文件音轨创建解码器，创建失败的音轨不参与合成
                    if (audioTrack instanceof FileAudioTrack) {
                        FileAudioTrack fileAudioTrack = (FileAudioTrack) audioTrack;
                        // One MediaCodecList is built lazily and shared by the audio and video
                        // setup below.
                        if (mediaCodecList == null) {
                            mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                        }

                        String decoderName = mediaCodecList.findDecoderForFormat(fileAudioTrack.format);
                        if (decoderName != null) {
                            try {
                                fileAudioTrack.codec = MediaCodec.createByCodecName(decoderName);
                                fileAudioTrack.codec.configure(fileAudioTrack.format, null, null, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A track whose decoder cannot be created is paused and does not
                                // count towards hasAudio; the mix skips paused tracks.
                                fileAudioTrack.paused.getAndSet(true);
                                continue;
                            }
                        }
                    }

                    // Reached for every non-null track that was not paused above, including input
                    // tracks and file tracks for which no decoder name was found.
                    hasAudio = true;
                }

                if (hasAudio) {
                    //非纯音频合成使用AAC编码器，纯音频合成使用mp3编码器
                    if (composeContext.composeMode != EComposeMode.EComposeOnyAudio) {
                        //创建音频编码器
                        composeContext.audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                        // When codec info is available, the encoder's capabilities clamp channel
                        // count, sample rate and bitrate before the AAC format is built.
                        MediaCodecInfo mediaCodecInfo = composeContext.audioEncoder.getCodecInfo();
                        if (mediaCodecInfo != null) {
                            MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_AUDIO_AAC);
                            MediaCodecInfo.AudioCapabilities audioCapabilities = capabilities.getAudioCapabilities();
                            // The buffer-size formula below assumes the 2 bytes per sample of
                            // 16-bit PCM.
                            composeContext.pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                            composeContext.channelCount = 2;
                            // E.g. an encoder limited to one input channel turns the stereo
                            // default into mono.
                            if (composeContext.channelCount > audioCapabilities.getMaxInputChannelCount()) {
                                composeContext.channelCount = audioCapabilities.getMaxInputChannelCount();
                            }
                            if (composeContext.sampleRate <= 0) {
                                composeContext.sampleRate = 44100;
                            }
                            // The rate is clamped between the lower bound of the first range and
                            // the upper bound of the last; e.g. a requested 96000 with ranges up
                            // to 48000 becomes 48000, and an unset rate first becomes 44100.
                            Range<Integer>[] sampleRateRanges = audioCapabilities.getSupportedSampleRateRanges();
                            if (sampleRateRanges != null && sampleRateRanges.length > 0) {
                                int minSampleRate = sampleRateRanges[0].getLower();
                                int maxSampleRate = sampleRateRanges[sampleRateRanges.length - 1].getUpper();
                                if (composeContext.sampleRate < minSampleRate) {
                                    composeContext.sampleRate = minSampleRate;
                                } else if (composeContext.sampleRate > maxSampleRate) {
                                    composeContext.sampleRate = maxSampleRate;
                                }
                            }

                            // 96 kbps, clamped to the encoder's bitrate range.
                            composeContext.audioBitrate = 96000;
                            Range<Integer> bitrateRange = audioCapabilities.getBitrateRange();
                            if (bitrateRange != null) {
                                int minBitrate = bitrateRange.getLower();
                                int maxBitrate = bitrateRange.getUpper();
                                if (composeContext.audioBitrate < minBitrate) {
                                    composeContext.audioBitrate = minBitrate;
                                } else if (composeContext.audioBitrate > maxBitrate) {
                                    composeContext.audioBitrate = maxBitrate;
                                }
                            }

                            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                                    composeContext.sampleRate,
                                    composeContext.channelCount);
                            // Duration hint taken from updateMaxTimestamp.
                            audioFormat.setLong(MediaFormat.KEY_DURATION, composeContext.audioDurationUs);
                            audioFormat.setInteger("pcm-encoding", composeContext.pcmEncoding);
                            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, composeContext.audioBitrate);
                            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                            // Room for one 64 KiB input buffer; the mix sends 4096-byte frames.
                            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024);
                            composeContext.audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        }
                    } else {
                        // MP3 path: 16-bit stereo, 44100 Hz unless a rate was set, and
                        // requestedAudioBitrate or 96000; MP3Encoder.init gets 5 as its last
                        // argument.
                        composeContext.pcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                        composeContext.channelCount = 2;
                        if (composeContext.sampleRate <= 0) {
                            composeContext.sampleRate = 44100;
                        }

                        composeContext.audioBitrate = composeContext.requestedAudioBitrate;
                        if (composeContext.audioBitrate <= 0) {
                            composeContext.audioBitrate = 96000;
                        }
                        //创建mp3编码器
                        composeContext.mp3Encoder = new MP3Encoder();
                        composeContext.mp3Encoder.init(composeContext.sampleRate,
                                composeContext.channelCount,
                                composeContext.audioBitrate,
                                5);
                    }

                    //每秒16位PCM数据的字节数
                    composeContext.audioBufferSize = (long) (composeContext.sampleRate * 2 *
                            composeContext.channelCount);
                }
            } catch (Exception e) {
                // Any failure disables audio; an encoder already created stays in the context for
                // releaseAll to free.
                e.printStackTrace();
                hasAudio = false;
            } finally {
                composeContext.audioTrackLock.readLock().unlock();
            }
        }

        //准备创建各种编解码器
        if (composeContext.composeMode != EComposeMode.EComposeOnyAudio) {
            // Video setup holds the read lock for the same reason as audio.
            composeContext.videoTrackLock.readLock().lock();
            try {
                composeContext.composeQuality = composeContext.composeQuality;
                composeContext.videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                MediaCodecInfo mediaCodecInfo = composeContext.videoEncoder.getCodecInfo();
                if (mediaCodecInfo != null) {
                    MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    int width = composeContext.outputWidth;
                    int height = composeContext.outputHeight;
                    // Without an output size, the size comes from the quality level. Low is
                    // 640x960, Normal 720x1280 and High 1080x1920, and any other value uses
                    // Normal.
                    if (width <= 0 || height <= 0) {
                        if (composeContext.composeQuality == EComposeQualityType.EQualityLow) {
                            width = 640;
                            height = 960;
                        } else if (composeContext.composeQuality == EComposeQualityType.EQualityNormal) {
                            width = 720;
                            height = 1280;
                        } else if (composeContext.composeQuality == EComposeQualityType.EQualityHigh) {
                            width = 1080;
                            height = 1920;
                        } else {
                            width = 720;
                            height = 1280;
                        }
                    }

                    // Aspect ratios let one dimension follow the other when clamping. E.g.
                    // 1080x1920 against a height limit of 1088, with the width in range: the
                    // height becomes 1088 and the width 1088 * 0.5625 = 612.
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

                    // Odd sizes are rounded down to even, as 4:2:0 video halves both dimensions
                    // for colour; e.g. 613x1089 becomes 612x1088.
                    if (width % 2 != 0) {
                        width--;
                    }
                    if (height % 2 != 0) {
                        height--;
                    }

                    // A second clamp after rounding keeps the size inside the encoder's ranges,
                    // even when that shifts the aspect ratio slightly.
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
                    composeContext.outputWidth = width;
                    composeContext.outputHeight = height;
                    // pixelCount drives the bitrate below.
                    composeContext.pixelCount = composeContext.outputWidth * composeContext.outputHeight;

                    composeContext.frameRate = composeContext.requestedFrameRate;
                    // The frame rate is the requested one, or 30 when it is 0, negative or above
                    // 30.
                    if (composeContext.frameRate <= 0 || composeContext.frameRate > 30) {
                        composeContext.frameRate = 30;
                    }
                    // Bitrate is pixelCount * 32 divided by 64, 32 or 4 for low, normal and high.
                    // E.g. 720x1280 = 921,600 pixels: 29,491,200 / 32 = 921,600 bps for normal,
                    // 460,800 for low and 7,372,800 for high. This replaces any bitrate stored by
                    // setVideoOutputParams.
                    composeContext.bitrate = composeContext.pixelCount * 32;
                    if (composeContext.composeQuality == EComposeQualityType.EQualityLow) {
                        composeContext.bitrate = composeContext.bitrate / 64;
                    } else if (composeContext.composeQuality == EComposeQualityType.EQualityNormal) {
                        composeContext.bitrate = composeContext.bitrate / 32;
                    } else if (composeContext.composeQuality == EComposeQualityType.EQualityHigh) {
                        composeContext.bitrate = composeContext.bitrate / 4;
                    } else {
                        composeContext.bitrate = composeContext.bitrate / 32;
                    }
                    Range<Integer> bitrateRange = videoCapabilities.getBitrateRange();
                    // Clamped to the encoder's supported bitrate range.
                    if (composeContext.bitrate < bitrateRange.getLower()) {
                        composeContext.bitrate = bitrateRange.getLower();
                    }
                    if (composeContext.bitrate > bitrateRange.getUpper()) {
                        composeContext.bitrate = bitrateRange.getUpper();
                    }
                }

                // Used when codec info was missing and no positive bitrate was stored. The frame
                // rate cancels out, so low gives pixelCount / 2, normal pixelCount and high
                // pixelCount * 8 bits per second.
                if (composeContext.bitrate <= 0) {
                    composeContext.bitrate = composeContext.pixelCount * composeContext.frameRate * 32;
                    if (composeContext.composeQuality == EComposeQualityType.EQualityLow) {
                        composeContext.bitrate = composeContext.bitrate / (composeContext.frameRate * 64);
                    } else if (composeContext.composeQuality == EComposeQualityType.EQualityNormal) {
                        composeContext.bitrate = composeContext.bitrate / (composeContext.frameRate * 32);
                    } else if (composeContext.composeQuality == EComposeQualityType.EQualityHigh) {
                        composeContext.bitrate = composeContext.bitrate / (composeContext.frameRate * 4);
                    } else {
                        composeContext.bitrate = composeContext.bitrate / (composeContext.frameRate * 32);
                    }
                }

                composeContext.bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
                // COLOR_FormatSurface: the encoder takes its frames from its input surface, into
                // which the render surface draws.
                int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

                MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, composeContext.outputWidth, composeContext.outputHeight);
                videoFormat.setLong(MediaFormat.KEY_DURATION, composeContext.videoDurationUs);
                videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
                videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, composeContext.frameRate);
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, composeContext.bitrate);
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, composeContext.iFrameInterval);
                // createInputSurface, called below, needs the encoder configured and not yet
                // started; VideoEncodeAndMuxThread starts it later.
                composeContext.videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // The render surface composites every layer at the output size.
                composeContext.renderSurface = new MISOSurface(composeContext.outputWidth, composeContext.outputHeight);

                composeContext.renderSurface.setBackgroundColor(composeContext.backgroundRed, composeContext.backgroundGreen, composeContext.backgroundBlue, composeContext.backgroundAlpha);
                composeContext.renderSurface.bindOutputSurface(composeContext.videoEncoder.createInputSurface());
                // The output surface stays locked while the layers are created and is unlocked
                // after the loop.
                composeContext.renderSurface.lockOutputSurface();
                composeContext.renderSurface.initRender();
                composeContext.renderSurface.setDrawBackgroundColor(composeContext.drawBackground);
                // E.g. 30 fps gives 33,333 us per mix step, and 25 fps gives 40,000.
                composeContext.videoFrameIntervalUs = 1000L * 1000L / composeContext.frameRate;

                Iterator<?> iterator = composeContext.videoTracks.iterator();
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

                        // A file track with no matching decoder keeps a null codec and gets no
                        // layer.
                        String decoderName = mediaCodecList.findDecoderForFormat(FileVideoTrack.getFormat(fileVideoTrack));
                        if (decoderName != null) {
                            try {
                                FileVideoTrack.setCodec(fileVideoTrack, MediaCodec.createByCodecName(decoderName));
                                // The layer is created first, because the decoder is configured
                                // with the layer's input surface as its output.
                                fileVideoTrack.layerId = composeContext.renderSurface.addSurfaceInputLayer(fileVideoTrack.width,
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
                                                // frame has been consumed. It takes the frame off
                                                // (frameOffered), so the mix waits for the next one,
                                                // sets frameConsumed and wakes the offer thread.
                                                synchronized (fileVideoTrack.finishLock) {
                                                    fileVideoTrack.frameOffered.getAndSet(false);
                                                    fileVideoTrack.frameConsumed.getAndSet(true);
                                                    fileVideoTrack.finishLock.notifyAll();
                                                }
                                            }
                                        });
                                composeContext.renderSurface.setLayerClip(fileVideoTrack.layerId,
                                        fileVideoTrack.rotation,
                                        fileVideoTrack.cropX,
                                        fileVideoTrack.cropY,
                                        fileVideoTrack.opacity);
                                composeContext.renderSurface.setLayerScaleType(fileVideoTrack.layerId,
                                        fileVideoTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                                // The decoder renders straight into the layer surface;
                                // offerFileFrames only starts it and feeds it.
                                FileVideoTrack.getCodec(fileVideoTrack).configure(FileVideoTrack.getFormat(fileVideoTrack), composeContext.renderSurface.getInputLayerSurface(fileVideoTrack.layerId), null, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // As on the audio side, a failed setup pauses the track, and it
                                // does not count towards hasVideo.
                                fileVideoTrack.paused.getAndSet(true);
                                continue;
                            }
                        }
                    } else if (videoTrack instanceof SurfaceInputTrack) {
                        SurfaceInputTrack surfaceTrack = (SurfaceInputTrack) videoTrack;
                        // Surface tracks get a layer but no decoder; their listener supplies each
                        // frame.
                        surfaceTrack.layerId = composeContext.renderSurface.addSurfaceInputLayer(surfaceTrack.width,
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
                                            surfaceTrack.frameOffered.getAndSet(false);
                                            surfaceTrack.frameConsumed.getAndSet(true);
                                            surfaceTrack.finishLock.notifyAll();
                                        }
                                    }
                                });
                        composeContext.renderSurface.setLayerClip(surfaceTrack.layerId, surfaceTrack.rotation, surfaceTrack.cropX, surfaceTrack.cropY, surfaceTrack.opacity);
                        composeContext.renderSurface.setLayerScaleType(surfaceTrack.layerId,
                                surfaceTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    } else if (videoTrack instanceof ColorsInputTrack) {
                        ColorsInputTrack colorsTrack = (ColorsInputTrack) videoTrack;
                        // Colors tracks get a layer that pulls its colour data through
                        // onFetchColors.
                        colorsTrack.layerId = composeContext.renderSurface.addColorsInputLayer(colorsTrack.width,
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
                                        // The read lock keeps the fetch from running while
                                        // offerColorFrames rewrites the buffer; the same IntBuffer
                                        // object is returned on every call.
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
                                            colorsTrack.frameOffered.getAndSet(false);
                                            colorsTrack.frameConsumed.getAndSet(true);
                                            colorsTrack.finishLock.notifyAll();
                                        }
                                    }
                                });
                        composeContext.renderSurface.setLayerClip(colorsTrack.layerId,
                                colorsTrack.rotation,
                                colorsTrack.cropX,
                                colorsTrack.cropY,
                                colorsTrack.opacity);
                        composeContext.renderSurface.setLayerScaleType(colorsTrack.layerId,
                                colorsTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    } else if (videoTrack instanceof CanvasInputTrack) {
                        CanvasInputTrack canvasTrack = (CanvasInputTrack) videoTrack;
                        // Canvas layer; its Canvas is fetched after creation and stored on the
                        // track.
                        canvasTrack.layerId = composeContext.renderSurface.addCanvasInputLayer(canvasTrack.width,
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
                                            canvasTrack.frameOffered.getAndSet(false);
                                            canvasTrack.frameConsumed.getAndSet(true);
                                            canvasTrack.finishLock.notifyAll();
                                        }
                                    }
                                });
                        CanvasInputTrack.setCanvas(canvasTrack, composeContext.renderSurface.getCanvasLayerCanvas(canvasTrack.layerId));
                        composeContext.renderSurface.setLayerClip(canvasTrack.layerId, canvasTrack.rotation, canvasTrack.cropX, canvasTrack.cropY, canvasTrack.opacity);
                        composeContext.renderSurface.setLayerScaleType(canvasTrack.layerId,
                                canvasTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    } else if (videoTrack instanceof ShareSourceVideoTrack) {
                        ShareSourceVideoTrack shareTrack = (ShareSourceVideoTrack) videoTrack;
                        // A share track whose source was removed is left without a layer.
                        if (ShareSourceVideoTrack.getSourceTrack(shareTrack) == null) {
                            continue;
                        }
                        // Reads the source's layerId, which this loop assigns, so it is current
                        // only when the source comes earlier in videoTracks;
                        // addShareSourceVideoTrack appends after the source, and
                        // changeVideoTrackOrder can move either one.
                        shareTrack.layerId = composeContext.renderSurface.addShareSourceLayer(ShareSourceVideoTrack.getSourceTrack(shareTrack).layerId,
                                shareTrack.posX,
                                shareTrack.posY,
                                shareTrack.scaleX,
                                shareTrack.scaleY,
                                shareTrack.filter);
                        composeContext.renderSurface.setLayerClip(shareTrack.layerId, shareTrack.rotation, shareTrack.cropX, shareTrack.cropY, shareTrack.opacity);
                        composeContext.renderSurface.setLayerScaleType(shareTrack.layerId,
                                shareTrack.scaleType == EVideoScaleType.EFillCrop ? TextureRender.EScaleType.EFillCrop : null);
                    }

                    //共享画面源的视频轨不单独计为视频输入
                    if (!(videoTrack instanceof ShareSourceVideoTrack)) {
                        hasVideo = true;
                    }
                }

                // Unlocks the output surface that was locked before the layers were added.
                composeContext.renderSurface.unlockOutputSurface();
            } catch (Exception e) {
                e.printStackTrace();
                // A failure disables video; audio, if it was set up, still runs.
                hasVideo = false;
            } finally {
                composeContext.videoTrackLock.readLock().unlock();
            }
        }

        // Nothing to compose: release, delete the empty output and fail.
        if (!hasAudio && !hasVideo) {
            releaseAll(composeContext);
            new File(composeContext.outputPath).delete();
            return false;
        }

        // MediaMuxer needs every track added before start, so each encode thread counts down its
        // latch after addTrack and waits for the other's before starting the muxer. A side that
        // will not run counts its latch down and sets it to null here, so the other side does not
        // wait for it.
        composeContext.audioFormatLatch = new CountDownLatch(1);
        composeContext.videoFormatLatch = new CountDownLatch(1);

        if (hasAudio) {
            // Each mix thread starts its own encode-and-mux thread and the per-track producers.
            composeContext.audioMixThread = new AudioMixThread();
            AudioMixThread.setComposeContext(composeContext.audioMixThread, composeContext);
            composeContext.audioMixThread.start();
        } else {
            composeContext.audioFormatLatch.countDown();
            composeContext.audioFormatLatch = null;
        }

        if (hasVideo) {
            composeContext.videoMixThread = new VideoMixThread();
            composeContext.videoMixThread.context = composeContext;
            composeContext.videoMixThread.start();
        } else {
            composeContext.videoFormatLatch.countDown();
            composeContext.videoFormatLatch = null;
        }

        //通知合成开始
        if (composeContext.listener != null) {
            try {
                // onStart(String) fires once per compose; the int overload fires per track from
                // the producers.
                composeContext.listener.onStart(composeContext.outputPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Callbacks run on composer threads. onFinish receives elapsed milliseconds, onProgress the
     * latest encoded time and a percent, onInterrupt the output path after the file has been
     * deleted, and onStart(int) and onStop(int) a track id.
     */
    public interface OnComposerStateListener {
        void onFinish(String outPath, long durationUs);
        void onInterrupt(String outPath);
        void onProgress(String outPath, long progressUs, int percent);
        void onStart(int type);
        void onStart(String outPath);
        void onStop(int error);
    }

    //
    // ExternalInputAudioTrack: audio frames are requested from the listener.
    //
    public class ExternalInputAudioTrack extends AudioBaseTrack {
        /**
         * Listener asked for each input frame; a null frame or null bytes end the track.
         */
        public OnAudioInputTrackListener audioListener;

        public ExternalInputAudioTrack() {
            super();
        }

        public static OnAudioInputTrackListener getAudioListener(ExternalInputAudioTrack track) {
            return track.audioListener;
        }
    }


    public int addColorsInputTrack(Object context, int width, int height,
                                   int outputWidth, int outputHeight, int frameRate,
                                   int posX, int posY,
                                   int rotationDegrees, boolean colorsOrder,
                                   OnColorsInputTrackListener listener) {
        // Returns the new track id, or 0 when an argument is invalid, the context was released or
        // the mode is audio-only.
        int trackId = 0;
        if (context != null && width > 0 && height > 0 && outputWidth > 0 && outputHeight > 0
                && frameRate > 0 && listener != null && context instanceof ComposeContext) {
            ComposeContext  ctx = (ComposeContext)context;
            if (!ctx.released.get() && ctx.composeMode != EComposeMode.EComposeOnyAudio) {
                ColorsInputTrack track = new ColorsInputTrack();
                trackId = track.hashCode();
                track.trackId = trackId;
                track.frameRate = frameRate;
                track.width = width;
                track.height = height;
                track.outputWidth = outputWidth;
                track.outputHeight = outputHeight;
                track.rotationDegrees = rotationDegrees;
                track.bgraOrder = colorsOrder;
                track.colorsListener = listener;
                track.startTimeUs = 0;
                // Input tracks run until their producer ends, so their end is Integer.MAX_VALUE,
                // which updateMaxTimestamp carries into the durations.
                track.endTimeUs = Integer.MAX_VALUE;
                // Sized width * height ints, one int per pixel.
                track.colorBuffer = IntBuffer.allocate(width * height);

                ctx.videoTrackLock.writeLock().lock();
                try {
                    ctx.videoTracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.videoTrackLock.writeLock().unlock();
                }
                updateMaxTimestamp(context);
            }
        }

        return trackId;
    }

    public int addCanvasInputTrack(Object context, int outputWidth, int outputHeight,
                                   OnCanvasInputTrackListener listener) {
        // Same rules as addColorsInputTrack; the canvas layer is sized outputWidth by
        // outputHeight.
        int trackId = 0;
        if (context != null && outputWidth > 0 && outputHeight > 0 && listener != null
                && context instanceof ComposeContext) {
            ComposeContext  ctx = (ComposeContext)context;
            if (!ctx.released.get() && ctx.composeMode != EComposeMode.EComposeOnyAudio) {
                CanvasInputTrack track = new CanvasInputTrack();
                trackId = track.hashCode();
                track.trackId = trackId;
                track.width = outputWidth;
                track.height = outputHeight;
                track.canvasListener = listener;
                track.startTimeUs = 0;
                track.endTimeUs = Integer.MAX_VALUE;

                ctx.videoTrackLock.writeLock().lock();
                try {
                    ctx.videoTracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.videoTrackLock.writeLock().unlock();
                }
                updateMaxTimestamp(context);
            }
        }

        return trackId;
    }

    //
    // Surface input track: frames are requested from the listener.
    // width, height: track frame width and height
    // frameRate: input track frame rate
    //
    public int addSurfaceInputTrack(Object context, int width, int height, int frameRate,
                                    int sourceWidth, int sourceHeight, int rotationDegrees,
                                    boolean isCamera, OnSurfaceInputTrackListener listener) {
        // Returns the track id, or 0 on invalid arguments, a released context or audio-only mode.
        int trackId = 0;
        if (context != null && width > 0 && height > 0
                && frameRate > 0 && listener != null) {
            ComposeContext  ctx = (ComposeContext)context;
            if (!ctx.released.get() && ctx.composeMode != EComposeMode.EComposeOnyAudio) {
                SurfaceInputTrack track = new SurfaceInputTrack();
                trackId = track.hashCode();
                track.trackId = trackId;
                track.frameRate = frameRate;
                track.width = width;
                track.height = height;
                track.rotationDegrees = rotationDegrees;
                track.startTimeUs = 0;
                // A Long.MAX_VALUE end, so updateMaxTimestamp raises videoDurationUs and
                // durationUs to Long.MAX_VALUE.
                track.endTimeUs = Long.MAX_VALUE;
                track.surfaceListener = listener;
                // isCamera only presets frameAvailable.
                track.frameAvailable = isCamera;

                ctx.videoTrackLock.writeLock().lock();
                try {
                    ctx.videoTracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.videoTrackLock.writeLock().unlock();
                }
                updateMaxTimestamp(context);
            }
        }

        return trackId;
    }

    //
    // Audio Input Track:
    //   audio frames are requested from the listener
    //
    public int addAudioInputTrack(Object context, int channelCount, int pcmEncoding,
                                  int sampleRate, int outputSampleRate,
                                  OnAudioInputTrackListener listener) {
        // Returns the track id, or 0; refused in video-only mode. offerAudioFrames converts the
        // track's rate, encoding and channel layout to the compose format.
        int trackId = 0;
        if (context != null && channelCount > 0 && pcmEncoding >= 0 && sampleRate > 0
                && outputSampleRate > 0
                && listener != null && context instanceof ComposeContext) {
            ComposeContext  ctx = (ComposeContext)context;
            if (!ctx.released.get() && ctx.composeMode != EComposeMode.EComposeOnyVideo) {
                ExternalInputAudioTrack track = new ExternalInputAudioTrack();
                trackId = track.hashCode();
                track.trackId = trackId;
                track.channelCount = channelCount;
                track.pcmEncoding = pcmEncoding;
                track.sampleRate = sampleRate;
                track.audioListener = listener;
                track.startTimeUs = 0;
                track.endTimeUs = Integer.MAX_VALUE;

                ctx.audioTrackLock.writeLock().lock();
                try {
                    ctx.audioTracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.audioTrackLock.writeLock().unlock();
                }
                updateMaxTimestamp(context);
            }
        }

        return trackId;
    }

    //
    // Media file track:
    //   reads the audio and video track formats of the file and adds a FileAudioTrack
    // and/or a FileVideoTrack, depending on the compose mode.
    //
    public int addMediaFileTrack(Object context, String filePath, EComposeMode composeOnly) {
        // Returns the id of the added tracks, 0 on invalid input or an unreadable file, and -1
        // when no track could be added for the context's mode, e.g. a video-only file on an
        // audio-only composer.
        if (context == null) {
            return 0;
        }
        if (!(context instanceof ComposeContext)) {
            return 0;
        }
        if (null == composeOnly) {
            composeOnly = EComposeMode.EComposeDefault;
        }
        ComposeContext  ctx = (ComposeContext)context;
        if (ctx.released.get()) {
            return 0;
        }
        // A request that contradicts the context mode becomes the context's mode; e.g. a
        // video-only request on an audio-only composer reads only the audio.
        if (ctx.composeMode == EComposeMode.EComposeOnyAudio
                && composeOnly == EComposeMode.EComposeOnyVideo) {
            composeOnly = EComposeMode.EComposeOnyAudio;
        } else if (ctx.composeMode == EComposeMode.EComposeOnyVideo
                && composeOnly == EComposeMode.EComposeOnyAudio) {
            composeOnly = EComposeMode.EComposeOnyVideo;
        }

        // This extractor only probes formats and is released in finally; decoding later opens its
        // own extractors.
        MediaExtractor extractor = null;
        boolean hasAudioTrack = false;
        boolean hasVideoTrack = false;
        int audioSampleRate = 0;
        int audioChannelCount = 0;
        int audioPcmEncoding = 0;
        int audioTrackIdx = -1;
        int videoWidth = 0;
        int videoHeight = 0;
        int frameRate = 0;
        int rotation = 0;
        int videoTrackIdx = -1;
        MediaFormat audioFormat = null;
        MediaFormat videoFormat = null;
        int bitrate;
        int keyFrameInterval;
        long videoDurationUs = 0;
        long audioDurationUs = 0;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(filePath);
            int trackCount = extractor.getTrackCount();
            if (trackCount <= 0) {
                return 0;
            }
            for (int i = 0; i < trackCount; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString("mime");
                if (mime.startsWith("audio/")) {
                    if (composeOnly == EComposeMode.EComposeOnyVideo) {
                        // A skipped audio track still counts for the validation below, but no
                        // format is kept for it.
                        hasAudioTrack = true;
                    } else {
                        if (trackFormat.containsKey("durationUs")) {
                            audioDurationUs = trackFormat.getLong("durationUs");
                        }
                        if (trackFormat.containsKey("pcm-encoding")) {
                            audioPcmEncoding = trackFormat.getInteger("pcm-encoding");
                        }
                        if (trackFormat.containsKey("channel-count")) {
                            audioChannelCount = trackFormat.getInteger("channel-count");
                        }
                        if (trackFormat.containsKey("sample-rate")) {
                            audioSampleRate = trackFormat.getInteger("sample-rate");
                        }
                        if (trackFormat.containsKey("bitrate")) {
                            bitrate = trackFormat.getInteger("bitrate");
                        }
                        // Missing or zero format values fall back to 16-bit PCM, mono and
                        // 44100 Hz, so the track always has usable parameters.
                        if (audioPcmEncoding == 0) {
                            audioPcmEncoding = AudioFormat.ENCODING_PCM_16BIT;
                        }
                        if (audioChannelCount <= 0) {
                            audioChannelCount = 1;
                        }
                        if (audioSampleRate <= 0) {
                            audioSampleRate = 44100;
                        }
                        // When a file has several audio tracks, the last one found is used.
                        audioFormat = trackFormat;
                        audioTrackIdx = i;
                        hasAudioTrack = true;
                    }
                } else if (mime.startsWith("video/")) {
                    if (composeOnly == EComposeMode.EComposeOnyAudio) {
                        hasVideoTrack = true;
                    } else {
                        if (trackFormat.containsKey("durationUs")) {
                            videoDurationUs = trackFormat.getLong("durationUs");
                        }
                        if (trackFormat.containsKey("width")) {
                            videoWidth = trackFormat.getInteger("width");
                        }
                        if (trackFormat.containsKey("height")) {
                            videoHeight = trackFormat.getInteger("height");
                        }
                        if (trackFormat.containsKey("rotation-degrees")) {
                            rotation = trackFormat.getInteger("rotation-degrees");
                        }
                        if (trackFormat.containsKey("frame-rate")) {
                            frameRate = trackFormat.getInteger("frame-rate");
                        }
                        if (trackFormat.containsKey("bitrate")) {
                            bitrate = trackFormat.getInteger("bitrate");
                        }
                        if (trackFormat.containsKey("i-frame-interval")) {
                            keyFrameInterval = trackFormat.getInteger("i-frame-interval");
                        }
                        // A missing frame rate defaults to 30.
                        if (frameRate <= 0) {
                            frameRate = 30;
                        }
                        videoFormat = trackFormat;
                        videoTrackIdx = i;
                        hasVideoTrack = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (null != extractor) {
                try {
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 检验参数
        if ((!hasAudioTrack && !hasVideoTrack)
                || (!hasAudioTrack && composeOnly == EComposeMode.EComposeOnyAudio)
                || (!hasVideoTrack && composeOnly == EComposeMode.EComposeOnyVideo)) {
            return 0;
        }

        FileAudioTrack audioTrack = null;
        FileVideoTrack videoTrack = null;
        if (hasAudioTrack && (composeOnly == EComposeMode.EComposeDefault
                || composeOnly == EComposeMode.EComposeOnyAudio)) {
            audioTrack = new FileAudioTrack();
            audioTrack.dataPath = filePath;
            audioTrack.format = audioFormat;
            audioTrack.trackIndex = audioTrackIdx;
            audioTrack.sampleRate = audioSampleRate;
            audioTrack.channelCount = audioChannelCount;
            audioTrack.pcmEncoding = audioPcmEncoding;
            audioTrack.durationUs = audioDurationUs;
            audioTrack.sourceStartUs = 0;
            audioTrack.sourceEndUs = audioDurationUs;
            audioTrack.startTimeUs = 0;
            audioTrack.endTimeUs = audioDurationUs;
        }
        if (hasVideoTrack && (composeOnly == EComposeMode.EComposeDefault
                || composeOnly == EComposeMode.EComposeOnyVideo)) {
            videoTrack = new FileVideoTrack();
            videoTrack.path = filePath;
            videoTrack.format = videoFormat;
            videoTrack.trackIndex = videoTrackIdx;
            videoTrack.width = videoWidth;
            videoTrack.height = videoHeight;
            videoTrack.frameRate = frameRate;
            videoTrack.rotationDegrees = rotation;
            videoTrack.durationUs = videoDurationUs;
            videoTrack.sourceStartUs = 0;
            videoTrack.sourceEndUs = videoDurationUs;
            videoTrack.startTimeUs = 0;
            videoTrack.endTimeUs = videoDurationUs;
        }

        int trackId = -1;
        if (null != audioTrack && ctx.composeMode != EComposeMode.EComposeOnyVideo) {
            // The audio and video of one file share the video track's hashCode as id, so setters
            // that search both lists act on both halves.
            trackId = (videoTrack != null ? videoTrack.hashCode() : audioTrack.hashCode());
            audioTrack.trackId = trackId;
            // Pairing lets the producers send one listener onStart and one onStop for the whole
            // file.
            audioTrack.pairedTrack = videoTrack;
            ctx.audioTrackLock.writeLock().lock();
            try {
                ctx.audioTracks.add(audioTrack);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.audioTrackLock.writeLock().unlock();
            }
        }
        if (null != videoTrack && ctx.composeMode != EComposeMode.EComposeOnyAudio) {
            trackId = videoTrack.hashCode();
            videoTrack.trackId = trackId;
            videoTrack.audioTrack = audioTrack;
            ctx.videoTrackLock.writeLock().lock();
            try {
                ctx.videoTracks.add(videoTrack);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.videoTrackLock.writeLock().unlock();
            }
        }
        // The durations now include the new tracks' end times.
        updateMaxTimestamp(context);

        return trackId;
    }

    //ShareSourceVideoTrack:
    //   The ShareSourceVideoTrack is used to share the texture data of the source object while
    // modifying properties such as cropping and layers.
    //   For example, some special effects require multiple textures for rendering.
    //
    public int addShareSourceVideoTrack(Object context, int sourceTrackId) {
        // Returns the new id, or 0. The source must be a video track with that id that is not
        // itself a share track; the new track starts at 0, ends with the source and takes its
        // size.
        int trackId = 0;
        if (context != null) {
            VideoBaseTrack sourceTrack = null;
            if (context instanceof ComposeContext) {
                ComposeContext ctx = (ComposeContext) context;
                ctx.videoTrackLock.readLock().lock();
                try {
                    for (int i = ctx.videoTracks.size() - 1; i >= 0; --i) {
                        VideoBaseTrack track = ctx.videoTracks.get(i);
                        if (track != null && track.trackId == sourceTrackId) {
                            sourceTrack = track;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.videoTrackLock.readLock().unlock();
                }
            }
            // Sharing a share track is refused, so chains never form.
            if (null != sourceTrack && !(sourceTrack instanceof ShareSourceVideoTrack)) {
                ComposeContext ctx = (ComposeContext) context;
                ShareSourceVideoTrack track = new ShareSourceVideoTrack();
                track.sourceTrack = sourceTrack;
                trackId = track.hashCode();
                track.trackId = trackId;
                track.width = sourceTrack.width;
                track.height = sourceTrack.height;
                track.startTimeUs = 0;
                track.endTimeUs = sourceTrack.endTimeUs;

                ctx.videoTrackLock.writeLock().lock();
                try {
                    ctx.videoTracks.add(track);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.videoTrackLock.writeLock().unlock();
                }
            }
        }

        return trackId;
    }

    public final boolean setAudioVolume(Object context, int trackId, float volume) {
        boolean result = false;
        if (context != null && context instanceof ComposeContext) {
            // Negative volumes are clamped to 0. volume and rightVolume are written and leftVolume
            // keeps its value. Returns false when no audio track has this id.
            if (volume < 0) {
                volume = 0;
            }

            ComposeContext ctx = (ComposeContext)context;
            ctx.audioTrackLock.writeLock().lock();
            try {
                for (int i = ctx.audioTracks.size() - 1; i >= 0; --i) {
                    AudioBaseTrack track = ctx.audioTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        track.rightVolume = volume;
                        track.volume = volume;
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.audioTrackLock.writeLock().unlock();
            }
        }

        return result;
    }

    public final boolean setVideoTransform(Object context, int trackId,
                                           float x, float y, float scaleX, float scaleY) {
        // Stores position and scale on the matching video track; startCompose hands them to the
        // layer.
        boolean result = false;
        if (context != null && context instanceof ComposeContext) {
            ComposeContext ctx = (ComposeContext)context;
            ctx.videoTrackLock.writeLock().lock();
            try {
                for (int i = ctx.videoTracks.size() - 1; i >= 0; --i) {
                    VideoBaseTrack track = ctx.videoTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        track.posX = x;
                        track.posY = y;
                        track.scaleX = scaleX;
                        track.scaleY = scaleY;
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.videoTrackLock.writeLock().unlock();
            }
        }

        return result;
    }

    public final boolean setTrackTimeRange2(Object context, int trackId,
                                           long startTimeUs, long endTimeUs) {
        // Places a track on the output timeline. A start below 0 becomes 0 and a range under 500
        // ms is refused; a negative end is stored as given. For file tracks the end is capped at
        // start plus source length divided by speed: a 2 to 8 s source at speed 2 lasts 3 s, so
        // start 1 s, end 10 s becomes end 4 s.
        boolean result = false;
        if (context != null && context instanceof ComposeContext) {
            if (startTimeUs < 0) {
                startTimeUs = 0;
            }
            if (endTimeUs >= 0 && endTimeUs - startTimeUs < 500 * 1000) {
                return result;
            }

            ComposeContext ctx = (ComposeContext)context;
            if (ctx.released.get()) {
                return false;
            }

            ctx.audioTrackLock.writeLock().lock();
            try {
                for (int i = ctx.audioTracks.size() - 1; i >= 0; --i) {
                    AudioBaseTrack track = ctx.audioTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        track.startTimeUs = startTimeUs;
                        track.endTimeUs = endTimeUs;
                        if (track instanceof  FileAudioTrack) {
                            FileAudioTrack aTrack = (FileAudioTrack)track;
                            long duration = (aTrack.sourceEndUs - aTrack.sourceStartUs);
                            // The cap uses the speed at the time of this call, so set the speed
                            // first; a later applyTrackSpeed does not recompute endTimeUs.
                            duration = (long)((float)duration / aTrack.speed);
                            if (aTrack.endTimeUs - aTrack.startTimeUs > duration) {
                                aTrack.endTimeUs = aTrack.startTimeUs + duration;
                            }
                        }
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.audioTrackLock.writeLock().unlock();
            }

            ctx.videoTrackLock.writeLock().lock();
            try {
                for (int i = ctx.videoTracks.size() - 1; i >= 0; --i) {
                    VideoBaseTrack track = ctx.videoTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        track.startTimeUs = startTimeUs;
                        track.endTimeUs = endTimeUs;
                        if (track instanceof FileVideoTrack) {
                            FileVideoTrack vTrack = (FileVideoTrack)track;
                            long duration = (vTrack.sourceEndUs - vTrack.sourceStartUs);
                            // The same cap applies to file video tracks, measured from the
                            // sourceStartUs/sourceEndUs source range. The float division keeps about
                            // 7 significant digits, so very long durations lose microsecond
                            // precision.
                            duration = (long)((float)duration / vTrack.speed);
                            if (vTrack.endTimeUs - vTrack.startTimeUs > duration) {
                                vTrack.endTimeUs = vTrack.startTimeUs + duration;
                            }
                        }
                        result = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.videoTrackLock.writeLock().unlock();
            }
            // The durations grow to the new end when it is larger.
            updateMaxTimestamp(context);
        }

        return result;
    }

    //
    // Audio Input Track listener
    //
    public interface OnAudioInputTrackListener {
        /**
         * onStart and onStop bracket the producer thread. onAudioInput is called in a loop until
         * it returns null, and its bytes are read with the channel count, encoding and rate given
         * to addAudioInputTrack.
         */
        void onStart(int trackId);

        /**
         * 请求音频输入帧数据
         * @param trackId track id
         * @return 返回音频输入帧数据
         */
        AudioFrame onAudioInput(int trackId);

        void onStop(int trackId);
    }

    //
    // Surface Input Track listener
    //
    public interface OnSurfaceInputTrackListener {
        /**
         * onFrameAvailable is called in a loop; null ends the track, and a frame with
         * isPlaceHolder set makes the layer draw its previous frame again.
         */
        void onStart(int trackId);

        /**
         * 请求视频输入帧数据
         * @param trackId track id
         * @return 返回视频输入帧数据
         */
        VideoFrame onFrameAvailable(int trackId);

        void onStop(int trackId);
    }

    //
    // The CanvasInputTrack input is continuously repainted through the Canvas object
    //
    public interface OnCanvasInputTrackListener {
        /**
         * onDraw draws into the layer's Canvas; false or an exception ends the track.
         */
        void onStart(int trackId);

        boolean onDraw(int trackId, Canvas canvas);

        void onStop(int trackId);
    }

    //
    // The ColorsInputTrack needs to continuously update color data from the IntBuffer.
    // Its content can be updated at any time based on the ReentrantReadWriteLock lock.
    //
    public interface OnColorsInputTrackListener {
        /**
         * onVideoInput is called in a loop; a null frame, or one with neither rgbColors nor
         * yuvBytes, ends the track. onVideoFrameOnLock receives the frame after it was copied and
         * the write lock released.
         */
        void onStart(int trackId);
        /**
         * 请求视频输入帧数据
         * @param trackId track id
         * @return 返回视频输入帧数据
         */
        VideoFrame onVideoInput(int trackId);
        /**
         * @param trackId track id
         * @param frame 视频帧
         */
        void onVideoFrameOnLock(int trackId, VideoFrame frame);
        void onStop(int trackId);
    }

    public class VideoEncodeAndMuxThread extends Thread {
        /**
         * Drains H.264 output into the muxer until a buffer carries end of stream, or cancel or
         * stop is raised; VideoMixThread starts it.
         */
        public ComposeContext composeContext;

        @Override
        public void run() {
            try {
                // Latch that releaseAll waits on, made when the thread starts.
                composeContext.videoEncodeLatch = new CountDownLatch(1);
                // The encoder starts here, after startCompose created its input surface.
                composeContext.videoEncoder.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                do {
                    if ((composeContext.cancelFlag != null && composeContext.cancelFlag.get())
                            || composeContext.stopFlag.get()) {
                        return;
                    }
                    // Waits up to one second for output.
                    int status = composeContext.videoEncoder.dequeueOutputBuffer(
                            bufferInfo, 1000000L);
                    if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no encoded output yet
                    } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // this status indicate the output format of video encoder is changed
                        // this should be called before muxer start
                        composeContext.videoEncodeFormat = composeContext.videoEncoder.getOutputFormat();
                        if (composeContext.videoEncodeFormat == null) {
                            MediaComposer.onVideoComposeError(MediaComposer.this, composeContext,
                                    new RuntimeException("video output format exception"));
                            return;
                        }
                        // The track is added once the encoder reports its real output format, and
                        // then this side's latch opens.
                        composeContext.videoTrackIndex = composeContext.muxer.addTrack(composeContext.videoEncodeFormat);
                        composeContext.videoFormatLatch.countDown();
                        // wait until the audio track has been added to the muxer as well
                        if (composeContext.audioFormatLatch != null) {
                            try {
                                composeContext.audioFormatLatch.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        composeContext.muxerLock.lock();
                        try {
                            // Both encode threads try to start the muxer; the lock and the flag
                            // let only the first one start it.
                            if (!composeContext.muxerStarted) {
                                composeContext.muxerStarted = true;
                                composeContext.muxer.start();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            composeContext.muxerLock.unlock();
                        }
                    } else if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    } else {
                        // encoded video data is available, write it to the muxer
                        while (status >= 0) {
                            final ByteBuffer encodeOutputBuffer =
                                    composeContext.videoEncoder.getOutputBuffer(status);
                            composeContext.muxerLock.lock();
                            try {
                                composeContext.muxer.writeSampleData(composeContext.videoTrackIndex,
                                        encodeOutputBuffer, bufferInfo);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // A failed write fails the compose, through the catch below.
                                throw ex;
                            } finally {
                                composeContext.muxerLock.unlock();
                            }
                            // The buffer is released only after the write, because the muxer reads
                            // from it.
                            composeContext.videoEncoder.releaseOutputBuffer(status, false);
                            // Latest encoded time, used for progress reports.
                            composeContext.videoPtsUs = bufferInfo.presentationTimeUs;
                            status = composeContext.videoEncoder.dequeueOutputBuffer(bufferInfo, 0L);
                            if (composeContext.listener != null) {
                                if (composeContext.targetDurationUs < Integer.MAX_VALUE) {
                                    float tempProgress = (float) composeContext.videoPtsUs / (float) composeContext.durationUs;
                                    if (composeContext.videoProgress < tempProgress) {
                                        composeContext.videoProgress = tempProgress;
                                    }
                                    // average with the audio progress when an audio track is muxed too
                                    int progress = (int)(((composeContext.audioTrackIndex < 0 ? composeContext.videoProgress : ((composeContext.audioProgress + composeContext.videoProgress) / 2)) * 100));
                                    if (progress > composeContext.progressPercent.get()) {
                                        composeContext.progressPercent.getAndSet(progress);
                                    }
                                }
                                // progressTimeUs is shared with the audio encode thread, so
                                // onProgress fires only when either side passes the time already
                                // reported.
                                if (composeContext.videoPtsUs > composeContext.progressTimeUs.get()) {
                                    composeContext.progressTimeUs.getAndSet(composeContext.videoPtsUs);
                                    try {
                                        composeContext.listener.onProgress(composeContext.outputPath, composeContext.progressTimeUs.get(), composeContext.progressPercent.get());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } while ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0);
            } catch (Exception ex) {
                ex.printStackTrace();
                MediaComposer.onVideoComposeError(MediaComposer.this, composeContext, ex);
            } finally {
                composeContext.videoEncodeThread = null;
                // The latch is counted down and cleared before the finish callback, because that
                // callback may run releaseAll on this thread, which would otherwise wait on this
                // latch forever.
                composeContext.videoEncodeLatch.countDown();
                composeContext.videoEncodeLatch = null;
                MediaComposer.onVideoComposeFinished(MediaComposer.this, composeContext);
            }
        }
    }

    public class VideoMixThread extends Thread {
        /**
         * Master video clock: steps videoTimeUs by videoFrameIntervalUs, waits for a frame from
         * each due track, draws all layers at that time and pushes the result to the encoder.
         */
        public ComposeContext context;

        private VideoMixThread() {}

        @Override
        public void run() {
            try {
                // Made here and waited on by releaseAll.
                context.videoMixLatch = new CountDownLatch(1);
                context.videoComposing.getAndSet(true);
                context.videoEncodeThread = new VideoEncodeAndMuxThread();
                context.videoEncodeThread.composeContext = context;
                context.videoEncodeThread.start();
                long videoTimeUs = 0;
                boolean finalFrame = false;
                while (true) {
                    // finalFrame was set on the previous pass, when no track produced a frame and
                    // none was waiting to start.
                    if (finalFrame || (context.cancelFlag != null && context.cancelFlag.get())
                            || context.stopFlag.get()) {
                        if (finalFrame) {
                            // notify the encoder to process remaining frames to mux
                            context.videoEncoder.signalEndOfInputStream();
                        }
                        break;
                    }
                    context.videoTrackLock.readLock().lock();
                    boolean hasFrame = false;
                    boolean waitingTrackExist = false;
                    try {
                        // Share tracks have no producer; tracks past their end, paused or finished
                        // are skipped.
                        for (VideoBaseTrack track: context.videoTracks) {
                            if (track instanceof ShareSourceVideoTrack || track.endTimeUs < videoTimeUs
                                    || track.paused.get() || track.finished.get()) {
                                continue;
                            }
                            if (track.startTimeUs > videoTimeUs) {
                                // the track starts later, so the composition is not over yet
                                waitingTrackExist = true;
                                continue;
                            }
                            // The producer starts only once the track is due, so tracks that start
                            // later do not decode early.
                            if (track.offerThread == null) {
                                track.offerThread = new VideoFrameOfferThread();
                                track.offerThread.context = context;
                                track.offerThread.track = track;
                                track.offerThread.start();
                            }
                            boolean frameReady;
                            synchronized (track.frameLock) {
                                // Polls in 33 ms steps until the producer sets frameOffered for this
                                // frame. It also gives up early on pause, finish, cancel or stop,
                                // so one stalled track cannot block the mix forever.
                                while (!track.frameOffered.get()) {
                                    try {
                                        track.frameLock.wait(33L);
                                        if (track.paused.get() || track.finished.get() || track.frameOffered.get()
                                                || (context.cancelFlag != null && context.cancelFlag.get())
                                                || context.stopFlag.get()) {
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                frameReady = track.frameOffered.get();
                            }
                            if (frameReady) {
                                hasFrame = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        context.videoTrackLock.readLock().unlock();
                    }
                    // Draws only when at least one track offered a frame; the consume listeners
                    // then free the producers.
                    if (hasFrame) {
                        // mixed all bitmap, to rendering it on encoder input surface
                        context.renderSurface.lockOutputSurface();
                        context.renderSurface.drawFrame(videoTimeUs);
                        context.renderSurface.invalidate();
                        // The presentation time goes to the encoder in nanoseconds; step 30 at 30
                        // fps is 999,990 us, i.e. 999,990,000 ns.
                        context.renderSurface.setPresentationTime(videoTimeUs * 1000);
                        context.renderSurface.flushAllInputToOutput();
                        context.renderSurface.unlockOutputSurface();
                    } else if (!waitingTrackExist) {
                        // no track has frames left: end the input on the next loop
                        finalFrame = true;
                        continue;
                    }
                    videoTimeUs += context.videoFrameIntervalUs;
                    // Producers compare their frame times with playbackTimeUs to drop or repeat
                    // frames.
                    context.playbackTimeUs.getAndSet(videoTimeUs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // On error the encoder still gets end of input, so its thread can drain and
                // finish.
                MediaComposer.onVideoComposeError(MediaComposer.this, context, ex);
                // notify the encoder to process remaining frames to mux
                try {
                    context.videoEncoder.signalEndOfInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                context.videoMixThread = null;
                // Counted down last, after end of input was signalled.
                context.videoMixLatch.countDown();
                context.videoMixLatch = null;
            }
        }
    }

    public Object createComposer(EComposeMode composeMode) {
        // Each call makes an independent context; a null mode keeps EComposeDefault.
        ComposeContext context = new ComposeContext();
        if (composeMode != null) {
            context.composeMode = composeMode;
        }
        return context;
    }

    public boolean setMediaFileTrackSourceDuration(Object composer, int trackId, long startTimeUs,
                                             long endTimeUs) {
        // Sets the clip range inside the source file.
        return setTrackTimeRange(composer, trackId, startTimeUs, endTimeUs);
    }

    public boolean setTrackSpeed(Object composer, int trackId, float speed) {
        return applyTrackSpeed(composer, trackId, speed);
    }

    public boolean setTrackTargetDuration(Object composer, int trackId,
                                                     long startTimeUs, long endTimeUs) {
        // Sets the placement on the output timeline.
        return setTrackTimeRange2(composer, trackId, startTimeUs, endTimeUs);
    }

    public boolean setDrawBackgroundColor(Object composer, boolean isDrawBg) {
        // Read by startCompose when it sets up the render surface.
        boolean retValue = false;
        if (composer != null && composer instanceof ComposeContext) {
            ((ComposeContext) composer).drawBackground = isDrawBg;
            retValue = true;
        }
        return retValue;
    }
    public boolean setVideoBackgroundColor(Object composer, float r, float g, float b, float a) {
        boolean retValue = false;
        if (composer != null && composer instanceof ComposeContext) {
            // adjust the range to 0~1
            if (r < 0) {
                r = 0;
            } else if (r > 1) {
                r = 1;
            }

            if (g < 0) {
                g = 0;
            } else if (g > 1) {
                g = 1;
            }

            if (b < 0) {
                b = 0;
            } else if (b > 1) {
                b = 1;
            }

            if (a < 0) {
                a = 0;
            } else if (a > 1) {
                a = 1;
            }

            // E.g. (1.5, -0.2, 0.5, 2) is stored as (1, 0, 0.5, 1); startCompose passes the values
            // to the render surface.
            ComposeContext context = (ComposeContext)composer;
            context.backgroundRed = r;
            context.backgroundGreen = g;
            context.backgroundBlue = b;
            context.backgroundAlpha = a;
            retValue = true;
        }
        return retValue;
    }

    public final boolean applyTrackSpeed(Object composer, int trackId, float speed) {
        // Speeds of 0 or below are refused. The speed is set in every list where the id appears;
        // audio applies it through the transformer, and file video applies it in its frame timing.
        if (composer == null || speed <= 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            context.audioTrackLock.writeLock().lock();
            try {
                for (int index = context.audioTracks.size() - 1; index >= 0; index--) {
                    AudioBaseTrack track = context.audioTracks.get(index);
                    if (track != null && track.trackId == trackId) {
                        track.speed = speed;
                        result = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                context.audioTrackLock.writeLock().unlock();
            }
            context.videoTrackLock.writeLock().lock();
            try {
                for (int index = context.videoTracks.size() - 1; index >= 0; index--) {
                    VideoBaseTrack track = context.videoTracks.get(index);
                    if (track != null && track.trackId == trackId) {
                        track.speed = speed;
                        result = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                context.videoTrackLock.writeLock().unlock();
            }
        }
        return result;
    }

    public final boolean setTrackPitch(Object composer, int trackId, float pitch) {
        // Audio only; the AudioTransformer applies the pitch.
        if (composer == null || !(composer instanceof ComposeContext) || pitch <= 0) {
            return false;
        }
        boolean result = false;
        ComposeContext context = (ComposeContext) composer;
        context.audioTrackLock.writeLock().lock();
        try {
            for (int index = context.audioTracks.size() - 1; index >= 0; index--) {
                AudioBaseTrack track = context.audioTracks.get(index);
                if (track != null && track.trackId == trackId) {
                    track.pitch = pitch;
                    result = true;
                    break;
                }
            }
        } finally {
            context.audioTrackLock.writeLock().unlock();
        }
        return result;
    }

    // newTrackIndex can not be greater than track count; when it equals the count, the track moves to the last index.
    public boolean changeVideoTrackOrder(Object composer, int trackId, int newTrackIndex) {
        // Returns false when the id is missing, the index is past the count, or it equals the
        // track's current index. E.g. with three tracks, moving index 0 to 3: after removal two
        // remain, the index is clamped to 2 and the track goes last. The list order sets the order
        // in which startCompose creates layers.
        if (composer == null || newTrackIndex < 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            context.videoTrackLock.writeLock().lock();
            try {
                if (newTrackIndex <= context.videoTracks.size()) {
                    int index;
                    for (index = context.videoTracks.size() - 1; index >= 0; index--) {
                        VideoBaseTrack track = context.videoTracks.get(index);
                        if (track != null && track.trackId == trackId) {
                            break;
                        }
                    }
                    if (index >= 0 && newTrackIndex != index) {
                        VideoBaseTrack moveTrack = context.videoTracks.remove(index);
                        newTrackIndex = newTrackIndex > context.videoTracks.size() ? context.videoTracks.size() : newTrackIndex;
                        context.videoTracks.add(newTrackIndex, moveTrack);
                        result = true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                context.videoTrackLock.writeLock().unlock();
            }
        }
        return result;
    }

    // tracks can only be removed while not composing
    public boolean removeAllTracks(Object composer) {
        // Refused while composing. The durations computed earlier stay as they were.
        if (composer == null) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            if (!context.composing.get()) {
                context.audioTrackLock.writeLock().lock();
                try {
                    context.audioTracks.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    context.audioTrackLock.writeLock().unlock();
                }
                context.videoTrackLock.writeLock().lock();
                try {
                    context.videoTracks.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    context.videoTrackLock.writeLock().unlock();
                }
                result = true;
            }
        }
        return result;
    }

    public Bitmap getVideoFrameBitmap(Object composer, final ByteBuffer reuseBuffer, Bitmap reuseBitmap, Bitmap bgBitmap, final int posX, final int posY, final int scaleX, final int scaleY) {
        // Returns null before startCompose has made the render surface and after releaseAll.
        Bitmap result = null;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            if (context.renderSurface != null) {
                result = context.renderSurface.getImage(reuseBuffer, reuseBitmap, bgBitmap, posX, posY, scaleX, scaleY);
            }
        }
        return result;
    }

    public Bitmap getVideoTrackFrameBitmap(Object composer, int trackId, Bitmap reuseBitmap, Bitmap bgBitmap) {
        // Looks up the track under the video write lock and asks the render surface for an image
        // using that track's position and scale.
        Bitmap result = null;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            if (context.renderSurface != null) {
                context.videoTrackLock.writeLock().lock();
                try {
                    VideoBaseTrack targetTrack = null;
                    for (int index = context.videoTracks.size() - 1; index >= 0; index--) {
                        VideoBaseTrack track = context.videoTracks.get(index);
                        if (track != null && track.trackId == trackId) {
                            targetTrack = track;
                            break;
                        }
                    }
                    if (targetTrack != null) {
                        result = context.renderSurface.getImage(null, reuseBitmap, bgBitmap, targetTrack.posX, targetTrack.posY, targetTrack.scaleX, targetTrack.scaleY);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    context.videoTrackLock.writeLock().unlock();
                }
            }
        }
        return result;
    }

    public boolean setAudioOutputParams(Object composer, int sampleRate, int channelCount) {
        // Refused while composing. startCompose sets channelCount back to 2 (and then clamps it
        // for AAC), so only sampleRate carries through.
        if (composer == null || sampleRate <= 0 || channelCount <= 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            if (!context.composing.get()) {
                context.sampleRate = sampleRate;
                context.channelCount = channelCount;
                result = true;
            }
        }
        return result;
    }

    public boolean setAudioTrackPitch(Object composer, int trackId, float pitch) {
        return setTrackPitch(composer, trackId, pitch);
    }

    public boolean setAudioTrackVolume(Object composer, int trackId, float volume) {
        return setAudioVolume(composer, trackId, volume);
    }

    public boolean setVideoOutputParams(Object composer, int width, int height, int bitRate, EComposeQualityType qualityType) {
        // Refused while composing or for non-positive values. The bitrate is kept only when the
        // encoder reports no capability info; otherwise startCompose derives it from size and
        // quality.
        if (composer == null || width <= 0 || height <= 0 || bitRate <= 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            if (!context.composing.get()) {
                context.outputWidth = width;
                context.outputHeight = height;
                context.bitrate = bitRate;
                context.composeQuality = qualityType;
                result = true;
            }
        }
        return result;
    }

    public boolean setVideoTrackClip(Object composer, int trackId, float posX, float posY, float width, float height) {
        // Forwards posX, posY, width and height as the rotation, cropX, cropY and opacity
        // arguments of setVideoCrop.
        return setVideoCrop(composer, trackId, posX, posY, width, height);
    }

    public boolean setVideoTrackFilter(Object composer, int trackId, RenderFilter filter) {
        return setRenderFilter(composer, trackId, filter);
    }

    public boolean setVideoTrackOffset(Object composer, int trackId, float posX, float posY, float scaleX, float scaleY) {
        return setVideoTransform(composer, trackId, posX, posY, scaleX, scaleY);
    }

    public boolean setVideoTrackScaleType(Object composer, int trackId, EVideoScaleType scaleType) {
        return setScaleType(composer, trackId, scaleType);
    }

    public boolean start(Object composer, String filePath, AtomicBoolean cancelValue, OnComposerStateListener listener) {
        return startCompose(composer, filePath, cancelValue, listener);
    }

    public boolean removeTrack(Object composer, int trackId) {
        return removeTrack2(composer, trackId);
    }

    public boolean isComposing(Object composer) {
        // True from startCompose until releaseAll finishes.
        boolean isComposing = false;
        if (composer != null && composer instanceof ComposeContext) {
            isComposing = ((ComposeContext)composer).composing.get();
        }
        return isComposing;
    }

    /**
     * Length, in ms, of each slice of the bounded waits between producers and consumers; stop and
     * cancel are checked between slices.
     */
    private static final int BUFFER_OFFER_DELAY_MS = 33;
    /**
     * Draw states given to setLayerDrawState: PREPARED before a producer's first frame, FINISHED
     * when it ends.
     */
    private static final int LAYER_DRAW_PREPARED = 121;
    private static final int LAYER_DRAW_FINISHED = 122;

    public static class VideoFrame {
        /**
         * Frame from an input listener: rgbColors or yuvBytes for colors tracks, and isPlaceHolder
         * for surface tracks.
         */
        public boolean isPlaceHolder;
        public long presentationTimeUS;
        public int[] rgbColors;
        public byte[] yuvBytes;
    }

    public class VideoFrameOfferThread extends Thread {
        /**
         * One producer thread per video track; run dispatches on the track's class. Each variant
         * loops: produce a frame, set frameOffered, wait for frameConsumed, then clear both.
         */
        public ComposeContext context;
        public VideoBaseTrack track;

        @Override
        public void run() {
            VideoBaseTrack track = this.track;
            if (track instanceof FileVideoTrack) {
                offerFileFrames((FileVideoTrack) track);
            } else if (track instanceof SurfaceInputTrack) {
                offerSurfaceFrames((SurfaceInputTrack) track);
            } else if (track instanceof ColorsInputTrack) {
                offerColorFrames((ColorsInputTrack) track);
            } else if (track instanceof CanvasInputTrack) {
                offerCanvasFrames((CanvasInputTrack) track);
            }
        }

        /**
         * Decodes a file track and hands each frame to the layer one at a time, pacing output
         * against context.playbackTimeUs. The loops stop when cancelFlag (if set) or stopFlag is
         * raised, on end of stream, or once a sample's time passes sourceEndUs.
         */
        public final void offerFileFrames(FileVideoTrack fileVideoTrack) {
            // startLatch is created first, so releaseAll can wait for this thread.
            try {
                long currentPts = 0;
                long prePts = -1;
                fileVideoTrack.startLatch = new CountDownLatch(1);

                // onStart is sent unless the paired audio track has not started yet;
                // decodeFileTrack applies the mirror rule.
                if (context.listener != null && (fileVideoTrack.audioTrack == null || fileVideoTrack.audioTrack.started.get())) {
                    try {
                        context.listener.onStart(fileVideoTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileVideoTrack.started.getAndSet(true);
                int frameDx = 0;
                MediaExtractor extractor = new MediaExtractor();
                fileVideoTrack.extractor = extractor;
                extractor.setDataSource(fileVideoTrack.path);
                extractor.selectTrack(fileVideoTrack.trackIndex);
                MediaCodec decoder = fileVideoTrack.codec;
                decoder.start();
                boolean inputEOS = false;
                boolean outputEOS = false;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The seek lands on the closest sync frame, so decoding can begin slightly before
                // or after sourceStartUs. A value of 0 or less means decoding starts from the
                // beginning.
                if (fileVideoTrack.sourceStartUs > 0) {
                    extractor.seekTo(fileVideoTrack.sourceStartUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                final int TIMEOUT_USEC = 100_000;
                boolean started = false;
                decodeLoop:
                while (true) {
                    decoder.flush();
                    while ((!outputEOS && (context.cancelFlag == null || !context.cancelFlag.get()) && !context.stopFlag.get())) {
                        // Once end of stream has been queued, only output is drained.
                        int inputBufIndex = inputEOS ? -1 : decoder.dequeueInputBuffer(TIMEOUT_USEC);
                        if (inputBufIndex >= 0) {
                            ByteBuffer inputBuf = decoder.getInputBuffer(inputBufIndex);
                            int chunkSize = extractor.readSampleData(inputBuf, 0);
                            // No samples left, so end of stream is queued.
                            if (chunkSize < 0) {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEOS = true;
                            }
                            if (!inputEOS) {
                                long pts = extractor.getSampleTime();
                                long endTime = fileVideoTrack.sourceEndUs;
                                // sourceEndUs must be set to the clip end before this runs. With its
                                // default of -1, any non-negative sample time ends input on the first
                                // sample.
                                if (pts > endTime) {
                                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    inputEOS = true;
                                } else {
                                    decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, pts, extractor.getSampleFlags());
                                }
                            }
                        }
                        // Output is polled without waiting; every ready buffer is handled before
                        // the next input.
                        int outputBufIndex = decoder.dequeueOutputBuffer(info, 0);
                        if (outputBufIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                                && outputBufIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                                && outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            for (; outputBufIndex >= 0; outputBufIndex = decoder.dequeueOutputBuffer(info, 0)) {
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    outputEOS = true;
                                }
                                // Buffers with no data are released without rendering.
                                if (info.size <= 0) {
                                    decoder.releaseOutputBuffer(outputBufIndex, false);
                                    continue;
                                }
                                frameDx++;
                                // Effective source rate: e.g. 30 fps at speed 2 is 60 and at 0.5
                                // is 15; 0 falls back to the compose rate.
                                int frameRate = (int) (fileVideoTrack.frameRate * fileVideoTrack.speed);

                                if (frameRate <= 0) {
                                    frameRate = context.frameRate;
                                }
                                // Nominal frame spacing, e.g. 1,000,000 / 60 = 16,666 us.
                                long frameDefPts = 1000000 / frameRate;
                                long diffPts;
                                if (prePts < 0) {
                                    prePts = info.presentationTimeUs;
                                    diffPts = frameDefPts;
                                } else {
                                    // Later frames advance by the span from the first frame to
                                    // this one, divided by the frame count and then by speed; with
                                    // samples every 33,333 us at speed 1, frames 2, 3 and 10 add
                                    // 16,666, 22,222 and 29,999 us.
                                    diffPts = (long) ((info.presentationTimeUs - prePts) / frameDx / fileVideoTrack.speed);
                                    if (frameDefPts == diffPts) {
                                        diffPts = frameDefPts;
                                    }
                                }
                                currentPts += diffPts;
                                // Position on the output timeline.
                                long presentationTimeUS = currentPts + fileVideoTrack.startTimeUs;
                                /**
                                 * 升速加速的丢帧逻辑
                                 */
                                if (frameRate > context.frameRate
                                        && presentationTimeUS < context.playbackTimeUs.get() - diffPts) {
                                    decoder.releaseOutputBuffer(outputBufIndex, false);
                                    continue;
                                }
                                /**
                                 * 降速减速的补帧逻辑
                                 */
                                if (frameRate < context.frameRate
                                        && presentationTimeUS > context.playbackTimeUs.get() + diffPts) {
                                    /**
                                     * 标记上一帧需要复用，做法为直接渲染上一帧
                                     */
                                    context.renderSurface.setLayerCurrentDrawReusePreFrame(fileVideoTrack.layerId, true);
                                    // Each pass offers the layer's previous frame for one mix step
                                    // and waits for it to be consumed, until the mix clock reaches
                                    // this frame's time.
                                    while (presentationTimeUS > context.playbackTimeUs.get() + diffPts) {
                                        if (!started) {
                                            context.renderSurface.setLayerDrawState(fileVideoTrack.layerId, LAYER_DRAW_PREPARED);
                                            started = true;
                                        }
                                        synchronized (fileVideoTrack.frameLock) {
                                            fileVideoTrack.frameOffered.getAndSet(true);
                                            fileVideoTrack.frameLock.notifyAll();
                                        }
                                        synchronized (fileVideoTrack.finishLock) {
                                            while (!fileVideoTrack.frameConsumed.get()) {
                                                try {
                                                    fileVideoTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                                    if (fileVideoTrack.frameConsumed.get() || (context.stopFlag != null && context.stopFlag.get())
                                                            || context.stopFlag.get()) {
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            fileVideoTrack.frameConsumed.getAndSet(false);
                                        }
                                        synchronized (fileVideoTrack.frameLock) {
                                            fileVideoTrack.frameOffered.getAndSet(false);
                                        }
                                        if (context.cancelFlag != null && context.cancelFlag.get() || context.stopFlag.get()) {
                                            break;
                                        }
                                    }
                                    context.renderSurface.setLayerCurrentDrawReusePreFrame(fileVideoTrack.layerId, false);
                                }
                                // Rendering to the layer surface happens here, before the frame is
                                // offered.
                                decoder.releaseOutputBuffer(outputBufIndex, true);
                                if (context.cancelFlag != null && context.cancelFlag.get() || context.stopFlag.get()) {
                                    break;
                                }
                                if (!started) {
                                    context.renderSurface.setLayerDrawState(fileVideoTrack.layerId, LAYER_DRAW_PREPARED);
                                    started = true;
                                }
                                synchronized (fileVideoTrack.frameLock) {
                                    fileVideoTrack.frameOffered.getAndSet(true);
                                    fileVideoTrack.frameLock.notifyAll();
                                }
                                // Handshake with the drawing side: frameOffered plus notifyAll
                                // announces a frame, then this thread waits for frameConsumed to
                                // become true. The wait is sliced into BUFFER_OFFER_DELAY_MS steps
                                // so that stop or abort is noticed within about 33 ms even if
                                // frameConsumed never arrives.
                                synchronized (fileVideoTrack.finishLock) {
                                    while (!fileVideoTrack.frameConsumed.get()) {
                                        try {
                                            fileVideoTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                            if (fileVideoTrack.frameConsumed.get() || (context.stopFlag != null && context.stopFlag.get())
                                                    || context.stopFlag.get()) {
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // frameConsumed is cleared while finishLock is still held, so the
                                    // next frame's wait can only be satisfied by a new
                                    // acknowledgement, not by this one.
                                    fileVideoTrack.frameConsumed.getAndSet(false);
                                }
                                // frameOffered goes back to false before the next frame is produced,
                                // so the drawing side never sees a stale ready state.
                                synchronized (fileVideoTrack.frameLock) {
                                    fileVideoTrack.frameOffered.getAndSet(false);
                                }
                            }
                        }
                        if (inputBufIndex >= 0 && !inputEOS) {
                            extractor.advance();
                        }
                    }
                    // The outer loop runs once; the decode loop above does all the work.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure pauses the track, so the mix stops waiting on it.
                fileVideoTrack.paused.getAndSet(true);
            } finally {
                fileVideoTrack.finished.getAndSet(true);
                // Runs on every exit, so the layer is marked finished.
                context.renderSurface.setLayerDrawState(fileVideoTrack.layerId, LAYER_DRAW_FINISHED);
            }
            fileVideoTrack.offerThread = null;
            // Counted down after the track is marked finished, letting releaseAll go on.
            fileVideoTrack.startLatch.countDown();
            fileVideoTrack.startLatch = null;
            // onStop is sent only when the paired audio has finished or there is none.
            if (context.listener != null
                    && (fileVideoTrack.audioTrack == null || fileVideoTrack.audioTrack.finished.get())) {
                try {
                    context.listener.onStop(fileVideoTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        public final void offerColorFrames(ColorsInputTrack colorsInputTrack) {
            // Producer for a colors track: the listener supplies RGB or YUV frames, which are
            // copied into colorBuffer and offered to the layer.
            try {
                colorsInputTrack.startLatch = new CountDownLatch(1);

                if (context.listener != null) {
                    try {
                        context.listener.onStart(colorsInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                colorsInputTrack.started.getAndSet(true);
                VideoFrame frame;
                context.renderSurface.setLayerDrawState(colorsInputTrack.layerId, LAYER_DRAW_PREPARED);
                try {
                    colorsInputTrack.colorsListener.onStart(colorsInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while ((context.cancelFlag == null || !context.cancelFlag.get()) && !context.stopFlag.get()) {
                    try {
                        frame = colorsInputTrack.colorsListener.onVideoInput(colorsInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        frame = null;
                    }
                    // Ends on a null frame, or on a frame whose rgbColors and yuvBytes are both
                    // null or empty.
                    if (frame == null || (frame.rgbColors == null || frame.rgbColors.length <= 0)
                            && (frame.yuvBytes == null || frame.yuvBytes.length <= 0)) {
                        break;
                    } else {
                        boolean bytesValid = false;
                        // The write lock excludes readers of colorBuffer while it is overwritten.
                        // yuvtoRGB writes straight into the backing array, so colorBuffer must be
                        // array-backed and hold outputWidth * outputHeight ints.
                        colorsInputTrack.bufferLock.writeLock().lock();
                        try {
                            // RGB takes precedence over YUV. An rgbColors array longer than the
                            // buffer throws inside this try; bytesValid stays false and the frame
                            // is not offered.
                            if (frame.rgbColors != null && frame.rgbColors.length > 0) {
                                ((Buffer) colorsInputTrack.colorBuffer).clear();
                                colorsInputTrack.colorBuffer.put(frame.rgbColors);
                                bytesValid = true;
                            } else if (frame.yuvBytes != null && frame.yuvBytes.length > 0) {
                                ((Buffer) colorsInputTrack.colorBuffer).clear();
                                PixelTool.yuvtoRGB(frame.yuvBytes, colorsInputTrack.outputWidth, colorsInputTrack.outputHeight, colorsInputTrack.colorBuffer.array());
                                bytesValid = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            colorsInputTrack.bufferLock.writeLock().unlock();
                        }
                        try {
                            colorsInputTrack.colorsListener.onVideoFrameOnLock(colorsInputTrack.trackId, frame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A frame that could not be copied is not offered; the listener is asked
                        // for the next one.
                        if (!bytesValid) {
                            continue;
                        }

                        synchronized (colorsInputTrack.frameLock) {
                            colorsInputTrack.frameOffered.getAndSet(true);
                            colorsInputTrack.frameLock.notifyAll();
                        }
                        synchronized (colorsInputTrack.finishLock) {
                            while (!colorsInputTrack.frameConsumed.get()) {
                                try {
                                    colorsInputTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                    if (colorsInputTrack.frameConsumed.get() || (context.stopFlag != null && context.stopFlag.get())
                                            || context.stopFlag.get()) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            colorsInputTrack.frameConsumed.getAndSet(false);
                        }
                        synchronized (colorsInputTrack.frameLock) {
                            colorsInputTrack.frameOffered.getAndSet(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorsInputTrack.paused.getAndSet(true);
            } finally {
                // Marks the track finished and sets FINISHED on every exit, then tells the track
                // listener to stop.
                colorsInputTrack.finished.getAndSet(true);
                context.renderSurface.setLayerDrawState(colorsInputTrack.layerId, LAYER_DRAW_FINISHED);
                try {
                    colorsInputTrack.colorsListener.onStop(colorsInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            colorsInputTrack.offerThread = null;
            colorsInputTrack.startLatch.countDown();
            colorsInputTrack.startLatch = null;

            if (context.listener != null) {
                try {
                    context.listener.onStop(colorsInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public final void offerCanvasFrames(CanvasInputTrack canvasInputTrack) {
            // Producer for a canvas track: each onDraw that returns true is one offered frame.
            try {
                canvasInputTrack.startLatch = new CountDownLatch(1);

                if (context.listener != null) {
                    try {
                        context.listener.onStart(canvasInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                canvasInputTrack.started.getAndSet(true);
                boolean drawSuccess;
                context.renderSurface.setLayerDrawState(canvasInputTrack.layerId, LAYER_DRAW_PREPARED);
                try {
                    canvasInputTrack.canvasListener.onStart(canvasInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while ((context.cancelFlag == null || !context.cancelFlag.get()) && !context.stopFlag.get()) {
                    try {
                        drawSuccess = canvasInputTrack.canvasListener.onDraw(canvasInputTrack.trackId, canvasInputTrack.canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawSuccess = false;
                    }
                    if (!drawSuccess) {
                        break;
                    }
                    synchronized (canvasInputTrack.frameLock) {
                        canvasInputTrack.frameOffered.getAndSet(true);
                        canvasInputTrack.frameLock.notifyAll();
                    }
                    synchronized (canvasInputTrack.finishLock) {
                        while (!canvasInputTrack.frameConsumed.get()) {
                            try {
                                canvasInputTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                if (canvasInputTrack.frameConsumed.get() || (context.stopFlag != null && context.stopFlag.get())
                                        || context.stopFlag.get()) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        canvasInputTrack.frameConsumed.getAndSet(false);
                    }
                    synchronized (canvasInputTrack.frameLock) {
                        canvasInputTrack.frameOffered.getAndSet(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                canvasInputTrack.paused.getAndSet(true);
            } finally {
                canvasInputTrack.finished.getAndSet(true);
                context.renderSurface.setLayerDrawState(canvasInputTrack.layerId, LAYER_DRAW_FINISHED);
                try {
                    canvasInputTrack.canvasListener.onStop(canvasInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            canvasInputTrack.offerThread = null;
            canvasInputTrack.startLatch.countDown();
            canvasInputTrack.startLatch = null;

            if (context.listener != null) {
                try {
                    context.listener.onStop(canvasInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public final void offerSurfaceFrames(SurfaceInputTrack surfaceInputTrack) {
            // Producer for a surface track: each non-null frame from the listener is one offered
            // frame.
            try {
                surfaceInputTrack.startLatch = new CountDownLatch(1);

                if (context.listener != null) {
                    try {
                        context.listener.onStart(surfaceInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                surfaceInputTrack.started.getAndSet(true);
                context.renderSurface.setLayerDrawState(surfaceInputTrack.layerId, LAYER_DRAW_PREPARED);
                try {
                    surfaceInputTrack.surfaceListener.onStart(surfaceInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VideoFrame frame;
                while ((context.cancelFlag == null || !context.cancelFlag.get()) && !context.stopFlag.get()) {
                    try {
                        frame = surfaceInputTrack.surfaceListener.onFrameAvailable(surfaceInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        frame = null;
                    }
                    if (frame == null) {
                        break;
                    }
                    // A placeholder makes the layer draw its previous frame again.
                    context.renderSurface.setLayerCurrentDrawReusePreFrame(surfaceInputTrack.layerId, frame.isPlaceHolder);
                    synchronized (surfaceInputTrack.frameLock) {
                        surfaceInputTrack.frameOffered.getAndSet(true);
                        surfaceInputTrack.frameLock.notifyAll();
                    }
                    synchronized (surfaceInputTrack.finishLock) {
                        while (!surfaceInputTrack.frameConsumed.get()) {
                            try {
                                surfaceInputTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                if (surfaceInputTrack.frameConsumed.get() || (context.stopFlag != null && context.stopFlag.get())
                                        || context.stopFlag.get()) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        surfaceInputTrack.frameConsumed.getAndSet(false);
                    }
                    synchronized (surfaceInputTrack.frameLock) {
                        surfaceInputTrack.frameOffered.getAndSet(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                surfaceInputTrack.paused.getAndSet(true);
            } finally {
                surfaceInputTrack.finished.getAndSet(true);
                context.renderSurface.setLayerDrawState(surfaceInputTrack.layerId, LAYER_DRAW_FINISHED);
                try {
                    surfaceInputTrack.surfaceListener.onStop(surfaceInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            surfaceInputTrack.offerThread = null;
            surfaceInputTrack.startLatch.countDown();
            surfaceInputTrack.startLatch = null;
            if (context.listener != null) {
                try {
                    context.listener.onStop(surfaceInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 音频合成处理线程
     */
    public class AudioMixThread extends Thread {

        /**
         * Takes one frame from each due track per step, mixes the frames and queues the result,
         * stamped with audioPtsUs, for the encode thread.
         */
        public ComposeContext composeContext;

        private AudioMixThread() {}

        public static ComposeContext setComposeContext(AudioMixThread thread, ComposeContext composeContext) {
            thread.composeContext = composeContext;
            return composeContext;
        }

        @Override
        public void run() {

            ArrayList<AudioMixer.AudioTrackData> audioTrackData;
            boolean bufferEof = false;
            byte[] mixed;
            boolean hasDelayedTrack;
            float frameBytes;

            try {
                // Latch that releaseAll waits on.
                this.composeContext.audioMixLatch = new CountDownLatch(1);
                this.composeContext.audioComposing.getAndSet(true);
                // The encode thread is started before mixing, so it is ready to take frames.
                this.composeContext.audioEncodeThread = new AudioEncodeAndMuxThread();
                this.composeContext.audioEncodeThread.composeContext = this.composeContext;
                this.composeContext.audioEncodeThread.start();

                while (!bufferEof) {
                    if ((this.composeContext.cancelFlag != null && this.composeContext.cancelFlag.get()) || this.composeContext.stopFlag.get()) {
                        break;
                    }

                    //标识是否存在尚未开始的延迟轨道
                    hasDelayedTrack = false;
                    //各轨道的音频数据
                    audioTrackData = null;

                    // All tracks are walked on each step; a track contributes only while the mix
                    // clock is inside its range.
                    for (AudioBaseTrack audioTrack : this.composeContext.audioTracks) {

                        //1.非暂停且未结束
                        // A finished track is still read while its last frame waits in its queue.
                        if (audioTrack.endTimeUs >= this.composeContext.audioPtsUs && !audioTrack.paused.get()
                                && (!audioTrack.finished.get() || !audioTrack.frameQueue.isEmpty())) {
                            //2.音频轨道是否延迟
                            if (audioTrack.startTimeUs > this.composeContext.audioPtsUs) {
                                // A track that starts later keeps the mix running even when no
                                // track produced data.
                                hasDelayedTrack = true;
                            } else {
                                // A producer is started once, the first time the track is due.
                                if (audioTrack.offerThread == null && !audioTrack.finished.get()) {
                                    audioTrack.offerThread = new AudioFrameOfferThread();
                                    audioTrack.offerThread.composeContext = this.composeContext;
                                    audioTrack.offerThread.audioTrack = audioTrack;
                                    audioTrack.offerThread.start();
                                }
                                // take blocks until the producer delivers; the empty end marker
                                // has null bytes and adds nothing.
                                AudioFrameData audioFrameData = audioTrack.frameQueue.take();
                                //音频轨道正常
                                if (audioFrameData != null && audioFrameData.audioBytes != null && audioFrameData.audioBytes.length > 0) {
                                    if (audioTrackData == null) {
                                        audioTrackData = new ArrayList<>();
                                    }
                                    AudioMixer.AudioTrackData singleData = new AudioMixer.AudioTrackData();
                                    singleData.audioBytes = audioFrameData.audioBytes;
                                    audioTrackData.add(singleData);
                                }
                            }
                        }
                    }

                    if ((this.composeContext.cancelFlag != null && this.composeContext.cancelFlag.get())  || this.composeContext.stopFlag.get()) {
                        break;
                    }

                    //存在有效音轨信息
                    if (audioTrackData != null) {
                        // A single frame is used as it is; several frames are combined by
                        // AudioUtil.mixAudios.
                        if (audioTrackData.size() <= 1) {
                            //只有一条音频数据，直接使用
                            mixed = audioTrackData.get(0).audioBytes;
                        } else {
                            //存在多条音频数据
                            mixed = AudioUtil.mixAudios(audioTrackData);
                        }
                    } else {
                        mixed = null;
                    }

                    if ((this.composeContext.cancelFlag != null && this.composeContext.cancelFlag.get())  || this.composeContext.stopFlag.get()) {
                        break;
                    }

                    if (mixed != null) {
                        //原始pcm音频数据
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        bufferInfo.offset = 0;
                        bufferInfo.size = mixed.length;
                        bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        // The frame's time is the mix clock, so output timestamps follow the mix,
                        // not the sources.
                        bufferInfo.presentationTimeUs = this.composeContext.audioPtsUs;

                        AudioFrameData audioFrameData = new AudioFrameData();
                        audioFrameData.audioBytes = mixed;
                        audioFrameData.bufferInfo = bufferInfo;
                        // Blocks while the encode thread has not yet taken the previous frame,
                        // since the queue holds one.
                        this.composeContext.audioFrameQueue.put(audioFrameData);
                        frameBytes = mixed.length;
                    } else {
                        //没有数据且没有延迟轨道，混音结束
                        if (!hasDelayedTrack) {
                            // No data and no delayed track: mixing ends.
                            bufferEof = true;
                            continue;
                        }
                        //延迟轨道尚未开始，按4096字节推进时间
                        frameBytes = 4096.0F;
                    }
                    // Advances the mix clock by the frame's duration: frameBytes over the bytes of
                    // one sample in every channel (16-bit). For example, 4096 bytes of stereo at
                    // 44100 Hz are 1024 samples, 23219 us.
                    this.composeContext.audioPtsUs += (long) (frameBytes / (this.composeContext.channelCount * 2) / this.composeContext.sampleRate * 1000000.0F);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaComposer.onAudioComposeError(MediaComposer.this, this.composeContext, e);
            } finally {
                // Clearing each track queue frees room, so a producer blocked in put can return.
                this.composeContext.audioTrackLock.readLock().lock();

                try {
                    for (AudioBaseTrack audioTrack : this.composeContext.audioTracks) {
                        if (!audioTrack.frameQueue.isEmpty()) {
                            audioTrack.frameQueue.clear();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.composeContext.audioTrackLock.readLock().unlock();
                }
            }

            //添加空的音频尾帧，通知编码线程结束
            try {
                // The end marker has null bufferInfo and bytes; the encode thread treats it as end
                // of input.
                this.composeContext.audioFrameQueue.put(new AudioFrameData());
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.composeContext.audioMixThread = null;
            this.composeContext.audioMixLatch.countDown();
            // Counted down after the end marker is queued.
            this.composeContext.audioMixLatch = null;
        }

    }

    /**
     * 音频帧投递线程
     */
    public class AudioFrameOfferThread extends Thread {

        /**
         * One producer per audio track, chosen by the track's type.
         */
        public ComposeContext composeContext;

        public AudioBaseTrack audioTrack;

        @Override
        public void run() {
            if (audioTrack instanceof FileAudioTrack) {
                decodeFileTrack((FileAudioTrack) audioTrack);
            } else if (audioTrack instanceof ExternalInputAudioTrack) {
                offerAudioFrames((ExternalInputAudioTrack) audioTrack);
            }
        }

        /**
         * Throws any Throwable without declaring it: the cast to T is unchecked and erased, so the
         * original object is thrown unchanged; the RuntimeException return type only lets callers
         * write throw.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }

        /*
         * Pulls audio from the track's listener, resamples it to the compose sample rate as stereo,
         * applies pitch, speed and volume when needed, and queues it in frames of 4096 bytes.
         */
        public final void offerAudioFrames(ExternalInputAudioTrack audioInputTrack) {
            // startLatch is created first, so releaseAll can wait for this producer.
            try {
                try {
                    audioInputTrack.startLatch = new CountDownLatch(1);
                    if (composeContext.listener != null) {
                        try {
                            composeContext.listener.onStart(audioInputTrack.trackId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    audioInputTrack.started.getAndSet(true);
                    try {
                        ExternalInputAudioTrack.getAudioListener(audioInputTrack).onStart(audioInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    byte[] audioOutBuffer = null;
                    byte[] leftChannelBuffer = null;
                    byte[] rightChannelBuffer = null;
                    byte[] resampledLeftBuffer = null;
                    ByteBuffer resampleInputBuffer = null;
                    ByteBuffer resampleOutputBuffer = null;
                    byte[] resampledRightBuffer = null;
                    byte[] frameOfferBuffer = null;
                    int offerBufferDataLen = 0;
                    boolean isEnd = false;
                    while (!isEnd
                            && (composeContext.pauseFlag == null
                                    || !composeContext.pauseFlag.get())
                            && (composeContext.cancelFlag == null || !composeContext.cancelFlag.get())) {
                        byte[] audioBytes;
                        try {
                            AudioFrame frame = ExternalInputAudioTrack.getAudioListener(audioInputTrack)
                                    .onAudioInput(audioInputTrack.trackId);
                            if (frame != null) {
                                audioBytes = frame.audioBytes;
                            } else {
                                audioBytes = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            audioBytes = null;
                        }
                        // A null frame or null bytes end the input, and the transformer is drained
                        // below.
                        if (audioBytes == null) {
                            isEnd = true;
                        }
                        if (!isEnd) {
                            // 8-bit PCM is widened to 16-bit. Everything after this step works
                            // on 16-bit samples.
                            if (audioInputTrack.pcmEncoding == AudioFormat.ENCODING_PCM_8BIT) {
                                audioBytes = AudioUtil.bytes8ToBytes16(audioBytes, null);
                            }
                            if (audioInputTrack.sampleRate != composeContext.sampleRate) {
                                if (audioInputTrack.resampler == null) {
                                    AudioResampler resampler = audioInputTrack.resampler = new AudioResampler();
                                    resampler.create(audioInputTrack.sampleRate,
                                            composeContext.sampleRate, 4096);
                                }
                                if (audioInputTrack.channelCount != 1) {
                                    if (audioInputTrack.channelCount == 2) {
                                        if (resampleInputBuffer == null) {
                                            ByteBuffer allocated;
                                            // The direct input buffer holds at least 4096 bytes
                                            // and is replaced by a larger one for bigger frames;
                                            // the output buffer has twice the input's capacity.
                                            if (audioBytes.length <= 4096) {
                                                allocated = ByteBuffer.allocateDirect(4096);
                                            } else {
                                                allocated = ByteBuffer.allocateDirect(audioBytes.length);
                                            }
                                            resampleInputBuffer = allocated.order(ByteOrder.nativeOrder());
                                        } else if (audioBytes.length > 4096) {
                                            resampleInputBuffer = ByteBuffer.allocateDirect(audioBytes.length)
                                                    .order(ByteOrder.nativeOrder());
                                        }
                                        if (resampleOutputBuffer == null
                                                || resampleOutputBuffer.capacity() < resampleInputBuffer.capacity() * 2) {
                                            resampleOutputBuffer = ByteBuffer.allocateDirect(resampleInputBuffer.capacity() * 2)
                                                    .order(ByteOrder.nativeOrder());
                                        }
                                        if (leftChannelBuffer == null || leftChannelBuffer.length != audioBytes.length / 2) {
                                            leftChannelBuffer = new byte[audioBytes.length / 2];
                                        }
                                        // Stereo is split into two mono halves, and each half goes
                                        // through the same resampler.
                                        byte[] leftChannelData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(audioBytes,
                                                true, leftChannelBuffer);
                                        ((Buffer) resampleInputBuffer).clear();
                                        ((Buffer) resampleOutputBuffer).clear();
                                        resampleInputBuffer.put(leftChannelData);
                                        int leftResampleLength = audioInputTrack.resampler.resampleEx(resampleInputBuffer,
                                                resampleOutputBuffer, leftChannelData.length);
                                        if (leftResampleLength > 0) {
                                            if (resampledLeftBuffer == null || resampledLeftBuffer.length != leftResampleLength) {
                                                resampledLeftBuffer = new byte[leftResampleLength];
                                            }
                                            ((Buffer) resampleOutputBuffer).position(0);
                                            resampleOutputBuffer.get(resampledLeftBuffer, 0, leftResampleLength);
                                        }
                                        if (rightChannelBuffer == null || rightChannelBuffer.length != audioBytes.length / 2) {
                                            rightChannelBuffer = new byte[audioBytes.length / 2];
                                        }
                                        byte[] rightChannelData = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(audioBytes,
                                                false, rightChannelBuffer);
                                        ((Buffer) resampleInputBuffer).clear();
                                        ((Buffer) resampleOutputBuffer).clear();
                                        resampleInputBuffer.put(rightChannelData);
                                        int rightResampleLength = audioInputTrack.resampler.resampleEx(resampleInputBuffer,
                                                resampleOutputBuffer, rightChannelData.length);
                                        if (rightResampleLength > 0) {
                                            // The right channel is read at the left channel's
                                            // length, so the merge pairs samples one to one.
                                            if (leftResampleLength != rightResampleLength) {
                                                rightResampleLength = leftResampleLength;
                                            }
                                            if (resampledRightBuffer == null || resampledRightBuffer.length != rightResampleLength) {
                                                resampledRightBuffer = new byte[rightResampleLength];
                                            }
                                            ((Buffer) resampleOutputBuffer).position(0);
                                            resampleOutputBuffer.get(resampledRightBuffer, 0, rightResampleLength);
                                        }
                                        // Both resampled channels are interleaved back into 16-bit
                                        // stereo.
                                        byte[] resampledStereoAudioData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(
                                                resampledLeftBuffer, resampledRightBuffer, new byte[resampledLeftBuffer.length * 2]);
                                        rightChannelBuffer = rightChannelData;
                                        audioBytes = resampledStereoAudioData;
                                        leftChannelBuffer = leftChannelData;
                                    } else {
                                        audioBytes = null;
                                    }
                                } else {
                                    // Mono is resampled once and then duplicated into both
                                    // channels.
                                    if (resampleInputBuffer == null) {
                                        ByteBuffer allocated;
                                        if (audioBytes.length <= 4096) {
                                            allocated = ByteBuffer.allocateDirect(4096);
                                        } else {
                                            allocated = ByteBuffer.allocateDirect(audioBytes.length);
                                        }
                                        resampleInputBuffer = allocated.order(ByteOrder.nativeOrder());
                                    } else if (audioBytes.length > 4096) {
                                        resampleInputBuffer = ByteBuffer.allocateDirect(audioBytes.length)
                                                .order(ByteOrder.nativeOrder());
                                    }
                                    if (resampleOutputBuffer == null
                                            || resampleOutputBuffer.capacity() < resampleInputBuffer.capacity() * 2) {
                                        resampleOutputBuffer = ByteBuffer.allocateDirect(resampleInputBuffer.capacity() * 2)
                                                .order(ByteOrder.nativeOrder());
                                    }
                                    ((Buffer) resampleInputBuffer).clear();
                                    ((Buffer) resampleOutputBuffer).clear();
                                    resampleInputBuffer.put(audioBytes);
                                    int resampleLength = audioInputTrack.resampler.resampleEx(resampleInputBuffer,
                                            resampleOutputBuffer, audioBytes.length);
                                    byte[] stereoAudioData;
                                    if (resampleLength > 0) {
                                        if (resampledLeftBuffer == null || resampledLeftBuffer.length != resampleLength) {
                                            resampledLeftBuffer = new byte[resampleLength];
                                        }
                                        ((Buffer) resampleOutputBuffer).position(0);
                                        resampleOutputBuffer.get(resampledLeftBuffer, 0, resampleLength);
                                        stereoAudioData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(resampledLeftBuffer,
                                                resampledLeftBuffer, new byte[resampledLeftBuffer.length * 2]);
                                    } else {
                                        stereoAudioData = null;
                                    }
                                    leftChannelBuffer = audioBytes;
                                    audioBytes = stereoAudioData;
                                }
                            } else {
                                // Same rate: mono is duplicated into stereo, and stereo passes
                                // through.
                                if (audioInputTrack.channelCount == 1) {
                                    byte[] stereoAudioData = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(audioBytes,
                                            audioBytes, new byte[audioBytes.length * 2]);
                                    leftChannelBuffer = audioBytes;
                                    audioBytes = stereoAudioData;
                                }
                            }
                            // Any pitch, speed or volume change sends the audio through the
                            // transformer, and its output is packed into frames instead; continue
                            // skips the direct packing below.
                            if (audioInputTrack.pitch != 1.0F || audioInputTrack.speed != 1.0F
                                    || audioInputTrack.volume != 1.0F) {
                                if (audioTrack.transformer == null) {
                                    audioTrack.transformer = new AudioTransformer(
                                            composeContext.sampleRate, 2);
                                }
                                audioInputTrack.transformer.setPitch(audioInputTrack.pitch);
                                audioInputTrack.transformer.setSpeed(audioInputTrack.speed);
                                audioInputTrack.transformer.setVolume(audioInputTrack.volume);
                                audioInputTrack.transformer.writeBytesToStream(audioBytes, audioBytes.length);
                                int bytesRead;
                                do {
                                    if (audioOutBuffer == null) {
                                        audioOutBuffer = new byte[65536];
                                    }
                                    bytesRead = audioInputTrack.transformer.readBytesFromStream(audioOutBuffer,
                                            audioOutBuffer.length);
                                    if (bytesRead > 0) {
                                        byte[] audioOutData = new byte[bytesRead];
                                        System.arraycopy(audioOutBuffer, 0, audioOutData, 0, bytesRead);
                                        // bufTail is the room left in the pending frame. E.g. 1000
                                        // bytes pending and 10,000 read: 3096 bytes complete the
                                        // frame, one full frame is cut from bytes 3096 to 7191,
                                        // and the last 2808 start a new pending frame.
                                        int bufTail = 4096 - offerBufferDataLen;
                                        if (bytesRead >= bufTail) {
                                            if (frameOfferBuffer == null) {
                                                frameOfferBuffer = new byte[4096];
                                            }
                                            System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bufTail);
                                            int leftLen = bytesRead - bufTail;
                                            if (composeContext.pauseFlag != null
                                                    && composeContext.pauseFlag.get()
                                                    || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                                break;
                                            }
                                            AudioFrameData audioData = new AudioFrameData();
                                            AudioFrameData.setAudioBytes(audioData, frameOfferBuffer);
                                            audioInputTrack.frameQueue.put(audioData);
                                            int leftOffset;
                                            byte[] lastFrameBuffer;
                                            if (leftLen >= 4096) {
                                                leftOffset = bufTail;
                                                lastFrameBuffer = null;
                                                while (leftLen >= 4096) {
                                                    lastFrameBuffer = new byte[4096];
                                                    System.arraycopy(audioOutData, leftOffset, lastFrameBuffer, 0, 4096);
                                                    leftOffset += 4096;
                                                    leftLen -= 4096;
                                                    if (composeContext.pauseFlag != null
                                                            && composeContext.pauseFlag.get()
                                                            || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                                        break;
                                                    }
                                                    AudioFrameData audioData2 = new AudioFrameData();
                                                    AudioFrameData.setAudioBytes(audioData2, lastFrameBuffer);
                                                    audioInputTrack.frameQueue.put(audioData2);
                                                }
                                            } else {
                                                if (leftLen > 0) {
                                                    leftOffset = bufTail;
                                                } else {
                                                    audioOutData = null;
                                                    leftOffset = 0;
                                                }
                                                lastFrameBuffer = null;
                                            }
                                            if (audioOutData != null && leftOffset < audioOutData.length) {
                                                int leftLen2 = audioOutData.length - leftOffset;
                                                byte[] nextFrameBuffer = new byte[4096];
                                                System.arraycopy(audioOutData, leftOffset, nextFrameBuffer, 0, leftLen2);
                                                offerBufferDataLen = leftLen2;
                                                frameOfferBuffer = nextFrameBuffer;
                                            } else {
                                                frameOfferBuffer = null;
                                                offerBufferDataLen = 0;
                                            }
                                        } else {
                                            // Too little to finish a frame, so the bytes are
                                            // appended to the pending one.
                                            if (frameOfferBuffer == null) {
                                                frameOfferBuffer = new byte[4096];
                                            }
                                            System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bytesRead);
                                            offerBufferDataLen += bytesRead;
                                        }
                                    }
                                } while (bytesRead > 0);
                                continue;
                            }
                            // Direct path: the same packing, without the transformer.
                            int bufTail2 = 4096 - offerBufferDataLen;
                            if (audioBytes.length >= bufTail2) {
                                if (frameOfferBuffer == null) {
                                    frameOfferBuffer = new byte[4096];
                                }
                                int audioLength = audioBytes.length;
                                System.arraycopy(audioBytes, 0, frameOfferBuffer, offerBufferDataLen, bufTail2);
                                int leftLen3 = audioLength - bufTail2;
                                if (composeContext.pauseFlag != null
                                        && composeContext.pauseFlag.get()
                                        || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                    break;
                                }
                                AudioFrameData audioData3 = new AudioFrameData();
                                AudioFrameData.setAudioBytes(audioData3, frameOfferBuffer);
                                audioInputTrack.frameQueue.put(audioData3);
                                int dataStartPos;
                                byte[] frameOfferBuffer3;
                                if (leftLen3 >= 4096) {
                                    dataStartPos = bufTail2;
                                    frameOfferBuffer3 = null;
                                    while (leftLen3 >= 4096) {
                                        frameOfferBuffer3 = new byte[4096];
                                        System.arraycopy(audioBytes, dataStartPos, frameOfferBuffer3, 0, 4096);
                                        dataStartPos += 4096;
                                        leftLen3 -= 4096;
                                        if (composeContext.pauseFlag != null
                                                && composeContext.pauseFlag.get()
                                                || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                            break;
                                        }
                                        AudioFrameData audioData4 = new AudioFrameData();
                                        AudioFrameData.setAudioBytes(audioData4, frameOfferBuffer3);
                                        audioInputTrack.frameQueue.put(audioData4);
                                    }
                                } else {
                                    if (leftLen3 > 0) {
                                        dataStartPos = bufTail2;
                                    } else {
                                        audioBytes = null;
                                        dataStartPos = 0;
                                    }
                                    frameOfferBuffer3 = null;
                                }
                                int leftLen4;
                                if (audioBytes != null && dataStartPos < audioBytes.length) {
                                    leftLen4 = audioBytes.length - dataStartPos;
                                    frameOfferBuffer3 = new byte[4096];
                                    System.arraycopy(audioBytes, dataStartPos, frameOfferBuffer3, 0, leftLen4);
                                } else {
                                    leftLen4 = 0;
                                    frameOfferBuffer3 = null;
                                }
                                frameOfferBuffer = frameOfferBuffer3;
                                offerBufferDataLen = leftLen4;
                            } else {
                                if (frameOfferBuffer == null) {
                                    frameOfferBuffer = new byte[4096];
                                }
                                System.arraycopy(audioBytes, 0, frameOfferBuffer, offerBufferDataLen, audioBytes.length);
                                offerBufferDataLen = audioBytes.length + offerBufferDataLen;
                            }
                        } else {
                            // End of input: drain what the transformer still holds
                            if (audioInputTrack.transformer != null
                                    && (composeContext.pauseFlag == null
                                            || !composeContext.pauseFlag.get())
                                    && (composeContext.cancelFlag == null || !composeContext.cancelFlag.get())) {
                                // flushStream makes the transformer release what it still holds;
                                // the output is packed and queued as above.
                                audioInputTrack.transformer.flushStream();
                                if (audioOutBuffer == null) {
                                    audioOutBuffer = new byte[65536];
                                }
                                int bytesRead = audioInputTrack.transformer.readBytesFromStream(audioOutBuffer,
                                        audioOutBuffer.length);
                                if (bytesRead > 0) {
                                    byte[] audioOutData = new byte[bytesRead];
                                    System.arraycopy(audioOutBuffer, 0, audioOutData, 0, bytesRead);
                                    int bufTail = 4096 - offerBufferDataLen;
                                    if (bytesRead >= bufTail) {
                                        if (frameOfferBuffer == null) {
                                            frameOfferBuffer = new byte[4096];
                                        }
                                        System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bufTail);
                                        int leftLen = bytesRead - bufTail;
                                        if (composeContext.pauseFlag != null
                                                && composeContext.pauseFlag.get()
                                                || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                            break;
                                        }
                                        AudioFrameData audioData = new AudioFrameData();
                                        AudioFrameData.setAudioBytes(audioData, frameOfferBuffer);
                                        audioInputTrack.frameQueue.put(audioData);
                                        int leftOffset;
                                        byte[] lastFrameBuffer;
                                        if (leftLen >= 4096) {
                                            leftOffset = bufTail;
                                            lastFrameBuffer = null;
                                            while (leftLen >= 4096) {
                                                lastFrameBuffer = new byte[4096];
                                                System.arraycopy(audioOutData, leftOffset, lastFrameBuffer, 0, 4096);
                                                leftOffset += 4096;
                                                leftLen -= 4096;
                                                if (composeContext.pauseFlag != null
                                                        && composeContext.pauseFlag.get()
                                                        || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                                    break;
                                                }
                                                AudioFrameData audioData2 = new AudioFrameData();
                                                AudioFrameData.setAudioBytes(audioData2, lastFrameBuffer);
                                                audioInputTrack.frameQueue.put(audioData2);
                                            }
                                        } else {
                                            if (leftLen > 0) {
                                                leftOffset = bufTail;
                                            } else {
                                                audioOutData = null;
                                                leftOffset = 0;
                                            }
                                            lastFrameBuffer = null;
                                        }
                                        if (audioOutData == null || leftOffset >= audioOutData.length) {
                                            frameOfferBuffer = null;
                                            offerBufferDataLen = 0;
                                        } else {
                                            int leftLen2 = audioOutData.length - leftOffset;
                                            byte[] nextFrameBuffer = new byte[4096];
                                            System.arraycopy(audioOutData, leftOffset, nextFrameBuffer, 0, leftLen2);
                                            if (composeContext.pauseFlag != null
                                                    && composeContext.pauseFlag.get()
                                                    || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                                break;
                                            }
                                            AudioFrameData audioData3 = new AudioFrameData();
                                            AudioFrameData.setAudioBytes(audioData3, nextFrameBuffer);
                                            offerBufferDataLen = leftLen2;
                                            frameOfferBuffer = nextFrameBuffer;
                                            audioInputTrack.frameQueue.put(audioData3);
                                        }
                                    } else {
                                        if (frameOfferBuffer == null) {
                                            frameOfferBuffer = new byte[4096];
                                        }
                                        System.arraycopy(audioOutData, 0, frameOfferBuffer, offerBufferDataLen, bytesRead);
                                        offerBufferDataLen += bytesRead;
                                        if (composeContext.pauseFlag != null
                                                && composeContext.pauseFlag.get()
                                                || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                            break;
                                        }
                                        AudioFrameData audioData = new AudioFrameData();
                                        AudioFrameData.setAudioBytes(audioData, frameOfferBuffer);
                                        audioInputTrack.frameQueue.put(audioData);
                                    }
                                }
                            }
                        }
                        // At end of input the pending frame is queued; it is always a 4096-byte
                        // array, so the bytes after offerBufferDataLen are zeros, i.e. silence.
                        if (isEnd && offerBufferDataLen > 0) {
                            if (composeContext.pauseFlag != null
                                    && composeContext.pauseFlag.get()
                                    || composeContext.cancelFlag != null && composeContext.cancelFlag.get()) {
                                break;
                            }
                            AudioFrameData audioData5 = new AudioFrameData();
                            AudioFrameData.setAudioBytes(audioData5, frameOfferBuffer);
                            audioInputTrack.frameQueue.put(audioData5);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    audioInputTrack.paused.getAndSet(true);
                } finally {
                    // finished is set before the end marker, so the mix, after taking the marker,
                    // finds the track finished with an empty queue.
                    audioInputTrack.finished.getAndSet(true);
                    if (audioInputTrack.frameQueue.isEmpty()) {
                        try {
                            audioInputTrack.frameQueue.put(new AudioFrameData());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        ExternalInputAudioTrack.getAudioListener(audioInputTrack).onStop(audioInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                audioInputTrack.offerThread = null;
                audioInputTrack.startLatch.countDown();
                audioInputTrack.startLatch = null;
                if (composeContext.listener != null) {
                    try {
                        composeContext.listener.onStop(audioInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Throwable thrown) {
                // Rethrows anything not caught above, without wrapping it.
                throw rethrowUnchecked(thrown);
            }
        }

        public final void decodeFileTrack(FileAudioTrack audioTrack) {
            // Decodes a file's audio track, converts it like offerAudioFrames and queues 4096-byte
            // frames until end of stream, sourceEndUs, cancel or stop.
            try {
                audioTrack.startLatch = new CountDownLatch(1);
                // Mirror of the pairing rule in offerFileFrames.
                if (composeContext.listener != null && (audioTrack.pairedTrack == null || audioTrack.pairedTrack.started.get())) {
                    try {
                        composeContext.listener.onStart(audioTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                audioTrack.started.getAndSet(true);
                audioTrack.extractor = new MediaExtractor();
                audioTrack.extractor.setDataSource(audioTrack.dataPath);
                audioTrack.extractor.selectTrack(audioTrack.trackIndex);


                // startCompose configured the decoder; the extractor is opened above on this
                // thread.
                audioTrack.codec.start();
                boolean inputEnded = false;
                boolean outputEnded = false;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                // Starts at the sync sample closest to sourceStartUs.
                if (audioTrack.sourceStartUs > 0) {
                    audioTrack.extractor.seekTo(audioTrack.sourceStartUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                byte[] tmpByte = null;

                byte[] leftBytes = null;
                byte[] rightBytes = null;
                byte[] leftRes = null;
                byte[] rightRes = null;
                byte[] res = null;

                int usedAudioBufferLen = 0;
                byte[] aacByte = null;
                byte[] readBytesFromStream = null;

                ByteBuffer directIn = null;
                ByteBuffer directOut = null;

                final int FRAME_SIZE = 4096;
                while (!outputEnded && (composeContext.cancelFlag == null || !composeContext.cancelFlag.get()) &&
                        !composeContext.stopFlag.get()) {
                    // The timeout is in microseconds, so this waits at most 100 ms for an input
                    // buffer. Once end of stream has been queued, only output is drained.
                    int inIndex = inputEnded ? -1 : audioTrack.codec.dequeueInputBuffer(100000);


                    if (inIndex >= 0) {
                        ByteBuffer buffer = audioTrack.codec.getInputBuffer(inIndex);
                        int size = audioTrack.extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            // End of stream -- send empty frame with EOS flag set.
                            audioTrack.codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEnded = true;
                        }
                        if (!inputEnded) {
                            long sampleTime = audioTrack.extractor.getSampleTime();

                            //音频大于指定时间
                            if (sampleTime > audioTrack.sourceEndUs) {
                                audioTrack.codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEnded = true;
                            } else {
                                audioTrack.codec.queueInputBuffer(inIndex, 0, size, sampleTime, audioTrack.extractor.getSampleFlags());
                            }
                        }
                    }

                    int outIndex = audioTrack.codec.dequeueOutputBuffer(info, 0);
                    switch (outIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                        }
                        break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER: {
                        }
                        break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {

                        }
                        break;
                        default: {
                            //获取解码后的pcm数据
                            while (outIndex >= 0) {
                                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    outputEnded = true;
                                }
                                if (info.size <= 0) {
                                    audioTrack.codec.releaseOutputBuffer(outIndex, false);
                                    outIndex = audioTrack.codec.dequeueOutputBuffer(info, 0);
                                    continue;
                                }
                                ByteBuffer outputBuffer = audioTrack.codec.getOutputBuffer(outIndex);
                                // Only the valid range of the output buffer is copied out; tmpByte
                                // is reused while buffers keep the same size.
                                outputBuffer.position(info.offset);
                                outputBuffer.limit(info.offset + info.size);
                                if (tmpByte == null || tmpByte.length != info.size) {
                                    tmpByte = new byte[info.size];
                                }
                                outputBuffer.get(tmpByte);
                                outputBuffer.position(info.offset);
                                // Converting 8-bit PCM to 16-bit doubles the byte count, so
                                // everything below sees 16-bit samples.
                                if (audioTrack.pcmEncoding == AudioFormat.ENCODING_PCM_8BIT) {
                                    tmpByte = AudioUtil.bytes8ToBytes16(tmpByte, null);
                                }
                                if (audioTrack.sampleRate != composeContext.sampleRate) {
                                    if (audioTrack.resampler == null) {
                                        audioTrack.resampler = new AudioResampler();
                                        audioTrack.resampler.create(audioTrack.sampleRate, composeContext.sampleRate, 4096);
                                    }
                                    // Mono: resample once, then duplicate into stereo.
                                    if (audioTrack.channelCount == 1) {
                                        if (directIn == null) {
                                            if (tmpByte.length <= 4096) {
                                                directIn = ByteBuffer.allocateDirect(4096);
                                            } else {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                            }
                                            directIn = directIn.order(ByteOrder.nativeOrder());
                                        } else {
                                            if (tmpByte.length > 4096) {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                                directIn = directIn.order(ByteOrder.nativeOrder());
                                            }
                                        }
                                        if (directOut == null || directOut.capacity() < directIn.capacity() * 2) {
                                            directOut = ByteBuffer.allocateDirect(directIn.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }
                                        directIn.clear();
                                        directOut.clear();
                                        directIn.put(tmpByte);
                                        int len = audioTrack.resampler.resampleEx(directIn, directOut, tmpByte.length);
                                        if (len > 0) {
                                            if (leftRes == null || leftRes.length != len) {
                                                leftRes = new byte[len];
                                            }
                                            directOut.position(0);
                                            directOut.get(leftRes, 0, len);
                                            byte[] stereoBytes = new byte[leftRes.length * 2];
                                            res = stereoBytes;
                                            res = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(leftRes, leftRes, res);
                                        } else {
                                            res = null;
                                        }
                                    } else if (audioTrack.channelCount == 2) {
                                        if (directIn == null) {
                                            if (tmpByte.length <= 4096) {
                                                directIn = ByteBuffer.allocateDirect(4096);
                                            } else {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                            }
                                            directIn = directIn.order(ByteOrder.nativeOrder());
                                        } else {
                                            if (tmpByte.length > 4096) {
                                                directIn = ByteBuffer.allocateDirect(tmpByte.length);
                                                directIn = directIn.order(ByteOrder.nativeOrder());
                                            }
                                        }
                                        if (directOut == null || directOut.capacity() < directIn.capacity() * 2) {
                                            directOut = ByteBuffer.allocateDirect(directIn.capacity() * 2).order(ByteOrder.nativeOrder());
                                        }

                                        if (leftBytes == null || leftBytes.length != tmpByte.length / 2) {
                                            leftBytes = new byte[tmpByte.length / 2];
                                        }
                                        leftBytes = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(tmpByte, true, leftBytes);
                                        directIn.clear();
                                        directOut.clear();
                                        directIn.put(leftBytes);
                                        int len = audioTrack.resampler.resampleEx(directIn, directOut, leftBytes.length);
                                        if (len > 0) {
                                            if (leftRes == null || leftRes.length != len) {
                                                leftRes = new byte[len];
                                            }
                                            directOut.position(0);
                                            directOut.get(leftRes, 0, len);
                                        }
                                        if (rightBytes == null || rightBytes.length != tmpByte.length / 2) {
                                            rightBytes = new byte[tmpByte.length / 2];
                                        }
                                        rightBytes = AudioUtil.getPCM16MonoBytesFromPCM16StereoBytes(tmpByte, false, rightBytes);
                                        directIn.clear();
                                        directOut.clear();
                                        directIn.put(rightBytes);
                                        int len2 = audioTrack.resampler.resampleEx(directIn, directOut, rightBytes.length);
                                        if (len2 > 0) {
                                            // 右声道按左声道的长度读取
                                            if (len2 != len) {
                                                len2 = len;
                                            }
                                            if (rightRes == null || rightRes.length != len2) {
                                                rightRes = new byte[len2];
                                            }
                                            directOut.position(0);
                                            directOut.get(rightRes, 0, len2);
                                        }
                                        byte[] stereoBytes = new byte[leftRes.length * 2];
                                        res = stereoBytes;
                                        res = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(leftRes, rightRes, res);
                                    } else {
                                        res = null;
                                    }
                                } else {
                                    // Rates match: mono is duplicated, and other channel counts
                                    // pass through unchanged.
                                    if (audioTrack.channelCount == 1) {
                                        //单声道复制为立体声
                                        byte[] stereoBytes = new byte[tmpByte.length * 2];
                                        res = stereoBytes;
                                        res = AudioUtil.mergePCMMonoBytesToPCMStereoBytes(tmpByte, tmpByte, res);
                                    } else {
                                        res = tmpByte;
                                    }
                                }
                                byte[] temp3;
                                int copyOffset;
                                // Pitch, speed or volume other than 1 sends the data through the
                                // transformer; its output is read in 64 KiB chunks and packed into
                                // FRAME_SIZE frames.
                                if (audioTrack.pitch != 1.0f || audioTrack.speed != 1.0f || audioTrack.volume != 1.0f) {
                                    // 变换器创建在线程自身的音轨上
                                    if (this.audioTrack.transformer == null) {
                                        this.audioTrack.transformer = new AudioTransformer(composeContext.sampleRate, 2);
                                    }
                                    audioTrack.transformer.setPitch(audioTrack.pitch);
                                    audioTrack.transformer.setSpeed(audioTrack.speed);
                                    audioTrack.transformer.setVolume(audioTrack.volume);
                                    audioTrack.transformer.writeBytesToStream(res, res.length);
                                    while (true) {
                                        if (readBytesFromStream == null) {
                                            readBytesFromStream = new byte[65536];
                                        }
                                        int leng = audioTrack.transformer.readBytesFromStream(readBytesFromStream, readBytesFromStream.length);
                                        if (leng > 0) {
                                            //本次读出来的数据
                                            byte[] temp = new byte[leng];
                                            System.arraycopy(readBytesFromStream, 0, temp, 0, leng);

                                            //如果已使用 + 加上读出来 >=一生个音频帧的长度，就生成一个音频帧
                                            int bytereap = FRAME_SIZE - usedAudioBufferLen;
                                            // Packing as in offerAudioFrames: bytereap is the room
                                            // left in the pending frame.
                                            if (leng >= bytereap) {
                                                //先填满一个完成音频数据的帧
                                                if (aacByte == null) {
                                                    aacByte = new byte[FRAME_SIZE];
                                                }
                                                System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, bytereap);
                                                int usedLen = bytereap;
                                                int offset = 0 + usedLen;
                                                int left = leng - usedLen;
                                                if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                                    break;
                                                }
                                                AudioFrameData frameData2 = new AudioFrameData();
                                                frameData2.audioBytes = aacByte;

                                                audioTrack.frameQueue.put(frameData2);

                                                if (left >= FRAME_SIZE) {
                                                    while (left >= FRAME_SIZE) {
                                                        byte[] needByte = new byte[FRAME_SIZE];
                                                        System.arraycopy(temp, offset, needByte, 0, FRAME_SIZE);
                                                        offset += FRAME_SIZE;
                                                        left -= FRAME_SIZE;
                                                        if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                                            break;
                                                        }
                                                        AudioFrameData frameData3 = new AudioFrameData();
                                                        frameData3.audioBytes = needByte;
                                                        audioTrack.frameQueue.put(frameData3);
                                                    }
                                                    temp3 = temp;
                                                    copyOffset = offset;
                                                } else if (left > 0) {
                                                    temp3 = temp;
                                                    copyOffset = offset;
                                                } else {
                                                    temp3 = null;
                                                    copyOffset = 0;
                                                }
                                                if (temp3 != null && (copyOffset < temp3.length)) {
                                                    int len3 = temp3.length - copyOffset;
                                                    aacByte = new byte[FRAME_SIZE];
                                                    System.arraycopy(temp3, copyOffset, aacByte, 0, len3);
                                                    usedAudioBufferLen = len3;
                                                } else {
                                                    aacByte = null;
                                                    usedAudioBufferLen = 0;
                                                }

                                            } else {
                                                //将该数据填进aacByte
                                                if (aacByte == null) {
                                                    aacByte = new byte[FRAME_SIZE];
                                                }
                                                System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, leng);
                                                usedAudioBufferLen += leng;
                                            }
                                        }
                                        if (leng <= 0) {
                                            break;
                                        }
                                    }
                                    // The codec buffer is released after its bytes were copied, so
                                    // the decoder can reuse it.
                                    audioTrack.codec.releaseOutputBuffer(outIndex, false);
                                } else {
                                    // Direct path: the converted bytes are packed into frames
                                    // without the transformer.
                                    int bytereap = FRAME_SIZE - usedAudioBufferLen;
                                    int leng = res.length;
                                    byte[] temp = res;
                                    //如果已使用 + 加上读出来 >=一生个音频帧的长度，就生成一个音频帧
                                    if (leng >= bytereap) {
                                        //先填满一个完成音频数据的帧
                                        if (aacByte == null) {
                                            aacByte = new byte[FRAME_SIZE];
                                        }
                                        System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, bytereap);
                                        int usedLen = bytereap;
                                        int offset = 0 + usedLen;
                                        int left = leng - usedLen;
                                        if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                            break;
                                        }
                                        AudioFrameData frameData2 = new AudioFrameData();
                                        frameData2.audioBytes = aacByte;
                                        audioTrack.frameQueue.put(frameData2);
                                        if (left >= FRAME_SIZE) {
                                            while (left >= FRAME_SIZE) {
                                                byte[] needByte = new byte[FRAME_SIZE];
                                                System.arraycopy(temp, offset, needByte, 0, FRAME_SIZE);
                                                offset += FRAME_SIZE;
                                                left -= FRAME_SIZE;
                                                if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                                    break;
                                                }
                                                AudioFrameData frameData3 = new AudioFrameData();
                                                frameData3.audioBytes = needByte;
                                                audioTrack.frameQueue.put(frameData3);
                                            }
                                            temp3 = temp;
                                            copyOffset = offset;
                                        } else if (left > 0) {
                                            temp3 = temp;
                                            copyOffset = offset;
                                        } else {
                                            temp3 = null;
                                            copyOffset = 0;
                                        }
                                        if (temp3 != null && (copyOffset < temp3.length)) {
                                            int len3 = temp3.length - copyOffset;
                                            aacByte = new byte[FRAME_SIZE];
                                            System.arraycopy(temp3, copyOffset, aacByte, 0, len3);
                                            usedAudioBufferLen = len3;
                                        } else {
                                            aacByte = null;
                                            usedAudioBufferLen = 0;
                                        }

                                    } else {
                                        //将该数据填进aacByte
                                        if (aacByte == null) {
                                            aacByte = new byte[FRAME_SIZE];
                                        }
                                        System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, leng);
                                        usedAudioBufferLen += leng;
                                    }
                                    audioTrack.codec.releaseOutputBuffer(outIndex, false);
                                }
                                outIndex = audioTrack.codec.dequeueOutputBuffer(info, 0);
                            }
                        }
                        break;
                    }
                    // The extractor advances only after a sample was queued.
                    if (inIndex >= 0 && !inputEnded) {
                        audioTrack.extractor.advance();
                    } else if (outputEnded) {
                        // After output ends, the transformer is flushed, and its remainder, with
                        // any pending partial frame, is queued.
                        if (audioTrack.transformer != null && (composeContext.cancelFlag == null || !composeContext.cancelFlag.get()) && !composeContext.stopFlag.get()) {
                            audioTrack.transformer.flushStream();
                            if (readBytesFromStream == null) {
                                readBytesFromStream = new byte[65536];
                            }
                            int leng = audioTrack.transformer.readBytesFromStream(readBytesFromStream, readBytesFromStream.length);
                            if (leng > 0) {
                                byte[] temp = new byte[leng];
                                System.arraycopy(readBytesFromStream, 0, temp, 0, leng);
                                byte[] temp3;
                                int copyOffset;

                                //如果已使用 + 加上读出来 >=一生个音频帧的长度，就生成一个音频帧
                                int bytereap = FRAME_SIZE - usedAudioBufferLen;
                                if (leng >= bytereap) {
                                    //先填满一个完成音频数据的帧
                                    if (aacByte == null) {
                                        aacByte = new byte[FRAME_SIZE];
                                    }
                                    System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, bytereap);
                                    int usedLen = bytereap;
                                    int offset = 0 + usedLen;
                                    int left = leng - usedLen;
                                    if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                        break;
                                    }
                                    AudioFrameData frameData2 = new AudioFrameData();
                                    frameData2.audioBytes = aacByte;

                                    audioTrack.frameQueue.put(frameData2);

                                    if (left >= FRAME_SIZE) {
                                        while (left >= FRAME_SIZE) {
                                            byte[] needByte = new byte[FRAME_SIZE];
                                            System.arraycopy(temp, offset, needByte, 0, FRAME_SIZE);
                                            offset += FRAME_SIZE;
                                            left -= FRAME_SIZE;
                                            if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                                break;
                                            }
                                            AudioFrameData frameData3 = new AudioFrameData();
                                            frameData3.audioBytes = needByte;
                                            audioTrack.frameQueue.put(frameData3);
                                        }
                                        temp3 = temp;
                                        copyOffset = offset;
                                    } else if (left > 0) {
                                        temp3 = temp;
                                        copyOffset = offset;
                                    } else {
                                        temp3 = null;
                                        copyOffset = 0;
                                    }
                                    if (temp3 != null && (copyOffset < temp3.length)) {
                                        //重新定位音频长度
                                        int len3 = temp3.length - copyOffset;
                                        aacByte = new byte[FRAME_SIZE];
                                        System.arraycopy(temp3, copyOffset, aacByte, 0, len3);
                                        usedAudioBufferLen = len3;
                                        if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                            break;
                                        }
                                        // 输出最后不完整的一帧
                                        AudioFrameData lastFrame = new AudioFrameData();
                                        lastFrame.audioBytes = aacByte;
                                        audioTrack.frameQueue.put(lastFrame);
                                    } else {
                                        aacByte = null;
                                        usedAudioBufferLen = 0;
                                    }

                                } else {
                                    //将该数据填进aacByte
                                    if (aacByte == null) {
                                        aacByte = new byte[FRAME_SIZE];
                                    }
                                    System.arraycopy(temp, 0, aacByte, usedAudioBufferLen, leng);
                                    usedAudioBufferLen += leng;
                                    if (composeContext.cancelFlag != null && composeContext.cancelFlag.get() || composeContext.stopFlag.get()) {
                                        break;
                                    }
                                    // 输出最后不完整的一帧
                                    AudioFrameData lastFrame = new AudioFrameData();
                                    lastFrame.audioBytes = aacByte;
                                    audioTrack.frameQueue.put(lastFrame);
                                }


                            }
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failure sets failed; finished and the end marker in finally let the mix move
                // on.
                audioTrack.failed.getAndSet(true);
            } finally {
                audioTrack.finished.getAndSet(true);
                // An empty end marker is added only when the queue has room, so a take waiting in
                // the mix returns.
                if (audioTrack.frameQueue.isEmpty()) {
                    try {
                        audioTrack.frameQueue.put(new AudioFrameData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
            // offerThread is cleared and the latch counted down after finished is set.
            audioTrack.offerThread = null;
            audioTrack.startLatch.countDown();
            audioTrack.startLatch = null;
            if (composeContext.listener != null && (audioTrack.pairedTrack == null || audioTrack.pairedTrack.finished.get())) {
                try {
                    composeContext.listener.onStop(audioTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 音频帧数据
     */
    public class AudioFrameData {

        /**
         * Only the mix thread fills bufferInfo; producers set audioBytes alone. A frame with null
         * audioBytes marks the end of a queue.
         */
        public MediaCodec.BufferInfo bufferInfo;

        public byte[] audioBytes;

        private AudioFrameData() {}

        public static byte[] setAudioBytes(AudioFrameData data, byte[] audioBytes) {
            data.audioBytes = audioBytes;
            return audioBytes;
        }

    }

    /**
     * 音频编码和写入文件线程
     */
    public class AudioEncodeAndMuxThread extends Thread {

        /**
         * Takes mixed frames from audioFrameQueue and either encodes them to AAC and writes them
         * to the muxer, or encodes them to MP3 and writes the bytes to the output stream.
         */
        public ComposeContext composeContext;

        @Override
        public void run() {

            byte[] pcmOutBuffer = null;
            AudioFrameData audioFrameData = null;
            short[] pcmShorts;
            int inBufferIndex;
            int outBufferIndex;
            MediaCodec.BufferInfo audioOutBufferInfo = null;
            ByteBuffer inBuffer;
            ByteBuffer outBuffer;

            try {
                this.composeContext.audioEncodeLatch = new CountDownLatch(1);
                // Only the AAC encoder needs starting; startCompose already set up the MP3
                // encoder.
                if (this.composeContext.composeMode != EComposeMode.EComposeOnyAudio) {
                    this.composeContext.audioEncoder.start();
                }

                audioOutBufferInfo = new MediaCodec.BufferInfo();
                boolean audioDone = false;
                boolean endQueued = false;
                boolean outputDone = false;

                // For AAC the loop runs until the end marker was seen and the encoder reported end
                // of stream; the MP3 branch breaks out on its own.
                while (!audioDone || !outputDone) {
                    if ((this.composeContext.cancelFlag != null && this.composeContext.cancelFlag.get()) || this.composeContext.stopFlag.get()) {
                        break;
                    }

                    // After the end marker no more frames arrive, so the queue is not read again. A
                    // frame the encoder had no room for is offered again before a new one is taken.
                    if (!audioDone && audioFrameData == null) {
                        audioFrameData = this.composeContext.audioFrameQueue.take();
                    }
                    // A null frame, or one without bufferInfo or bytes, is the end marker.
                    if (audioFrameData == null || audioFrameData.bufferInfo == null || audioFrameData.audioBytes == null) {
                        audioDone = true;
                    }

                    //进度百分比，未计算时为-1
                    int percent = -1;

                    if (this.composeContext.composeMode != EComposeMode.EComposeOnyAudio) {
                        if (!audioDone) {
                            // Waits up to 100 ms for an input slot. On timeout the frame is kept
                            // for the next pass, after the ready output has been drained.
                            inBufferIndex = this.composeContext.audioEncoder.dequeueInputBuffer(100 * 1000);
                            if (inBufferIndex >= 0) {
                                inBuffer = this.composeContext.audioEncoder.getInputBuffer(inBufferIndex);
                                ((Buffer) inBuffer).clear();
                                ((Buffer) inBuffer).limit(audioFrameData.audioBytes.length);
                                inBuffer.put(audioFrameData.audioBytes);
                                //音频帧数据入队
                                this.composeContext.audioEncoder.queueInputBuffer(inBufferIndex, 0, audioFrameData.audioBytes.length, audioFrameData.bufferInfo.presentationTimeUs, audioFrameData.bufferInfo.flags);
                                audioFrameData = null;
                            }
                        } else if (!endQueued) {
                            // On the end marker an end-of-stream input is queued, and output is
                            // drained until the codec reports end of stream.
                            inBufferIndex = this.composeContext.audioEncoder.dequeueInputBuffer(100 * 1000);
                            if (inBufferIndex >= 0) {
                                this.composeContext.audioEncoder.queueInputBuffer(inBufferIndex, 0, 0, this.composeContext.audioPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                endQueued = true;
                            }
                        }

                        //音频帧数据出队
                        outBufferIndex = this.composeContext.audioEncoder.dequeueOutputBuffer(audioOutBufferInfo, audioDone ? 100 * 1000 : 0);

                        switch (outBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                composeContext.audioEncodeFormat = composeContext.audioEncoder.getOutputFormat();
                                if (composeContext.audioEncodeFormat == null) {
                                    MediaComposer.onAudioComposeError(MediaComposer.this, composeContext, new RuntimeException("audio output format exception"));
                                    return;
                                }

                                // The AAC track joins the muxer once the encoder reports its real
                                // format.
                                this.composeContext.audioTrackIndex = this.composeContext.muxer.addTrack(this.composeContext.audioEncodeFormat);
                                //音频格式配置完成
                                this.composeContext.audioFormatLatch.countDown();
                                if (this.composeContext.videoFormatLatch != null) {
                                    try {
                                        //等待视频格式配置完成
                                        this.composeContext.videoFormatLatch.await();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                this.composeContext.muxerLock.lock();
                                try {
                                    if (!this.composeContext.muxerStarted) {
                                        this.composeContext.muxerStarted = true;
                                        this.composeContext.muxer.start();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    this.composeContext.muxerLock.unlock();
                                }
                        }

                        // Each ready output buffer is written under muxerLock and then released.
                        while (outBufferIndex >= 0) {
                            //成功取到队列中的一帧
                            outBuffer = this.composeContext.audioEncoder.getOutputBuffer(outBufferIndex);
                            this.composeContext.muxerLock.lock();
                            try {
                                this.composeContext.muxer.writeSampleData(composeContext.audioTrackIndex, outBuffer, audioOutBufferInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            } finally {
                                this.composeContext.muxerLock.unlock();
                            }
                            this.composeContext.audioEncoder.releaseOutputBuffer(outBufferIndex, false);
                            if ((audioOutBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                outputDone = true;
                            }
                            outBufferIndex = this.composeContext.audioEncoder.dequeueOutputBuffer(audioOutBufferInfo, 0);
                        }
                    } else {
                        //已经是尾帧了
                        if (audioDone) {
                            // End of input: flush the MP3 encoder, write its last bytes and stop.
                            if (pcmOutBuffer == null) {
                                pcmOutBuffer = new byte[65536];
                            }
                            int encoded = this.composeContext.mp3Encoder.flush(pcmOutBuffer);
                            if (encoded > 0) {
                                this.composeContext.outputStream.write(pcmOutBuffer, 0, encoded);
                            }
                            //及时跳出循环
                            break;
                        }

                        // The frame bytes become 16-bit samples for the MP3 encoder, and the frame
                        // is consumed.
                        pcmShorts = ByteUtil.bytesToShorts(audioFrameData.audioBytes);
                        audioFrameData = null;
                        if (pcmOutBuffer == null) {
                            pcmOutBuffer = new byte[65536];
                        }
                        int encoded = this.composeContext.mp3Encoder.encode(pcmShorts, pcmOutBuffer, pcmShorts.length);
                        if (encoded > 0) {
                            this.composeContext.outputStream.write(pcmOutBuffer, 0, encoded);
                        }
                    }

                    //进度监听
                    if (this.composeContext.listener != null) {
                        // Progress is the presentation time over durationUs and is kept monotonic
                        // through composeContext.audioProgress. When endOffset is at least 0 it is
                        // averaged with lastProgress.
                        if (this.composeContext.targetDurationUs < Integer.MAX_VALUE) {
                            float progress = (float) audioOutBufferInfo.presentationTimeUs / this.composeContext.durationUs;
                            if (this.composeContext.audioProgress < progress) {
                                this.composeContext.audioProgress = progress;
                            }

                            // With a video track in the muxer, the percent is the average of audio
                            // and video progress.
                            if (this.composeContext.videoTrackIndex >= 0) {
                                progress = (this.composeContext.audioProgress + this.composeContext.videoProgress) / 2.0f;
                            } else {
                                progress = this.composeContext.audioProgress;
                            }

                            percent = (int) (100.0f * progress);
                            // When the percent has not risen, this pass ends here and skips
                            // onProgress.
                            if (percent <= this.composeContext.progressPercent.get()) {
                                continue;
                            }
                            this.composeContext.progressPercent.getAndSet(percent);
                        }

                        // progressTimeUs is shared with the video side, so the reported time only
                        // grows.
                        if (this.composeContext.audioPtsUs > this.composeContext.progressTimeUs.get()) {
                            this.composeContext.progressTimeUs.getAndSet(this.composeContext.audioPtsUs);
                            try {
                                this.composeContext.listener.onProgress(this.composeContext.outputPath, this.composeContext.progressTimeUs.get(), percent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MediaComposer.onAudioComposeError(MediaComposer.this, this.composeContext, e);
            } finally {
                // Clearing the queue frees a mix thread blocked in put.
                this.composeContext.audioFrameQueue.clear();
                // The audio latch opens even on failure, so a video thread waiting in await can go
                // on.
                if (this.composeContext.audioFormatLatch != null) {
                    this.composeContext.audioFormatLatch.countDown();
                }
                this.composeContext.audioEncodeThread = null;
                // Counted down and cleared before the finish callback, which may call releaseAll
                // on this thread.
                this.composeContext.audioEncodeLatch.countDown();
                this.composeContext.audioEncodeLatch = null;
                MediaComposer.onAudioComposeFinished(MediaComposer.this, this.composeContext);
            }

        }

    }

    public static class AudioFrame {

        /**
         * Frame returned by OnAudioInputTrackListener.onAudioInput; offerAudioFrames reads only
         * audioBytes.
         */
        public byte[] audioBytes;
        public int length;
        public long presentationTimeUS;
    }

    /**
     * State of one composer: its tracks, output settings, encoders, threads, latches and flags.
     * createComposer makes it; every other method takes it as the composer object.
     */
    public class ComposeContext {
        /**
         * Set by createComposer; startCompose and addMediaFileTrack read it to decide which halves
         * to use.
         */
        public EComposeMode composeMode = EComposeMode.EComposeDefault;
        /**
         * Track lists; audioTrackLock and videoTrackLock guard them, with read locks for walking
         * and write locks for changes.
         */
        public ArrayList<AudioBaseTrack> audioTracks = new ArrayList<>();
        public ArrayList<VideoBaseTrack> videoTracks = new ArrayList<>();
        public ReentrantReadWriteLock audioTrackLock = new ReentrantReadWriteLock();
        public ReentrantReadWriteLock videoTrackLock = new ReentrantReadWriteLock();
        /**
         * Serializes muxer start and writeSampleData between the two encode threads.
         */
        public ReentrantLock muxerLock = new ReentrantLock();
        public AtomicInteger addedTrackCount = new AtomicInteger(0);

        public String outputPath;
        public OnComposerStateListener listener;
        /**
         * The caller's cancel flag from startCompose; it may be null, which every check allows.
         */
        public AtomicBoolean cancelFlag;
        public AtomicBoolean pauseFlag;
        /**
         * Set by releaseAll to stop all loops and cleared at its end.
         */
        public AtomicBoolean stopFlag = new AtomicBoolean(false);
        /**
         * Set by the error callbacks; makes the finish callback delete the output and report
         * onInterrupt.
         */
        public AtomicBoolean errorFlag = new AtomicBoolean(false);
        /**
         * True from startCompose until releaseAll; blocks track removal and output parameter
         * changes.
         */
        public AtomicBoolean composing = new AtomicBoolean(false);
        public AtomicBoolean released = new AtomicBoolean(false);
        /**
         * Guards releaseAll against overlapping calls.
         */
        public AtomicBoolean releasing = new AtomicBoolean(false);
        /**
         * audioComposing and videoComposing are set when each mix thread starts; with the finished
         * flags, they tell the finish callbacks whether the other side still runs.
         */
        public AtomicBoolean audioComposing = new AtomicBoolean(false);
        public AtomicBoolean videoComposing = new AtomicBoolean(false);
        public AtomicBoolean audioFinished = new AtomicBoolean(false);
        public AtomicBoolean videoFinished = new AtomicBoolean(false);
        /**
         * Lets only the first finish callback of a compose release and report.
         */
        public AtomicBoolean finishHandled = new AtomicBoolean(false);
        public long startTimeMs;

        public MediaMuxer muxer;
        /**
         * Set under muxerLock by whichever encode thread starts the muxer first.
         */
        public boolean muxerStarted;
        public FileOutputStream outputStream;
        public AtomicLong writtenBytes = new AtomicLong(0L);
        public int audioTrackIndex = -1;
        public int videoTrackIndex = -1;

        /**
         * Bitrate for MP3 output; 0 selects 96000.
         */
        public int requestedAudioBitrate;
        /**
         * Output sample rate; 0 selects 44100 in startCompose, which also clamps it for AAC.
         */
        public int sampleRate;
        public int channelCount;
        public int pcmEncoding;
        public int audioBitrate;
        public long audioBufferSize;
        public MediaCodec audioEncoder;
        public MediaFormat audioEncodeFormat;
        public MP3Encoder mp3Encoder;
        public AudioMixThread audioMixThread;
        public AudioEncodeAndMuxThread audioEncodeThread;
        /**
         * Hand-off between the mix and encode threads, capacity one.
         */
        public LinkedBlockingDeque<AudioFrameData> audioFrameQueue = new LinkedBlockingDeque<>(1);
        public AudioFrameData audioFrame;
        public CountDownLatch audioFormatLatch;
        public CountDownLatch audioMixLatch;
        public CountDownLatch audioEncodeLatch;
        /**
         * Mix clock in microseconds, advanced by each frame's duration.
         */
        public long audioPtsUs;
        public float audioProgress;

        public int outputWidth;
        public int outputHeight;
        public int pixelCount;
        /**
         * Requested frame rate; startCompose uses 30 instead when it is 0, negative or above 30.
         */
        public int requestedFrameRate;
        /**
         * Overwritten by startCompose.
         */
        public int frameRate = 25;
        /**
         * Key-frame interval in seconds, given to the encoder.
         */
        public int iFrameInterval = 1;
        public int bitrate;
        public int bitrateMode;
        public EComposeQualityType composeQuality = EComposeQualityType.EQualityNormal;
        /**
         * Whether the background colour is drawn; read by startCompose.
         */
        public boolean drawBackground;
        public float backgroundRed;
        public float backgroundGreen;
        public float backgroundBlue;
        public float backgroundAlpha = 1.0F;
        public MISOSurface renderSurface;
        public MediaCodec videoEncoder;
        public MediaFormat videoEncodeFormat;
        public VideoMixThread videoMixThread;
        public VideoEncodeAndMuxThread videoEncodeThread;
        public VideoFrame videoFrame;
        public CountDownLatch videoFormatLatch;
        public CountDownLatch videoMixLatch;
        public CountDownLatch videoEncodeLatch;
        /**
         * Microseconds per video mix step.
         */
        public long videoFrameIntervalUs;
        public long videoPtsUs;
        public float videoProgress;
        /**
         * Video mix clock, read by file-video producers.
         */
        public AtomicLong playbackTimeUs = new AtomicLong(0L);

        public long audioDurationUs;
        public long videoDurationUs;
        /**
         * Largest endTimeUs of any track, from updateMaxTimestamp; the divisor for progress.
         */
        public long durationUs;
        /**
         * Progress percentages are computed only while this is below Integer.MAX_VALUE.
         */
        public long targetDurationUs = Integer.MAX_VALUE;
        /**
         * Highest percent reported so far.
         */
        public AtomicInteger progressPercent = new AtomicInteger(0);
        public AtomicLong progressTimeUs = new AtomicLong(0L);
    }

    /**
     * Audio track decoded from a media file. A file with video has its audio track paired with
     * the FileVideoTrack that reads the same file.
     */
    public class FileAudioTrack extends AudioBaseTrack {
        public String dataPath;
        /**
         * Index of the audio track inside the file.
         */
        public int trackIndex = -1;
        public MediaExtractor extractor;
        public MediaCodec codec;
        public MediaFormat format;
        public long durationUs;
        /**
         * Set when decoding throws.
         */
        public AtomicBoolean failed = new AtomicBoolean(false);
        /**
         * Video track of the same file, or null.
         */
        public FileVideoTrack pairedTrack;

        public FileAudioTrack() {
            super();
        }
    }
}
