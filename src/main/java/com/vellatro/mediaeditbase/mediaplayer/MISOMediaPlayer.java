/*
 * Tracks live in one list, each with a timeline window (startTimeMs to endTimeMs), a source window
 * and a speed; video kinds also hold a MISOVideoRender layer id. start() snapshots the list and
 * starts one VideoFrameOfferThread per track plus a clock thread. The clock adds elapsed wall time
 * to positionMs unless paused, and each offer thread polls positionMs to decide when its track
 * starts, runs and ends. stopFlag, pauseFlag and positionMs are the state these threads share;
 * stop() sets the flag and interrupts them. Tracks added after start are not played until the next
 * start.
 */
package com.vellatro.mediaeditbase.mediaplayer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.vellatro.mediaeditbase.AudioTransformer;
import com.vellatro.mediaeditbase.RenderFilter;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Multi-track player for MISOVideoView: file, surface, colours and canvas video tracks are layers
 * of the MISOVideoRender, audio input tracks play through an AudioTrack. One offer thread per
 * track feeds its layer against a shared play clock; state changes reach the play state listener
 * on the main thread.
 */
public class MISOMediaPlayer {

    /**
     * Every message sent by this class carries this what code, and every handler checks it before
     * calling the listener.
     */
    private static final int MSG_PLAY_STATE = 4464;
    /**
     * Serves both as the clock tick and as the polling step of the offer threads, so canvas and
     * colour tracks update at most 25 times a second.
     */
    private static final long FRAME_INTERVAL_MS = 40;

    public enum EPlayMode {
        EPlayDefault,
        EPlayOnyAudio,
        EPlayOnyVideo
    }

    public enum EPlayState {
        EPlayStateIdle,
        EPlayStatePlaying,
        EPlayStatePaused,
        EPlayStateStopped
    }

    public enum EVideoScaleType {
        EFitCenter,
        EFillCrop
    }

    /**
     * Passed between track listeners and the player: colour tracks read rgbColors, while surface
     * tracks only test the frame for null.
     */
    public static class VideoFrame {
        public boolean isPlaceHolder;
        public long presentationTimeUS;
        public byte[] yuvBytes;
        public int[] rgbColors;
    }

    /**
     * offerAudio reads audioBytes, or pcmBytes when audioBytes is null. A positive lengths value
     * limits how many bytes are used. The bytes are fed to a 44100 Hz stereo 16-bit output.
     */
    public static class AudioFrame {
        public byte[] audioBytes;
        public byte[] pcmBytes;
        public int lengths;
        public long presentationTimeUS;
    }

    public interface OnPlayStateListener {
        void onPlayStart();

        void onPlayPaused();

        void onPlayResumed();

        void onPlayFinished();

        void onPlayFinished(int trackId);

        void onPlaying(long currentMS, long totalMS);

        void onInterrupt(Exception e);
    }

    public interface OnVideoOutputStateListener {
        void onOutput();

        void onOutputStop();
    }

    public interface OnAudioInputTrackListener {
        AudioFrame onAudioInput(int trackID);

        void onInterrupt(int trackID);

        void onStart(int trackID);

        void onStop(int trackID);
    }

    public interface OnSurfaceInputTrackListener {
        VideoFrame onFrameAvailable(int trackID);

        void onFrameConsumed(int trackID);

        void onInterrupt(int trackID);

        void onStart(int trackID);

        void onStop(int trackID);
    }

    public interface OnColorsInputTrackListener {
        void onInterrupt(int trackID);

        void onStart(int trackID);

        void onStop(int trackID);

        void onVideoFrameOnLock(int trackID, VideoFrame videoFrame);

        VideoFrame onVideoInput(int trackID);
    }

    public interface OnCanvasInputTrackListener {
        boolean onDraw(int trackID, Canvas canvas);

        void onInterrupt(int trackID);

        void onStart(int trackID);

        void onStop(int trackID);
    }

