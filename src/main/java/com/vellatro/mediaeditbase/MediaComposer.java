package com.vellatro.mediaeditbase;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.vellatro.mediaeditbase.jni.AudioResampler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaComposer {

    /**
     * removeTrack2 sets sourceTrack to null when the track it points to is removed.
     */
    public class ShareSourceVideoTrack extends VideoBaseTrack {
        public VideoBaseTrack sourceTrack;

        public ShareSourceVideoTrack() {
            super();
        }
    }

    public class FileVideoTrack extends VideoBaseTrack {
        public String path;
        public FileAudioTrack audioTrack;
        public MediaExtractor extractor;
        public MediaCodec codec;
        public MediaFormat format;
        public long durationUs;
        /**
         * The seek and last-sample times start at -1 and the track index at -1 until set.
         */
        public long seekTimeUs = -1L;
        public long lastSampleTimeUs = -1L;
        public int trackIndex = -1;

        public FileVideoTrack() {
            super();
        }
    }

    public class VideoBaseTrack extends BaseTrack {
        public int videoWidth;
        public int videoHeight;
        public float offsetX;
        public float offsetY;
        public float scaleX;
        public float scaleY;
        public float rotation;
        public float cropX;
        public float cropY;
        public float opacity;
        public RenderFilter filter;
        public EVideoScaleType scaleType;
        public int renderWidth;
        public int renderHeight;
        public int layerId;
        public VideoFrameOfferThread offerThread;
        public AtomicBoolean frameReady = new AtomicBoolean(false);
        public Object frameLock = new Object();
        public AtomicBoolean drawReady = new AtomicBoolean(false);
        public Object drawLock = new Object();

        private VideoBaseTrack() {
            super();
        }
    }

    public class AudioBaseTrack extends BaseTrack {
        public int sampleRate;
        public int channelCount;
        public int pcmFormat;
        public AudioResampler resampler;
        public AudioTransformer transformer;
        public AudioFrameOfferThread offerThread;
        public float leftVolume = 1.0F;
        public float rightVolume = 1.0F;
        /**
         * With capacity 1, the queue holds at most one audio frame between producer and consumer.
         */
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(1);

        private AudioBaseTrack() {
            super();
        }
    }

    public class BaseTrack {
        public int trackId;
        public CountDownLatch startLatch;
        /**
         * Start and end start at -1 until set. updateMaxTimestamp reads endTimeUs, so an unset end
         * never raises a duration above zero.
         */
        public long startTimeUs = -1L;
        public long endTimeUs = -1L;
        public float speed = 1.0F;
        public AtomicBoolean started = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        public AtomicBoolean stopped = new AtomicBoolean(false);

        private BaseTrack() {}
    }

    public static class MediaInfo {
        public ArrayList<AudioInfo> audioInfoList;
        public long duration;
        public ArrayList<VideoInfo> videoInfoList;
    }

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
        if (context != null) {
            // The flag is set before the video check, so a video callback running at the same time
            // sees audio as done.
            context.audioFinished.getAndSet(true);
            if (!context.videoComposing.get() || context.videoFinished.get()) {
                composer.releaseAll(context);
                AtomicBoolean errorFlag = context.errorFlag;
                // An output written after an error or a stop is deleted before the listener hears
                // about it, so onInterrupt never sees a partial file left on disk.
                if (errorFlag != null && errorFlag.get() || context.stopping.get()) {
                    new File(context.outputPath).delete();
                }
                if (context.listener != null) {
                    AtomicBoolean flag = context.errorFlag;
                    if (flag != null && flag.get() || context.stopping.get()) {
                        context.listener.onInterrupt(context.outputPath);
                    } else {
                        // The second argument is the elapsed wall-clock time in milliseconds since
                        // startTimeMs, e.g. 1 500 ms if the compose began 1.5 s earlier.
                        context.listener.onFinish(context.outputPath, System.currentTimeMillis() - context.startTimeMs);
                    }
                }
                // The error is cleared after the listener runs, so the next compose on this
                // context starts without it.
                AtomicBoolean flag = context.errorFlag;
                if (flag != null) {
                    flag.getAndSet(false);
                }
            }
        }
    }

    /**
     * Only sets flags and does not release anything. Teardown, file deletion and onInterrupt
     * happen on the finished path, which reads the error flag set here.
     */
    public static void onAudioComposeError(MediaComposer composer, ComposeContext context, Exception e) {
        if (context != null) {
            AtomicBoolean errorFlag = context.errorFlag;
            if (errorFlag != null) {
                errorFlag.getAndSet(true);
            } else {
                // The error flag is created on first use, so a context that never failed may hold
                // null here.
                context.errorFlag = new AtomicBoolean(true);
            }
            context.audioFinished.getAndSet(true);
        }
    }

    // Marks the video side as done; once the audio side is idle or done too, the compose is finished.
    public static void onVideoComposeFinished(MediaComposer composer, ComposeContext context) {
        if (context != null) {
            context.videoFinished.getAndSet(true);
            if (!context.audioComposing.get() || context.audioFinished.get()) {
                composer.releaseAll(context);
                AtomicBoolean errorFlag = context.errorFlag;
                if (errorFlag != null && errorFlag.get() || context.stopping.get()) {
                    new File(context.outputPath).delete();
                }
                if (context.listener != null) {
                    AtomicBoolean flag = context.errorFlag;
                    if (flag != null && flag.get() || context.stopping.get()) {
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

    public static void onVideoComposeError(MediaComposer composer, ComposeContext context, Exception e) {
        if (context != null) {
            AtomicBoolean errorFlag = context.errorFlag;
            if (errorFlag != null) {
                errorFlag.getAndSet(true);
            } else {
                context.errorFlag = new AtomicBoolean(true);
            }
            // Video is marked finished so the audio side's finished callback treats this side as
            // done and releases.
            context.videoFinished.getAndSet(true);
        }
    }

    // Returns null when the file has no audio or video track; on a read error returns what was collected so far.
    public static MediaInfo getMediaInfo(String path) {
        // Created on the first audio or video track only, so a file with neither kind of track
        // yields null.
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
                        // The overall duration is the largest track duration. For example, audio
                        // at 10 000 000 us and video at 9 800 000 us give 10 000 000 us.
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
                        // The frame rate is read as an integer, so the float field only ever holds
                        // whole numbers here.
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
            // Any error stops the scan; tracks read before it are still returned.
            e.printStackTrace();
        } finally {
            if (extractor != null) {
                try {
                    // The extractor is released on every path, including after a failed
                    // setDataSource.
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return mediaInfo;
    }

    public final void releaseAll(ComposeContext ctx) {
        // Only the first caller continues. Overlapping calls return at once, and the flag is
        // cleared at the very end so the context can be released again later.
        if (ctx.releasing.getAndSet(true)) {
            return;
        }

        // Stays raised for the whole teardown and is cleared at the end.
        ctx.stopping.getAndSet(true);

        // A read lock is enough here. removeTrack2, setTrackVolume and setVideoCrop take the write
        // lock, so the list cannot change during teardown.
        ctx.audioTrackLock.readLock().lock();

        try {
            for (AudioBaseTrack track : ctx.audioTracks) {
                if (track == null) {
                    continue;
                }
                // Waits for each track's start latch to count down, so its extractor and codec are
                // not released while they are still being set up. This blocks until the latch
                // reaches zero.
                if (track.startLatch != null) {
                    try {
                        track.startLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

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
                            // MediaCodec is stopped before it is released. Both calls share one
                            // catch, so a failing stop skips release, but the field is still
                            // cleared.
                            fileTrack.codec.stop();
                            fileTrack.codec.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            fileTrack.codec = null;
                        }
                    }
                }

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

            // The offer and encode latches are awaited after the decoders are gone and before the
            // encoder stops, so the encoder is not stopped under threads still using it.
            if (ctx.audioOfferLatch != null) {
                try {
                    ctx.audioOfferLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (ctx.audioEncodeLatch != null) {
                try {
                    ctx.audioEncodeLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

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

            if (ctx.audioOutput != null) {
                try {
                    ctx.audioOutput.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.audioOutput = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reset runs even if teardown throws, and the unlock pairs with the read lock
            // taken above.
            ctx.audioProgress = 0f;
            ctx.audioPtsUs = 0L;
            ctx.audioTrackIndex = -1;
            // Pending frames are dropped so a later compose does not start with stale audio.
            ctx.audioPendingFrames.clear();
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
                // This is the same start-latch wait as on the audio side, for the same reason.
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

                // Every video track's layer is removed, not only file-backed ones.
                if (ctx.renderer != null) {
                    try {
                        ctx.renderer.removeLayer(track.layerId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (ctx.videoOfferLatch != null) {
                try {
                    ctx.videoOfferLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (ctx.videoEncodeLatch != null) {
                try {
                    ctx.videoEncodeLatch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The renderer is released only after both video latches, so no offer or encode thread
            // still draws with it.
            if (ctx.renderer != null) {
                try {
                    ctx.renderer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    ctx.renderer = null;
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

        // The muxer is released after both the audio and the video sides are torn down, since both
        // write samples into it.
        MediaMuxer muxer = ctx.muxer;
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ctx.muxer = null;
                // The started state is reset together with the null field, so later writes see a
                // muxer that is neither present nor started.
                ComposeContext.setMuxerStarted(ctx, false);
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

        // The counters are reset so a new compose on this context begins from zero bytes and zero
        // added tracks.
        ctx.writtenBytes.getAndSet(0L);
        ctx.addedTrackCount.getAndSet(0);
        ctx.composeStarted.getAndSet(false);
        ctx.stopping.getAndSet(false);
        // Cleared last: no new release can begin until every field above has been reset.
        ctx.releasing.getAndSet(false);
    }

    /**
     * Durations only ever grow here. A track with a larger endTimeUs raises them, but removing the
     * longest track does not lower them. Anything other than a ComposeContext is ignored.
     */
    public final void updateMaxTimestamp(Object o) {
        if (o != null && o instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) o;
            context.audioTrackLock.readLock().lock();
            try {
                for (int i = 0; i < context.audioTracks.size(); ++i) {
                    BaseTrack baseTrack = context.audioTracks.get(i);
                    if (baseTrack != null) {
                        // The audio and video maxima are kept apart, and durationUs is the maximum
                        // over both lists.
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
            // The two locks are taken one after the other and never nested, matching releaseAll,
            // so their order cannot deadlock.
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
     * Track lists are fixed once a compose has started, and removal is refused then. Both lists
     * are searched. Within each list, only the match nearest the end is removed. Returns true if
     * either list had a match.
     */
    public final boolean removeTrack2(Object o, int trackId) {
        boolean removed = false;
        if (o != null && o instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) o;
            if (context.composeStarted.get()) {
                return false;
            }

            // The write lock keeps this removal from overlapping a reader walking the list.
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

                // This runs inside the same write lock, so no reader sees the share track pointing
                // at a track already gone from the list.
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

            // Called after both locks are released, because updateMaxTimestamp takes the read
            // locks itself.
            updateMaxTimestamp((Object) context);
            return removed;
        }

        return false;
    }

    public final boolean setTrackVolume(Object o, int trackId, float volume) {
        boolean found = false;
        // Zero and negative volumes are rejected and return false without touching any track.
        if (o != null && !(volume <= 0.0f) && o instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) o;
            context.audioTrackLock.writeLock().lock();

            try {
                for (int i = context.audioTracks.size() - 1; i >= 0; --i) {
                    AudioBaseTrack track = context.audioTracks.get(i);
                    if (track != null && track.trackId == trackId) {
                        found = true;
                        // Only leftVolume is written; rightVolume keeps its value.
                        track.leftVolume = volume;
                        // Returning inside try still runs finally, so the write lock is always
                        // released.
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
     * The values are stored as given, with no range checks. Only the match nearest the end of the
     * list is changed. Returns false for an unknown id or an object that is not a ComposeContext.
     */
    public final boolean setVideoCrop(Object o, int trackId, float rotation, float cropX, float cropY, float opacity) {
        boolean found = false;
        if (o != null && o instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) o;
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
}
