package com.vellatro.mediaeditbase;

import android.graphics.Bitmap;
import android.media.MediaCodec;

import com.vellatro.mediaeditbase.jni.AudioResampler;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaComposer {

    public class AudioBaseTrack extends BaseTrack {
        public AudioTransformer transformer;
        public AudioResampler resampler;
        public AudioFrameOfferThread offerThread;
        public int sampleRate;
        public int channelCount;
        public int bitDepth;
        public float leftVolume = 1;
        public float rightVolume = 1;
        /**
         * Capacity 1 makes the producer block until the consumer has taken the previous frame, so
         * at most one decoded audio frame waits per track.
         */
        public LinkedBlockingDeque<AudioFrameData> frameQueue = new LinkedBlockingDeque<>(1);

        private AudioBaseTrack() {
            super();
        }
    }

    public class BaseTrack {
        public int trackId;
        /**
         * -1 means no range has been set yet.
         */
        public long startTimeUs = -1;
        public long endTimeUs = -1;
        public float speed = 1;
        public AtomicBoolean started = new AtomicBoolean(false);
        public AtomicBoolean paused = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);
        /**
         * Created and counted down elsewhere; other threads await it to know this track has begun
         * producing.
         */
        public CountDownLatch startLatch;

        private BaseTrack() {}
    }

    public enum EVideoScaleType {
        EFitCenter,
        EFillCrop,
    }

    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh,
    }

    public enum EComposeMode {
        EComposeDefault,
        EComposeOnyAudio,
        EComposeOnyVideo,
    }

    public interface OnComposerStateListener {
        void onStart(int trackId);
        void onStop(int trackId);
        
        void onStart(String filePath);

        void onProgress(String filePath, long timeUs, int progress);

        void onInterrupt(String filePath);

        void onFinish(String filePath, long totalBytes);
    }

    public class VideoEncodeAndMuxThread extends Thread {
        public ComposeContext composeContext;

        /**
         * Drains the video encoder and writes each encoded sample to the shared muxer until the
         * encoder reports end of stream. The finally block always runs the shutdown steps,
         * including on cancel, stop or error.
         */
        @Override
        public void run() {
            try {
                // Created here on the worker thread, so it is only valid while this thread runs.
                // The finally block counts it down and clears it.
                composeContext.videoEncodeLatch = new CountDownLatch(1);
                composeContext.videoEncoder.start();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                do {
                    if ((composeContext.cancelFlag != null && composeContext.cancelFlag.get())
                            || composeContext.stopRequested.get()) {
                        return;
                    }
                    // The one-second timeout bounds how long a cancel or stop request can go
                    // unnoticed when the encoder produces nothing.
                    int status = composeContext.videoEncoder.dequeueOutputBuffer(
                            bufferInfo, 1000000L);
                    if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // no encoded output yet
                    } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // this status indicate the output format of video encoder is changed
                        // this should be called before muxer start
                        composeContext.videoOutputFormat = composeContext.videoEncoder.getOutputFormat();
                        if (composeContext.videoOutputFormat == null) {
                            MediaComposer.markVideoError(MediaComposer.this, composeContext,
                                    new RuntimeException("video output format exception"));
                            return;
                        }
                        // A muxer track must be added before the muxer starts. That is only
                        // possible once the encoder has reported its real output format, which is
                        // why the track is added here and not at setup.
                        composeContext.videoMuxerTrackIndex = composeContext.muxer.addTrack(composeContext.videoOutputFormat);
                        // Signals the audio side that the video track now exists in the muxer.
                        // Each side waits for the other before the muxer is started.
                        composeContext.videoTrackAddedLatch.countDown();
                        // wait until the audio track has been added to the muxer as well
                        if (composeContext.audioTrackAddedLatch != null) {
                            try {
                                // If this wait is interrupted, the code still goes on to start the
                                // muxer without knowing the audio track was added.
                                composeContext.audioTrackAddedLatch.await();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Both the audio and video threads may reach this point. The lock and the
                        // muxerStarted check make sure the muxer is started exactly once.
                        composeContext.muxerLock.lock();
                        try {
                            if (!composeContext.muxerStarted) {
                                ComposeContext.setMuxerStarted(composeContext, true);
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
                            // The muxer is shared with the audio thread, so every write is
                            // serialized under muxerLock.
                            composeContext.muxerLock.lock();
                            try {
                                composeContext.muxer.writeSampleData(composeContext.videoMuxerTrackIndex,
                                        encodeOutputBuffer, bufferInfo);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                composeContext.muxerLock.unlock();
                            }
                            // The buffer is released only after the write, because the muxer reads
                            // from it. It is released even if the write threw, so the encoder does
                            // not run out of buffers.
                            composeContext.videoEncoder.releaseOutputBuffer(status, false);
                            composeContext.lastVideoPtsUs = bufferInfo.presentationTimeUs;
                            // The next dequeue refills bufferInfo. The do-while condition then
                            // tests the end-of-stream flag of the last dequeued buffer.
                            status = composeContext.videoEncoder.dequeueOutputBuffer(bufferInfo, 0L);
                            if (composeContext.stateListener != null) {
                                if (composeContext.targetDurationUs < Integer.MAX_VALUE) {
                                    // Example: lastVideoPtsUs 5,000,000 over totalDurationUs
                                    // 10,000,000 gives 0.5. With audioProgress 0.3 and an audio
                                    // track present, the reported value is (0.3 + 0.5) / 2 * 100 =
                                    // 40.
                                    float tempProgress = (float) composeContext.lastVideoPtsUs / (float) composeContext.totalDurationUs;
                                    // Progress only moves forward; a smaller timestamp never
                                    // lowers it.
                                    if (composeContext.videoProgress < tempProgress) {
                                        composeContext.videoProgress = tempProgress;
                                    }
                                    // average with the audio progress when an audio track is muxed too
                                    int progress = (int)(((composeContext.audioMuxerTrackIndex < 0 ? composeContext.videoProgress : ((composeContext.audioProgress + composeContext.videoProgress) / 2)) * 100));
                                    if (progress > composeContext.progressPercent.get()) {
                                        composeContext.progressPercent.getAndSet(progress);
                                    }
                                }
                                // The listener is called only when the muxed time advances, so
                                // repeated or earlier timestamps produce no callback.
                                if (composeContext.lastVideoPtsUs > composeContext.progressTimeUs.get()) {
                                    composeContext.progressTimeUs.getAndSet(composeContext.lastVideoPtsUs);
                                    try {
                                        // Listener exceptions are caught here, so a failing
                                        // callback cannot stop the encode loop.
                                        composeContext.stateListener.onProgress(composeContext.outputPath, composeContext.progressTimeUs.get(), composeContext.progressPercent.get());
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
                MediaComposer.markVideoError(MediaComposer.this, composeContext, ex);
            } finally {
                // The order matters. The thread reference is cleared and waiters are released
                // before the finish step runs, so anything awaiting videoEncodeLatch sees the
                // thread as gone.
                composeContext.videoEncodeThread = null;
                composeContext.videoEncodeLatch.countDown();
                composeContext.videoEncodeLatch = null;
                MediaComposer.finishComposeVideo(MediaComposer.this, composeContext);
            }
        }
    }

    public class VideoMixThread extends Thread {
        public ComposeContext context;

        private VideoMixThread() {}

        /**
         * Steps a virtual clock by frameIntervalUs. At each step it waits for every active track's
         * frame, draws the mix onto the encoder input surface, and signals end of input when no
         * track remains.
         */
        @Override
        public void run() {
            try {
                context.videoMixLatch = new CountDownLatch(1);
                context.videoMixStarted.getAndSet(true);
                // The encoder thread is started before any frame is drawn, so its output is
                // drained while this loop produces input.
                context.videoEncodeThread = new VideoEncodeAndMuxThread();
                context.videoEncodeThread.composeContext = context;
                context.videoEncodeThread.start();
                long videoTimeUs = 0;
                boolean finalFrame = false;
                while (true) {
                    // Reaching finalFrame is the only path that signals end of input normally. A
                    // cancel or stop just leaves the loop, and the encoder thread sees the same
                    // flags.
                    if (finalFrame || (context.cancelFlag != null && context.cancelFlag.get())
                            || context.stopRequested.get()) {
                        if (finalFrame) {
                            // notify the encoder to process remaining frames to mux
                            context.videoEncoder.signalEndOfInputStream();
                        }
                        break;
                    }
                    context.videoTracksLock.readLock().lock();
                    boolean hasFrame = false;
                    boolean waitingTrackExist = false;
                    try {
                        for (VideoBaseTrack track: context.videoTracks) {
                            // Shared-source tracks are skipped here, as are tracks that are past
                            // their end, paused or finished.
                            if (track instanceof ShareSourceVideoTrack || track.endTimeUs < videoTimeUs
                                    || track.paused.get() || track.finished.get()) {
                                continue;
                            }
                            if (track.startTimeUs > videoTimeUs) {
                                // the track starts later, so the composition is not over yet
                                waitingTrackExist = true;
                                continue;
                            }
                            // A track's frame producer is started lazily, the first time the clock
                            // reaches the track's start time.
                            if (track.offerThread == null) {
                                track.offerThread = new VideoFrameOfferThread();
                                track.offerThread.context = context;
                                track.offerThread.track = track;
                                track.offerThread.start();
                            }
                            boolean frameReady;
                            synchronized (track.frameLock) {
                                // Polls in 33 ms steps until the producer sets endOfInput for this
                                // frame. It also gives up early on pause, finish, cancel or stop,
                                // so one stalled track cannot block the mix forever.
                                while (!track.endOfInput.get()) {
                                    try {
                                        track.frameLock.wait(33L);
                                        if (track.paused.get() || track.finished.get() || track.endOfInput.get()
                                                || (context.cancelFlag != null && context.cancelFlag.get())
                                                || context.stopRequested.get()) {
                                            break;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // A track counts toward drawing only if its frame actually
                                // arrived; an early exit from the wait leaves it out.
                                frameReady = track.endOfInput.get();
                            }
                            if (frameReady) {
                                hasFrame = true;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        context.videoTracksLock.readLock().unlock();
                    }
                    if (hasFrame) {
                        // mixed all bitmap, to rendering it on encoder input surface
                        context.renderSurface.lockOutputSurface();
                        context.renderSurface.drawFrame(videoTimeUs);
                        context.renderSurface.invalidate();
                        // The surface expects nanoseconds. For example, 33,333 us becomes
                        // 33,333,000 ns.
                        context.renderSurface.setPresentationTime(videoTimeUs * 1000);
                        context.renderSurface.flushAllInputToOutput();
                        context.renderSurface.unlockOutputSurface();
                    } else if (!waitingTrackExist) {
                        // no track has frames left: end the input on the next loop
                        finalFrame = true;
                        continue;
                    }
                    // The clock moves only after a frame is drawn or while a later track is
                    // pending. Once finalFrame is set, the continue above skips this step.
                    videoTimeUs += context.frameIntervalUs;
                    context.mixedVideoTimeUs.getAndSet(videoTimeUs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                MediaComposer.markVideoError(MediaComposer.this, context, ex);
                // notify the encoder to process remaining frames to mux
                try {
                    // Even after an error, end of input is signaled so the encoder thread can
                    // reach end of stream and finish the muxer.
                    context.videoEncoder.signalEndOfInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                context.videoMixThread = null;
                context.videoMixLatch.countDown();
                context.videoMixLatch = null;
            }
        }
    }

    public class VideoBaseTrack extends BaseTrack {
        public VideoFrameOfferThread offerThread;
        public int width;
        public int height;
        public float posX;
        public float posY;
        public float scaleX;
        public float scaleY;
        public float cropX;
        public float cropY;
        public float rotation;
        public int frameRate;
        public int layerId;
        public int layerIndex;
        public float opacity;
        public RenderFilter filter;
        public EVideoScaleType scaleType;
        public AtomicBoolean endOfInput = new AtomicBoolean(false);
        public Object frameLock = new Object();
        public AtomicBoolean finished2 = new AtomicBoolean(false);
        public Object finishLock = new Object();

        private VideoBaseTrack() {
            super();
        }
    }

    public class ShareSourceVideoTrack extends VideoBaseTrack {
        public VideoBaseTrack sourceTrack;

        public ShareSourceVideoTrack() {
            super();
        }
    }

    /**
     * Returns the context as an opaque Object; every other method checks that its argument is a
     * ComposeContext and does nothing when it is not.
     */
    public Object createComposer(EComposeMode composeMode) {
        ComposeContext context = new ComposeContext();
        // A null mode keeps the context's default mode.
        if (composeMode != null) {
            context.composeMode = composeMode;
        }
        return context;
    }

    public boolean setMediaFileTrackSourceDuration(Object composer, int trackId, long startTimeUs,
                                             long endTimeUs) {
        return setTrackTimeRange(composer, trackId, startTimeUs, endTimeUs);
    }

    public boolean setTrackSpeed(Object composer, int trackId, float speed) {
        return applyTrackSpeed(composer, trackId, speed);
    }

    public boolean setTrackTargetDuration(Object composer, int trackId,
                                                     long startTimeUs, long endTimeUs) {
        return setTrackTargetTimeRange(composer, trackId, startTimeUs, endTimeUs);
    }

    public boolean setDrawBackgroundColor(Object composer, boolean isDrawBg) {
        boolean retValue = false;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext.setDrawBackground((ComposeContext)composer, isDrawBg);
            retValue = true;
        }
        return retValue;
    }
    /**
     * Each channel is clamped to 0..1 before being stored. For example, r = 1.7 is stored as 1 and
     * a = -0.2 is stored as 0.
     */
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

            ComposeContext context = (ComposeContext)composer;
            context.backgroundRed = r;
            context.backgroundGreen = g;
            context.backgroundBlue = b;
            context.backgroundAlpha = a;
            retValue = true;
        }
        return retValue;
    }

    /**
     * Zero or negative speeds are rejected. The id is searched in both the audio and video lists,
     * so a track id present in both gets the new speed in both. Within each list, only the last
     * match is changed.
     */
    public final boolean applyTrackSpeed(Object composer, int trackId, float speed) {
        if (composer == null || speed <= 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            context.audioTracksLock.writeLock().lock();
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
                context.audioTracksLock.writeLock().unlock();
            }
            context.videoTracksLock.writeLock().lock();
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
                context.videoTracksLock.writeLock().unlock();
            }
        }
        return result;
    }

    // newTrackIndex can not be greater than track count; when it equals the count, the track moves to the last index.
    public boolean changeVideoTrackOrder(Object composer, int trackId, int newTrackIndex) {
        if (composer == null || newTrackIndex < 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            context.videoTracksLock.writeLock().lock();
            try {
                // An index greater than the count is rejected; an index equal to the count is
                // allowed.
                if (newTrackIndex <= context.videoTracks.size()) {
                    int index;
                    for (index = context.videoTracks.size() - 1; index >= 0; index--) {
                        VideoBaseTrack track = context.videoTracks.get(index);
                        if (track != null && track.trackId == trackId) {
                            break;
                        }
                    }
                    // The method returns false when the id is not found or the track is already at
                    // the requested index.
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
                context.videoTracksLock.writeLock().unlock();
            }
        }
        return result;
    }

    // tracks can only be removed while not composing
    public boolean removeAllTracks(Object composer) {
        if (composer == null) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            // While composing, nothing is cleared and the method returns false.
            if (!context.composing.get()) {
                context.audioTracksLock.writeLock().lock();
                try {
                    context.audioTracks.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    context.audioTracksLock.writeLock().unlock();
                }
                context.videoTracksLock.writeLock().lock();
                try {
                    context.videoTracks.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    context.videoTracksLock.writeLock().unlock();
                }
                result = true;
            }
        }
        return result;
    }

    public Bitmap getVideoFrameBitmap(Object composer, final ByteBuffer reuseBuffer, Bitmap reuseBitmap, Bitmap bgBitmap, final int posX, final int posY, final int scaleX, final int scaleY) {
        Bitmap result = null;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            if (context.renderSurface != null) {
                result = context.renderSurface.getImage(reuseBuffer, reuseBitmap, bgBitmap, posX, posY, scaleX, scaleY);
            }
        }
        return result;
    }

    /**
     * Looks up the last track with this id and renders using that track's position and scale. The
     * method returns null when there is no render surface or no such track.
     */
    public Bitmap getVideoTrackFrameBitmap(Object composer, int trackId, Bitmap reuseBitmap, Bitmap bgBitmap) {
        Bitmap result = null;
        if (composer != null && composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext)composer;
            if (context.renderSurface != null) {
                // The write lock keeps the track list and track fields fixed while the image is
                // read.
                context.videoTracksLock.writeLock().lock();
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
                    context.videoTracksLock.writeLock().unlock();
                }
            }
        }
        return result;
    }

    /**
     * Output parameters are fixed once composing starts; calls made during a compose return false
     * and change nothing.
     */
    public boolean setAudioOutputParams(Object composer, int sampleRate, int channelCount) {
        if (composer == null || sampleRate <= 0 || channelCount <= 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            if (!context.composing.get()) {
                context.audioSampleRate = sampleRate;
                context.audioChannelCount = channelCount;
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

    /**
     * qualityType is stored as given, including null; only the size and bit rate are checked.
     */
    public boolean setVideoOutputParams(Object composer, int width, int height, int bitRate, EComposeQualityType qualityType) {
        if (composer == null || width <= 0 || height <= 0 || bitRate <= 0) {
            return false;
        }
        boolean result = false;
        if (composer instanceof ComposeContext) {
            ComposeContext context = (ComposeContext) composer;
            if (!context.composing.get()) {
                context.videoWidth = width;
                context.videoHeight = height;
                context.videoBitRate = bitRate;
                context.qualityType = qualityType;
                result = true;
            }
        }
        return result;
    }

    public boolean setVideoTrackClip(Object composer, int trackId, float posX, float posY, float width, float height) {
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
        return removeTrackById(composer, trackId);
    }

    public boolean isComposing(Object composer) {
        boolean isComposing = false;
        if (composer != null && composer instanceof ComposeContext) {
            isComposing = ((ComposeContext)composer).composing.get();
        }
        return isComposing;
    }

}