    public class BaseTrack {
        /**
         * The identity hash becomes the id that the add methods return; those methods return 0
         * when they fail.
         */
        public int trackId = hashCode();
        public int layerId;
        public long startTimeMs;
        /**
         * Long.MAX_VALUE marks an open end, which updateDuration does not count.
         */
        public long endTimeMs = Long.MAX_VALUE;
        public long sourceStartMs;
        public long sourceEndMs = Long.MAX_VALUE;
        public float speed = 1.0F;
        /**
         * Normalised rectangle; the default covers the whole output.
         */
        public RectF offset = new RectF(0, 0, 1, 1);
    }

    public class FileVideoTrack extends BaseTrack {
        public String path;
        public EPlayMode mode;
    }

    public class SurfaceInputTrack extends BaseTrack {
        public OnSurfaceInputTrackListener listener;
    }

    public class ColorsInputTrack extends BaseTrack {
        public OnColorsInputTrackListener listener;
        public int width;
        public int height;
        /**
         * Written by the track's offer thread and read through the layer's colours fetch callback,
         * so volatile makes the latest buffer visible there. It is null until the first frame
         * arrives.
         */
        public volatile IntBuffer colors;
    }

    public class CanvasInputTrack extends BaseTrack {
        public OnCanvasInputTrackListener listener;
    }

    public class ShareSourceVideoTrack extends BaseTrack {
        public int sourceId;
    }

    public class AudioInputTrack extends BaseTrack {
        public OnAudioInputTrackListener listener;
        public float pitch = 1.0F;
        public float volume = 1.0F;
    }

    public MISOVideoRender videoRender;
    public OnPlayStateListener playStateListener;
    /**
     * The largest finite track end in milliseconds, or 0. The clock ends play at this position,
     * and with 0 play does not end by itself.
     */
    public long duration;
    /**
     * Written by caller methods and by the clock thread when play reaches the duration.
     */
    public EPlayState playState = EPlayState.EPlayStateIdle;
    /**
     * Every access in this class takes the tracks lock.
     */
    public final ArrayList<BaseTrack> tracks = new ArrayList<>();
    public final CopyOnWriteArrayList<OnVideoOutputStateListener> outputListeners = new CopyOnWriteArrayList<>();
    public final AtomicBoolean stopFlag = new AtomicBoolean(false);
    public final AtomicBoolean pauseFlag = new AtomicBoolean(false);
    public final AtomicLong positionMs = new AtomicLong(0);
    /**
     * Replaced by each start(), and cleared by stop() after its threads are interrupted.
     */
    private ArrayList<VideoFrameOfferThread> offerThreads = new ArrayList<>();
    private Thread clockThread;

    public MISOMediaPlayer(MISOVideoRender videoRender) {
        this.videoRender = videoRender;
    }

    // ---------------------------------------------------------------- tracks

    private int add(BaseTrack track) {
        // Appends under the lock; the position in the list is the track index used by the
        // index-based getters.
        synchronized (tracks) {
            tracks.add(track);
        }
        updateDuration();
        return track.trackId;
    }

    private BaseTrack find(int trackId) {
        synchronized (tracks) {
            for (BaseTrack track : tracks) {
                if (track.trackId == trackId) {
                    return track;
                }
            }
        }
        return null;
    }

    private void updateDuration() {
        // Only tracks with a finite end count. File tracks get their end from the file's duration;
        // other kinds need setTrackTargetDuration.
        long max = 0;
        synchronized (tracks) {
            for (BaseTrack track : tracks) {
                if (track.endTimeMs != Long.MAX_VALUE) {
                    max = Math.max(max, track.endTimeMs);
                }
            }
        }
        duration = max;
    }

    public int addAudioInputTrack(int degradeInSpeedDurationMs, int degradeInSpeedCutDb, int degradeOutSpeedDurationMs,
                                  int degradeOutSpeedCutDb, OnAudioInputTrackListener listener) {
        if (listener == null) {
            return 0;
        }
        // Audio tracks get no render layer, so layerId stays 0, which removeTrack and release
        // skip.
        AudioInputTrack track = new AudioInputTrack();
        track.listener = listener;
        return add(track);
    }

    public int addCanvasInputTrack(int width, int height, OnCanvasInputTrackListener listener) {
        if (listener == null || width <= 0 || height <= 0) {
            return 0;
        }
        final CanvasInputTrack track = new CanvasInputTrack();
        track.listener = listener;
        // The layer's draw callback forwards to the listener with this track's id; offerCanvas
        // only asks the layer to redraw.
        track.layerId = videoRender.addCanvasInputLayer(width, height, 0, 0, 0, 0, null,
                new MISOVideoRender.OnCanvasDrawListener() {
                    @Override
                    public boolean onDraw(Canvas canvas) {
                        return track.listener.onDraw(track.trackId, canvas);
                    }
                }, null);
        return add(track);
    }

    public int addColorsInputTrack(int sourceId, int frameCount, int frameIndex, int width, int height, int color,
                                   int startPosition, int endPosition, boolean isRender, OnColorsInputTrackListener listener) {
        if (listener == null || width <= 0 || height <= 0) {
            return 0;
        }
        final ColorsInputTrack track = new ColorsInputTrack();
        track.listener = listener;
        track.width = width;
        track.height = height;
        // The colours layer pulls its pixels from track.colors, which offerColors replaces on each
        // tick.
        track.layerId = videoRender.addColorsInputLayer(width, height, width, height, 0, 0, 0, 0, null, 0, false,
                new MISOVideoRender.OnColorsFetchListener() {
                    @Override
                    public IntBuffer onFetchColors() {
                        return track.colors;
                    }
                }, null);
        return add(track);
    }

    public int addMediaFileTrack(String filePath, EPlayMode mode) {
        // isFile rejects directories as well as missing paths.
        if (filePath == null || !new java.io.File(filePath).isFile()) {
            return 0;
        }
        FileVideoTrack track = new FileVideoTrack();
        track.path = filePath;
        track.mode = mode == null ? EPlayMode.EPlayDefault : mode;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            long durationUs = 0;
            int width = 0;
            int height = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    // The longest track's duration is taken as the file's duration.
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                // When there are several video tracks, the last one sets the size.
                if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    width = format.getInteger(MediaFormat.KEY_WIDTH);
                    height = format.getInteger(MediaFormat.KEY_HEIGHT);
                }
            }
            // The track spans 0 to the file's duration on the timeline, and the source window
            // covers the whole file.
            track.endTimeMs = durationUs / 1000;
            track.sourceEndMs = track.endTimeMs;
            // Audio-only mode, or a file without video, gets no layer, and playFile then only
            // waits out the track's time.
            if (width > 0 && track.mode != EPlayMode.EPlayOnyAudio) {
                track.layerId = videoRender.addSurfaceInputLayer(width, height, 0, 0, 0, 0, null, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading the file returns 0; finally still releases the extractor.
            return 0;
        } finally {
            extractor.release();
        }
        return add(track);
    }

    public int addShareSourceVideoTrack(int sourceId) {
        BaseTrack source = find(sourceId);
        if (source == null) {
            return 0;
        }
        ShareSourceVideoTrack track = new ShareSourceVideoTrack();
        track.sourceId = sourceId;
        // The new layer shares the source track's layer, found by track id.
        track.layerId = videoRender.addShareSourceLayer(source.layerId, 0, 0, 0, 0, null);
        return add(track);
    }

    public int addSurfaceInputTrack(int sourceId, int frameCount, int frameIndex, int width, int height, int direction,
                                    boolean directRender, OnSurfaceInputTrackListener listener) {
        if (listener == null || width <= 0 || height <= 0) {
            return 0;
        }
        SurfaceInputTrack track = new SurfaceInputTrack();
        track.listener = listener;
        track.layerId = videoRender.addSurfaceInputLayer(width, height, 0, 0, 0, 0, null, direction, directRender, null);
        return add(track);
    }

    public boolean removeTrack(int trackId) {
        BaseTrack track = find(trackId);
        // Removal is refused while playing but allowed while paused or stopped.
        if (track == null || playState == EPlayState.EPlayStatePlaying) {
            return false;
        }
        synchronized (tracks) {
            tracks.remove(track);
        }
        if (track.layerId != 0) {
            videoRender.removeLayer(track.layerId);
        }
        updateDuration();
        return true;
    }

    public int getTrackIndex(int trackId) {
        synchronized (tracks) {
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).trackId == trackId) {
                    return i;
                }
            }
        }
        return -1;
    }

    private BaseTrack trackAt(int index) {
        synchronized (tracks) {
            return index >= 0 && index < tracks.size() ? tracks.get(index) : null;
        }
    }

    public boolean changeVideoTrackOrder(int toOrderIndex, int fromOrderIndex) {
        synchronized (tracks) {
            // Both indexes must be valid. toOrderIndex applies after the removal, so moving 0 to 2
            // in [A, B, C] gives [B, C, A].
            if (fromOrderIndex < 0 || fromOrderIndex >= tracks.size() || toOrderIndex < 0 || toOrderIndex >= tracks.size()) {
                return false;
            }
            BaseTrack track = tracks.remove(fromOrderIndex);
            tracks.add(toOrderIndex, track);
            if (track.layerId != 0) {
                // The render receives the list index, which counts tracks without layers as well.
                videoRender.changeLayerOrder(track.layerId, toOrderIndex);
            }
        }
        return true;
    }

    public RectF getVideoTrackOffset(int trackIndex) {
        // Takes a list index, not a track id; getTrackIndex maps an id to its index.
        BaseTrack track = trackAt(trackIndex);
        return track == null ? null : track.offset;
    }

    public Surface getVideoTrackSurface(int trackIndex) {
        BaseTrack track = trackAt(trackIndex);
        return track == null ? null : videoRender.getLayerSurface(track.layerId);
    }

    public SurfaceTexture getVideoTrackSurfaceTexture(int trackIndex) {
        BaseTrack track = trackAt(trackIndex);
        return track == null ? null : videoRender.getLayerSurfaceTexture(track.layerId);
    }

    public boolean setAudioTrackPitch(int trackId, float pitch) {
        BaseTrack track = find(trackId);
        // Only audio tracks with a positive pitch are accepted. offerAudio applies the value
        // before its next write.
        if (!(track instanceof AudioInputTrack) || pitch <= 0) {
            return false;
        }
        ((AudioInputTrack) track).pitch = pitch;
        return true;
    }

    public boolean setAudioTrackVolume(int trackId, float volume) {
        BaseTrack track = find(trackId);
        if (!(track instanceof AudioInputTrack) || volume < 0) {
            return false;
        }
        ((AudioInputTrack) track).volume = volume;
        return true;
    }

    public boolean setMediaFileTrackSourceDuration(int trackId, long startTime, long endTime) {
        BaseTrack track = find(trackId);
        // Times are milliseconds in the source file. playFile seeks to sourceStartMs and ends
        // input after sourceEndMs; the timeline window does not change.
        if (!(track instanceof FileVideoTrack) || startTime < 0 || endTime <= startTime) {
            return false;
        }
        track.sourceStartMs = startTime;
        track.sourceEndMs = endTime;
        return true;
    }

    public boolean setTrackSpeed(int trackId, float speed) {
        BaseTrack track = find(trackId);
        if (track == null || speed <= 0) {
            return false;
        }
        // In playFile the speed divides source time to place frames on the timeline; in offerAudio
        // it becomes the transformer's speed.
        track.speed = speed;
        return true;
    }

    public boolean setTrackTargetDuration(int trackId, long startTime, long endTime) {
        BaseTrack track = find(trackId);
        if (track == null || startTime < 0 || endTime <= startTime) {
            return false;
        }
        track.startTimeMs = startTime;
        track.endTimeMs = endTime;
        // The duration is recomputed because endTimeMs changed.
        updateDuration();
        return true;
    }

    public boolean setVideoTrackClip(int trackId, float left, float top, float right, float bottom) {
        BaseTrack track = find(trackId);
        return track != null && videoRender.setLayerClip(track.layerId, left, top, right, bottom);
    }

    public void setVideoTrackDirectInput(int trackId, boolean isDirectInput) {
        BaseTrack track = find(trackId);
        if (track != null) {
            videoRender.setSurfaceLayerDirectInput(track.layerId, isDirectInput);
        }
    }

    public boolean setVideoTrackFilter(int trackId, RenderFilter filter) {
        BaseTrack track = find(trackId);
        return track != null && videoRender.setLayerFilter(track.layerId, filter);
    }

    public boolean setVideoTrackOffset(int trackId, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        BaseTrack track = find(trackId);
        if (track == null) {
            return false;
        }
        // The offset is stored on the track even when the render rejects it; the render's answer
        // is returned.
        track.offset.set(offsetLeft, offsetTop, offsetRight, offsetBottom);
        return videoRender.setLayerOffset(track.layerId, offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public boolean setVideoTrackScaleType(int trackId, EVideoScaleType scaleType) {
        BaseTrack track = find(trackId);
        return track != null && videoRender.setLayerScaleType(track.layerId,
                scaleType == EVideoScaleType.EFillCrop ? MISOVideoRender.EScaleType.EFillCrop : MISOVideoRender.EScaleType.EFitCenter);
    }

    // ---------------------------------------------------------------- listeners and state

    public void addVideoOutputStateListener(OnVideoOutputStateListener listener) {
        if (listener != null) {
            outputListeners.add(listener);
        }
    }

    public void removeVideoOutputStateListener(OnVideoOutputStateListener listener) {
        outputListeners.remove(listener);
    }

    public void setPlayStateListener(OnPlayStateListener listener) {
        playStateListener = listener;
    }

    public OnPlayStateListener getPlayStateListener() {
        return playStateListener;
    }

    public EPlayState getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState == EPlayState.EPlayStatePlaying;
    }

    public boolean canPause() {
        return playState == EPlayState.EPlayStatePlaying;
    }

    public boolean canResume() {
        return playState == EPlayState.EPlayStatePaused;
    }

    /** Tells the play state listener on the main thread. */
    private void notifyState(final EPlayState state) {
        // Only the playing and paused states reach the listener. A Handler on the main looper is
        // built for each message.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                OnPlayStateListener listener = playStateListener;
                if (null != listener && MSG_PLAY_STATE == msg.what) {
                    if (state == EPlayState.EPlayStatePlaying) {
                        listener.onPlayStart();
                    } else if (state == EPlayState.EPlayStatePaused) {
                        listener.onPlayPaused();
                    }
                }
            }
        }.sendEmptyMessage(MSG_PLAY_STATE);
    }

    public boolean start() {
        return start(0);
    }

    public boolean start(int startTimeMillSecond) {
        // Starting while playing is refused. From paused or stopped, play restarts at the given
        // time.
        if (playState == EPlayState.EPlayStatePlaying) {
            return false;
        }
        // Ends the threads of a previous play before the flags are reset, so old threads do not
        // keep feeding layers.
        stop();
        stopFlag.set(false);
        pauseFlag.set(false);
        // A negative start time becomes 0.
        positionMs.set(Math.max(0, startTimeMillSecond));
        playState = EPlayState.EPlayStatePlaying;
        ArrayList<BaseTrack> snapshot;
        synchronized (tracks) {
            // The snapshot lets the threads start without holding the tracks lock.
            snapshot = new ArrayList<>(tracks);
        }
        offerThreads = new ArrayList<>();
        for (BaseTrack track : snapshot) {
            VideoFrameOfferThread thread = new VideoFrameOfferThread(track);
            offerThreads.add(thread);
            thread.start();
        }
        clockThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runClock();
            }
        });
        clockThread.start();
        for (OnVideoOutputStateListener listener : outputListeners) {
            listener.onOutput();
        }
        notifyState(EPlayState.EPlayStatePlaying);
        return true;
    }

    /** Advances the play position while playing, reports it, and ends the play at the duration. */
    private void runClock() {
        // The position advances by measured wall time rather than a fixed 40 per tick, so slow
        // ticks lose no time. last moves on while paused, so paused time is not added later.
        long last = System.currentTimeMillis();
        while (!stopFlag.get()) {
            try {
                Thread.sleep(FRAME_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            if (!pauseFlag.get()) {
                // The position is captured here, so the queued report shows the value of this
                // tick.
                final long position = positionMs.addAndGet(now - last);
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        OnPlayStateListener listener = playStateListener;
                        // The duration is read from the player when the message is handled, while
                        // the position was fixed when this handler was built.
                        if (null != listener && MSG_PLAY_STATE == msg.what) {
                            listener.onPlaying(position, duration);
                        }
                    }
                }.sendEmptyMessage(MSG_PLAY_STATE);
                // Only a positive duration ends play. The offer threads are not interrupted here:
                // they see stopFlag, leave their loops and report onPlayFinished with their own
                // track id.
                if (duration > 0 && position >= duration) {
                    stopFlag.set(true);
                    playState = EPlayState.EPlayStateStopped;
                    for (OnVideoOutputStateListener listener : outputListeners) {
                        // Output listeners hear this on the clock thread, not on the main thread.
                        listener.onOutputStop();
                    }
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            OnPlayStateListener listener = playStateListener;
                            // Only messages with the play-state code report play finished.
                            if (null != listener && MSG_PLAY_STATE == msg.what) {
                                listener.onPlayFinished();
                            }
                        }
                    }.sendEmptyMessage(MSG_PLAY_STATE);
                }
            }
            last = now;
        }
    }

    public void pause() {
        if (canPause()) {
            // Only flags are set: offer threads idle in waitTurn and the clock stops adding time.
            pauseFlag.set(true);
            playState = EPlayState.EPlayStatePaused;
            notifyState(EPlayState.EPlayStatePaused);
        }
    }

    public void resume() {
        if (canResume()) {
            pauseFlag.set(false);
            playState = EPlayState.EPlayStatePlaying;
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    OnPlayStateListener listener = playStateListener;
                    if (null != listener && MSG_PLAY_STATE == msg.what) {
                        listener.onPlayResumed();
                    }
                }
            }.sendEmptyMessage(MSG_PLAY_STATE);
        }
    }

    public void stop() {
        stopFlag.set(true);
        if (clockThread != null) {
            // The interrupt wakes the threads from sleep; the InterruptedException ends them
            // without a finished report. stop() does not wait for them to exit.
            clockThread.interrupt();
        }
        for (VideoFrameOfferThread thread : offerThreads) {
            thread.interrupt();
        }
        offerThreads.clear();
        // Output stop is sent only when play was active; from idle or stopped nothing is sent.
        if (playState == EPlayState.EPlayStatePlaying || playState == EPlayState.EPlayStatePaused) {
            playState = EPlayState.EPlayStateStopped;
            for (OnVideoOutputStateListener listener : outputListeners) {
                listener.onOutputStop();
            }
        }
    }

    public void release() {
        stop();
        synchronized (tracks) {
            // Layers are removed under the lock, after stop() has interrupted the threads that
            // draw into them.
            for (BaseTrack track : tracks) {
                if (track.layerId != 0) {
                    videoRender.removeLayer(track.layerId);
                }
            }
            tracks.clear();
        }
    }

    /** Reports an error on the main thread. */
    private void reportInterrupt(final Exception exception) {
        // Offer threads use this for any exception other than interruption.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                OnPlayStateListener listener = playStateListener;
                // The listener is only dispatched for the play-state code.
                if (null != listener && MSG_PLAY_STATE == msg.what) {
                    listener.onInterrupt(exception);
                }
            }
        }.sendEmptyMessage(MSG_PLAY_STATE);
    }

    // ---------------------------------------------------------------- offer threads

    /** Feeds one track against the play clock until it ends or the play stops. */
    public class VideoFrameOfferThread extends Thread {
        public final MISOMediaPlayer player = MISOMediaPlayer.this;
        public final BaseTrack track;

        public VideoFrameOfferThread(BaseTrack track) {
            this.track = track;
        }

        private boolean running() {
            // Stops on either the shared stop flag or an interrupt of this thread.
            return !stopFlag.get() && !isInterrupted();
        }

        private boolean waitTurn() throws InterruptedException {
            // Sleeps while paused or before the track's start, so every feed loop halts within one
            // tick of a pause.
            while (running() && (pauseFlag.get() || positionMs.get() < track.startTimeMs)) {
                Thread.sleep(FRAME_INTERVAL_MS);
            }
            // The track's loop ends once the position reaches its endTimeMs or play stops.
            return running() && positionMs.get() < track.endTimeMs;
        }

        @Override
        public void run() {
            // Layer id 0 is passed for tracks without a layer.
            videoRender.setLayerDrawState(track.layerId, MISOVideoRender.KDrawStateStart);
            try {
                if (track instanceof CanvasInputTrack) {
                    offerCanvas((CanvasInputTrack) track);
                } else if (track instanceof ColorsInputTrack) {
                    offerColors((ColorsInputTrack) track);
                } else if (track instanceof SurfaceInputTrack) {
                    offerSurface((SurfaceInputTrack) track);
                } else if (track instanceof AudioInputTrack) {
                    offerAudio((AudioInputTrack) track);
                } else if (track instanceof FileVideoTrack) {
                    playFile((FileVideoTrack) track);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                reportInterrupt(e);
                return;
            } finally {
                // The layer is marked ended on every exit, including interrupts and errors.
                videoRender.setLayerDrawState(track.layerId, MISOVideoRender.KDrawStateEnd);
            }
            // stop() interrupts the threads; a play that reached its end does not
            if (!isInterrupted()) {
                reportFinished(track.trackId);
            }
        }

        /** Tells the play state listener on the main thread that this track has played out. */
        private void reportFinished(final int trackId) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    OnPlayStateListener listener = playStateListener;
                    // Listener exceptions are caught and printed so a failing callback does not
                    // crash the main looper.
                    if (null != listener && MSG_PLAY_STATE == msg.what) {
                        try {
                            listener.onPlayFinished(trackId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.sendEmptyMessage(MSG_PLAY_STATE);
        }

        private void offerCanvas(CanvasInputTrack track) throws InterruptedException {
            track.listener.onStart(track.trackId);
            while (waitTurn()) {
                // Each tick asks the layer to draw a new frame instead of reusing the previous
                // one, then wakes the output listeners.
                videoRender.setLayerCurrentDrawReusePreFrame(track.layerId, false);
                for (OnVideoOutputStateListener listener : outputListeners) {
                    listener.onOutput();
                }
                Thread.sleep(FRAME_INTERVAL_MS);
            }
            track.listener.onStop(track.trackId);
        }

        private void offerColors(ColorsInputTrack track) throws InterruptedException {
            track.listener.onStart(track.trackId);
            while (waitTurn()) {
                VideoFrame frame = track.listener.onVideoInput(track.trackId);
                if (frame != null && frame.rgbColors != null) {
                    // The listener hears about the frame before the layer switches to it. The
                    // array is wrapped rather than copied, so later writes to it appear in the
                    // layer.
                    track.listener.onVideoFrameOnLock(track.trackId, frame);
                    track.colors = IntBuffer.wrap(frame.rgbColors);
                }
                Thread.sleep(FRAME_INTERVAL_MS);
            }
            track.listener.onStop(track.trackId);
        }

        private void offerSurface(SurfaceInputTrack track) throws InterruptedException {
            track.listener.onStart(track.trackId);
            while (waitTurn()) {
                VideoFrame frame = track.listener.onFrameAvailable(track.trackId);
                // The frame's contents are not read; a non-null frame just triggers
                // onFrameConsumed.
                if (frame != null) {
                    track.listener.onFrameConsumed(track.trackId);
                }
                Thread.sleep(FRAME_INTERVAL_MS);
            }
            track.listener.onStop(track.trackId);
        }

        private void offerAudio(AudioInputTrack track) throws InterruptedException {
            track.listener.onStart(track.trackId);
            AudioTrack output = null;
            // The transformer's rate and channel count match the AudioTrack built below.
            AudioTransformer transformer = new AudioTransformer(44100, 2);
            byte[] out = new byte[16384];
            try {
                output = new AudioTrack.Builder()
                        .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                        .setAudioFormat(new AudioFormat.Builder().setSampleRate(44100)
                                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                        .build();
                // Playback starts before the first write. The byte-array write blocks until there
                // is room, so the track paces this thread.
                output.play();
                while (waitTurn()) {
                    AudioFrame frame = track.listener.onAudioInput(track.trackId);
                    // audioBytes wins when both arrays are present; a missing frame waits one
                    // tick.
                    byte[] pcm = frame == null ? null : frame.audioBytes != null ? frame.audioBytes : frame.pcmBytes;
                    if (pcm == null) {
                        Thread.sleep(FRAME_INTERVAL_MS);
                        continue;
                    }
                    // A lengths value of 0 or below means the whole array.
                    int length = frame.lengths > 0 ? Math.min(frame.lengths, pcm.length) : pcm.length;
                    // Pitch, speed and volume are read before each frame, so changes take effect
                    // from the next frame.
                    transformer.setPitch(track.pitch);
                    transformer.setSpeed(track.speed);
                    transformer.setVolume(track.volume);
                    transformer.writeBytesToStream(pcm, length);
                    // Drains every byte the transformer holds before asking the listener for more.
                    for (int n; (n = transformer.readBytesFromStream(out, out.length)) > 0; ) {
                        output.write(out, 0, n);
                    }
                }
            } finally {
                if (output != null) {
                    output.release();
                }
                // onStop is sent even when the loop ends by interrupt or exception.
                track.listener.onStop(track.trackId);
            }
        }

        /** Decodes the file's video into its layer's surface at the play clock's pace. */
        private void playFile(FileVideoTrack track) throws Exception {
            if (track.layerId == 0) {
                // A file track without a layer only waits out its time, so it still reports
                // finished when the window ends.
                while (waitTurn()) {
                    Thread.sleep(FRAME_INTERVAL_MS);
                }
                return;
            }
            MediaExtractor extractor = new MediaExtractor();
            MediaCodec decoder = null;
            try {
                extractor.setDataSource(track.path);
                MediaFormat format = null;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    // The first video track is decoded; other tracks are ignored here.
                    if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                        format = extractor.getTrackFormat(i);
                        extractor.selectTrack(i);
                        break;
                    }
                }
                if (format == null) {
                    return;
                }
                decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                // Decoded frames go straight to the layer's surface, with no copy in this class.
                decoder.configure(format, videoRender.getLayerSurface(track.layerId), null, 0);
                decoder.start();
                // Frames before sourceStartMs are decoded too. Their computed times lie before
                // startTimeMs, which the clock has already passed, so they are shown at once.
                extractor.seekTo(track.sourceStartMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                while (waitTurn()) {
                    if (!inputDone) {
                        // Both dequeues time out after 10 ms, so the loop keeps rechecking
                        // waitTurn.
                        int in = decoder.dequeueInputBuffer(10000);
                        if (in >= 0) {
                            ByteBuffer buffer = decoder.getInputBuffer(in);
                            int size = extractor.readSampleData(buffer, 0);
                            long timeUs = extractor.getSampleTime();
                            // A sample past sourceEndMs, or the end of the file, sends end of
                            // stream once; after that only output is drained.
                            if (size < 0 || timeUs > track.sourceEndMs * 1000) {
                                decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                decoder.queueInputBuffer(in, 0, size, timeUs, 0);
                                extractor.advance();
                            }
                        }
                    }
                    int outIndex = decoder.dequeueOutputBuffer(info, 10000);
                    if (outIndex >= 0) {
                        // For example, startTimeMs 1000, sourceStartMs 2000, speed 2 and a frame
                        // at 6000000 µs give 1000 + (6000 - 2000) / 2 = 3000 ms on the play clock.
                        long frameMs = track.startTimeMs + (long) ((info.presentationTimeUs / 1000 - track.sourceStartMs) / track.speed);
                        // Waits in 5 ms steps. While paused, positionMs does not move, so the
                        // frame is held.
                        while (running() && positionMs.get() < frameMs) {
                            Thread.sleep(5);
                        }
                        // Passing true renders the buffer to the surface as it is released.
                        decoder.releaseOutputBuffer(outIndex, true);
                        // End of stream ends decoding before the track's timeline end, and the
                        // thread then reports the track finished.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break;
                        }
                    }
                }
            } finally {
                if (decoder != null) {
                    decoder.release();
                }
                extractor.release();
            }
        }
    }
}
