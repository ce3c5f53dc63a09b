/*
 * Plays one media source by decoding its audio and video tracks on two worker threads. Audio goes
 * from MediaExtractor through MediaCodec into an AudioTrack, optionally through AudioTransformer
 * for speed, pitch and volume. Video is decoded onto a Surface and paced by sleeping between
 * frames. start or startAt runs prepare, which probes the tracks, builds the decoders and the
 * AudioTrack, starts one thread per usable track and blocks until playback reaches EPlaying or
 * falls back to EIdle. pause, resume and stop set atomic flags that the threads poll between
 * decoding steps and then wait on playStateLock, while seekTo stores a target and raises one flag
 * per track without waiting. At each state change a thread sets its own track state and waits for
 * the other track to match or go idle; when a thread ends, release tears down the codecs,
 * extractors and AudioTrack, resets per-play fields and posts onPlayFinished unless an error was
 * reported.
 */
package com.vellatro.mediaeditbase.mediaplayer;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.vellatro.mediaeditbase.AudioTransformer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaPlayer {

    /**
     * Used both for the public playState and for each track's own state: prepare moves all three
     * to EPreparing, the threads move them to EPlaying and between EPlaying and EPaused, and
     * release returns all three to EIdle.
     */
    public enum EPlayState { // 播放状态
        EIdle, // 闲置
        EPreparing, // 准备
        EPlaying, // 播放中
        EPaused, // 暂停
    }

    /**
     * Every callback of this listener is posted to the main looper through a new Handler, so it
     * runs after the worker thread has moved on; times are in microseconds and the duration passed
     * is maxDurationUs.
     */
    public interface OnPlayStateListener {
        void onPlayStart(String source); // 开始播放

        void onPlaying(String source, long duration, long playingTime); // 播放中

        void onPlayPaused(String source); // 暂停

        void onPlayResumed(String source); // 恢复播放

        void onPlayFinished(String source); // 播放完成

        /**
         * Posted by reportError when either worker thread throws; release then skips
         * onPlayFinished for that play.
         */
        void onInterrupt(String source, Exception exception); // 播放错误或被打断
    }

    /**
     * Unlike the play-state listener, these are called directly on the video thread while it holds
     * the read lock of outputListenersLock: onOutput once per rendered frame and onOutputStop when
     * the video thread ends.
     */
    public interface OnVideoOutputStateListener { // 视频推流状态监听

        void onOutput(String source); // 开始推流

        void onOutputStop(String source); // 停止推流
    }

    /**
     * Called on the video thread with a copy of the decoded bytes and the track's width and
     * height, and only when no output surface is set.
     */
    public interface OnVideoOutputListener { // 显示视频采样数据

        void onFrame(byte[] bytes, int width, int height); // 显示视频采样数据
    }

    /**
     * Read only by prepare: EPlayOnyAudio skips video tracks and EPlayOnyVideo skips audio tracks,
     * while still noting in hasAudio or hasVideo that such tracks exist.
     */
    public enum EPlayMode { // 播放模式
        EPlayDefault, // 默认
        EPlayOnyAudio, // 仅用播放音频轨道
        EPlayOnyVideo, // 仅播放视频轨道
    }

    private EPlayMode playMode = EPlayMode.EPlayDefault; // 播放模式

    // 用于实时调整变速音调音量等
    private float playSpeed = 1.0f; // 播放速度
    /**
     * Speed, pitch and volume are read by the audio thread on each decoded buffer, so setter calls
     * take effect mid-play; any value other than 1.0 sends 16-bit PCM through AudioTransformer,
     * and the video thread also divides its frame interval by playSpeed.
     */
    private float soundPitch = 1.0f; // 音色调节
    private float volume = 1.0f; // 音量调节

    private OnPlayStateListener playStateListener; // 播放状态监听

    private OnVideoOutputListener videoOutputListener; // 视频输出监听

    /**
     * Largest KEY_DURATION in microseconds among the tracks prepare selected for the current mode;
     * it bounds startAt and seekTo and is passed to onPlaying. prepare resets it to 0 before
     * probing.
     */
    private long maxDurationUs; // 最大时长
    /**
     * Last time reported through notifyPlaying; written by both worker threads, and set to 0 by a
     * seek so that earlier times are reported again, and by release.
     */
    private long playingTimeUs; // 正在播放的时间

    private String dataSource;
    /**
     * -1 outside playback; prepare sets it to the start time (0 for a negative startAt), and each
     * worker thread seeks its extractor there when it is above 0.
     */
    private long startPositionUs = -1; // 播放位置
    /**
     * Target written by seekTo before it raises the per-track seek flags; each thread reads it
     * after consuming its own flag, and release sets it back to -1.
     */
    private long seekTimeUs = -1; // 当指定播放位置seek过去，当前的时间戳

    /**
     * Set by requestPause and cleared by requestResume or release; worker threads poll it between
     * decoding steps and then wait on pauseLock while it stays true.
     */
    private AtomicBoolean pauseRequested = new AtomicBoolean(false);
    /**
     * Set only by reportError; it makes both loops exit and stops release from posting
     * onPlayFinished, and release clears it.
     */
    private AtomicBoolean interrupted = new AtomicBoolean(false);
    /**
     * Set by requestStop and cleared by prepare and release; the worker loops break when they see
     * it.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Monitor the paused worker threads wait on; requestResume clears pauseRequested and calls
     * notifyAll under it so both threads wake.
     */
    private Object pauseLock = new Object();

    private MediaExtractor audioExtractor;
    private int audioTrackIndex = -1;
    private MediaCodec audioCodec;
    private MediaFormat audioFormat;
    private long audioDurationUs;
    /**
     * Raw KEY_PCM_ENCODING of the chosen audio track, 0 when the format lacks it; only an 8-bit
     * value makes bytesPerSecond count one byte per sample.
     */
    private int pcmFormat;
    private int channelCount;
    private int sampleRate;
    /**
     * Decoded PCM bytes per second of source audio, used to turn transformer output sizes into
     * microseconds.
     */
    private long bytesPerSecond;
    /**
     * Clock for transformer output: it starts at the start position, jumps to the target on a
     * seek, and advances by the duration of each chunk written to the AudioTrack.
     */
    private long audioTimeUs;
    private AtomicBoolean audioSeekRequested = new AtomicBoolean(false);
    private AudioExtractAndDecodeThread audioThread;
    /**
     * Audio thread's own state, written under audioStateLock; the video thread waits on that lock
     * for it to match its own state.
     */
    private EPlayState audioState = EPlayState.EIdle;
    private Object audioStateLock = new Object();
    /**
     * Encoding, channel count and sample rate given to the AudioTrack; prepare copies them from
     * the track format and falls back to 16-bit PCM, one channel and 44100 Hz when a value is
     * missing.
     */
    private int audioEncoding;
    private int outChannelCount;
    private int outSampleRate;
    private AudioTrack audioTrack;
    /**
     * Created on first use by the audio thread with the source sample rate and channel count, and
     * dropped by release.
     */
    private AudioTransformer audioTransformer;


    private MediaExtractor videoExtractor;
    private int videoTrackIndex = -1;
    private MediaCodec videoCodec;
    private MediaFormat videoFormat;
    private long videoDurationUs;
    private int videoWidth;
    private int videoHeight;
    /**
     * frameRate comes from KEY_FRAME_RATE; playFrameRate falls back to 30 when it is absent, and
     * frameDurationUs is one frame at playFrameRate in microseconds.
     */
    private float frameRate;
    private float playFrameRate;
    private long frameDurationUs;
    private AtomicBoolean videoSeekRequested = new AtomicBoolean(false);
    /**
     * Must be set before start: prepare configures the video decoder to render into it and drops
     * the video track when it is null.
     */
    private Surface videoSurface;
    private VideoExtractAndDecodeThread videoThread;
    /**
     * Video thread's own state, written under videoStateLock; the audio thread waits on that lock
     * for it to match.
     */
    private EPlayState videoState = EPlayState.EIdle;
    private Object videoStateLock = new Object();

    /**
     * The notify methods and release change this under playStateLock and call notifyAll, waking
     * prepare and the request methods that wait for a target state.
     */
    private EPlayState playState = EPlayState.EIdle;
    private Object playStateLock = new Object();
    /**
     * Guarded by outputListenersLock: add and remove take the write lock and the video thread
     * iterates under the read lock, so a listener that adds or removes listeners from inside its
     * own callback would block on the write lock.
     */
    private ArrayList<OnVideoOutputStateListener> outputStateListeners = new ArrayList<>();
    private ReentrantReadWriteLock outputListenersLock = new ReentrantReadWriteLock();
    /**
     * Set while release runs so that a second call returns at once; it is cleared before the
     * finish callback is posted.
     */
    private AtomicBoolean releasing = new AtomicBoolean(false);

    public MediaPlayer() {
    }

    public boolean canPause() {
        return playState == EPlayState.EPlaying;
    }

    public boolean canResume() {
        return playState == EPlayState.EPaused;
    }

    public EPlayState getPlayState() {
        return playState;
    }

    // 获取正处于的播放时间
    public long getPlayingTimeUS() {
        // Returns the last time passed to notifyPlaying: 0 when idle, and 0 right after a seek
        // until the next buffer is reported.
        return playingTimeUs;
    }

    // 是否正处于播放状态
    public boolean isPlaying() {
        return playState == EPlayState.EPlaying;
    }

    // 请求暂停
    public void pause() {
        // Blocks the caller until both tracks have paused or playback has ended; it does nothing
        // unless the player is playing.
        requestPause();
    }

    // 恢复播放
    public void resume() {
        // Blocks until both tracks report playing again or playback has ended; it does nothing
        // unless the player is paused.
        requestResume();
    }

    // 指定播放位置
    public boolean seekTo(long timeUs) {
        if (playState != EPlayState.EPlaying && playState != EPlayState.EPaused) { // 不需要指定播放位置
            return false;
        }
        // Negative targets clamp to 0; targets past the longest track fail.
        if (timeUs < 0) {
            timeUs = 0;
        } else if (timeUs > maxDurationUs) { // 超过最大时长无效
            return false;
        }
        // seekTimeUs is written before the flags, and the atomic set publishes it to the thread
        // that later consumes its flag. A paused thread applies the seek only after resume, since
        // each loop checks for a pause before the seek. A target at or past one track's own
        // duration ends that track's thread: with audio of 10 s, video of 12 s and a seek to 11 s,
        // audio ends and video plays on.
        this.seekTimeUs = timeUs;
        audioSeekRequested.getAndSet(true);
        videoSeekRequested.getAndSet(true);
        return true;
    }

    /**
     * 设置数据源，仅在空闲状态下有效
     *
     * @param uri
     */
    public void setDataSource(String uri) {
        if (playState != EPlayState.EIdle) { // 必须处于未开始的空闲状态
            return;
        }
        // The path is opened by prepare's probe and again by each worker thread's own extractor.
        dataSource = uri;
    }

    /**
     * 设置播放模式
     *
     * @param playMode
     */
    public void setPlayMode(EPlayMode playMode) {
        // A null mode is ignored; the mode only matters to the next prepare.
        if (playMode == null || playState != EPlayState.EIdle) {
            return;
        }
        this.playMode = playMode;
    }

    public void setPlayStateListener(OnPlayStateListener listener) {
        // Ignored unless idle. Posted callbacks read playStateListener when they run on the main
        // looper, not when they are posted.
        if (playState != EPlayState.EIdle) {
            return;
        }
        playStateListener = listener;
    }

    public void setVideoOutputListener(OnVideoOutputListener listener) {
        // Accepted in any state, unlike the other setters; the video thread reads it for each
        // frame.
        videoOutputListener = listener;
    }

    // 指定视频绘制图面
    public void setVideoOutputSurface(Surface surface) {
        if (surface == null) {
            return;
        }
        // Ignored while playing or paused but accepted while idle or preparing; the surface is
        // kept across plays because release does not clear it.
        if (playState == EPlayState.EPlaying || playState == EPlayState.EPaused) {
            return;
        }
        videoSurface = surface;
    }

    public void addVideoOutputStateListener(OnVideoOutputStateListener l) {
        if (l == null) {
            return;
        }
        outputListenersLock.writeLock().lock();
        try {
            // Entries that are equal by equals are added once, so a listener is called once per
            // event.
            if (!outputStateListeners.contains(l)) {
                outputStateListeners.add(l);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            outputListenersLock.writeLock().unlock();
        }
    }

    public void removeVideoOutputStateListener(OnVideoOutputStateListener l) {
        if (l == null) {
            return;
        }
        outputListenersLock.writeLock().lock();
        try {
            // Removes the first equal entry; a listener that is not registered leaves the list
            // unchanged.
            outputStateListeners.remove(l);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            outputListenersLock.writeLock().unlock();
        }
    }

    /**
     * 设置播放速度，大于 0 有效
     *
     * @param speed
     * @return
     */
    public boolean setPlaySpeed(float speed) {
        if (speed <= 0) { // 大于 0 有效
            return false;
        }
        // Takes effect on the next decoded audio buffer and on the next video frame interval.
        playSpeed = speed;
        return true;
    }

    /**
     * 音色调节，大于 0 有效
     *
     * @param pitch
     * @return
     */
    public boolean setSoundPitch(float pitch) {
        if (pitch <= 0) { // 大于 0 有效
            return false;
        }
        soundPitch = pitch;
        return true;
    }

    /**
     * 音量调节，大于等于 0 有效
     *
     * @param volume
     */
    public boolean setVolume(float volume) {
        // Zero is accepted, unlike speed and pitch; any value other than 1.0 with 16-bit PCM
        // routes audio through AudioTransformer.
        if (volume < 0) {
            return false;
        }
        this.volume = volume;
        return true;
    }

    /**
     * 从头开始播放，需已设置数据源且处于空闲状态，播放结束后自动释放资源
     *
     * @return
     */
    public boolean start() {
        // Same as startAt(0): it returns once the threads report playing or idle, and returns
        // false only when prepare rejects the state, the source or its tracks.
        return prepare(0);
    }

    /**
     * 开始播放
     *
     * @param startTimeUs 播放起始位置，大于最大时长时返回 false，小于 0 时从头播放
     * @return
     */
    public boolean startAt(long startTimeUs) {
        return prepare(startTimeUs);
    }

    /*
     * 请求停止播放，结束后自动释放资源
     */
    public void stop() {
        // Blocks until release has returned the player to idle.
        requestStop();
    }

    /**
     * 请求停止播放，等待播放状态回到空闲
     */
    private void requestStop() {
        // Skipped when idle or when a stop is already pending, so a second stop returns without
        // waiting.
        if (playState == EPlayState.EIdle || stopRequested.get()) {
            return;
        }

        stopRequested.getAndSet(true);
        // Threads waiting on pauseLock cannot see the stop, so a paused play is resumed first;
        // each thread then finds stopRequested at its next check and exits.
        if (pauseRequested.get()) {
            requestResume();
        }
        // Waits until release sets playState to EIdle and notifies playStateLock.
        synchronized (playStateLock) {
            try {
                while (playState != EPlayState.EIdle) {
                    playStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestPause() {
        // Only a playing player pauses, and only one pause can be pending at a time.
        if (playState != EPlayState.EPlaying || pauseRequested.get()) {
            return;
        }
        synchronized (playStateLock) {
            // The flag is set while this caller holds playStateLock, so a thread reaching
            // notifyPaused cannot take the lock until the caller is inside wait.
            pauseRequested.getAndSet(true);
            try {
                while (playState != EPlayState.EIdle && playState != EPlayState.EPaused) {
                    playStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestResume() {
        // Needs both a paused state and a pending pause; a pause still in progress, with the flag
        // set and the state still EPlaying, is not undone here.
        if (playState != EPlayState.EPaused || !pauseRequested.get()) {
            return;
        }
        // Clearing the flag and notifyAll happen under pauseLock, the lock the paused threads
        // check and wait on, so neither thread can miss the wake-up between its check and its
        // wait.
        synchronized (pauseLock) {
            pauseRequested.getAndSet(false);
            pauseLock.notifyAll();
        }
        synchronized (playStateLock) {
            try {
                while (playState != EPlayState.EIdle && playState != EPlayState.EPlaying) {
                    playStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached by each track thread after both tracks are playing or idle; a later call that
     * already finds EPlaying returns without posting a second onPlayStart.
     */
    private void notifyStarted() {
        if (playState == EPlayState.EPlaying) { // 已经处于播放状态
            return;
        }
        // notifyAll wakes prepare, which waits for EPlaying or EIdle.
        synchronized (playStateLock) {
            playState = EPlayState.EPlaying; // 设置播放状态
            playStateLock.notifyAll();
        }
        if (playStateListener != null) {
            // Each callback uses a new main-looper Handler that ignores any message code other
            // than the one it sends itself, so the listener runs on the main thread.
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null || msg.what != 0x1170) {
                        return;
                    }
                    playStateListener.onPlayStart(dataSource); // 开始回调
                }
            }.sendEmptyMessage(0x1170);
        }
    }

    private void notifyPlaying(final long presentationTimeUs) {
        // Reports only while playing and only forward in time, so audio and video threads together
        // never move the reported time backwards, except when a seek resets it.
        if (playState != EPlayState.EPlaying || playingTimeUs >= presentationTimeUs) { // 未处于播放状态或者已经报告过
            return;
        }
        // Both threads write this, so it holds the later time reported by either track.
        playingTimeUs = presentationTimeUs;
        if (playStateListener != null) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null || msg.what != 0x1170) {
                        return;
                    }
                    playStateListener.onPlaying(dataSource, maxDurationUs, presentationTimeUs); // 播放中回调
                }
            }.sendEmptyMessage(0x1170);
        }
    }

    private void notifyPaused() {
        // Called by both tracks after their pause rendezvous; a call that already finds EPaused
        // returns, so the second track does not post again. The notifyAll releases requestPause.
        if (playState == EPlayState.EPaused) { // 已经处于暂停状态
            return;
        }
        synchronized (playStateLock) {
            playState = EPlayState.EPaused; // 设置暂停状态
            playStateLock.notifyAll();
        }
        if (playStateListener != null) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null || msg.what != 0x1170) {
                        return;
                    }
                    playStateListener.onPlayPaused(dataSource); // 暂停回调
                }
            }.sendEmptyMessage(0x1170);
        }
    }

    private void notifyResumed() {
        // Only a paused player becomes playing here; notifyAll releases requestResume, which waits
        // for EPlaying or EIdle.
        if (playState != EPlayState.EPaused) { // 非处于暂停状态
            return;
        }
        synchronized (playStateLock) {
            playState = EPlayState.EPlaying; // 设置播放状态
            playStateLock.notifyAll();
        }
        if (playStateListener != null) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg == null || msg.what != 0x1170) {
                        return;
                    }
                    playStateListener.onPlayResumed(dataSource); // 恢复回调
                }
            }.sendEmptyMessage(0x1170);
        }
    }

    /**
     * Audio half of the pause rendezvous: it pauses the AudioTrack and publishes EPaused, then
     * waits until video is paused or idle. Idle counts so that audio does not wait on a video
     * track that is absent or has finished.
     */
    private void pausePlayback() {
        synchronized (audioStateLock) { // 修改播放状态
            // AudioTrack.pause stops output but keeps the queued data, so resume continues from
            // the same point.
            audioTrack.pause(); // 需要暂停
            audioState = EPlayState.EPaused;
            audioStateLock.notifyAll();
        }
        synchronized (videoStateLock) {
            try {
                while (videoState != EPlayState.EIdle && videoState != EPlayState.EPaused) {
                    videoStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyPaused();
    }

    /**
     * Video half of the pause rendezvous: there is no output device to pause, only the state to
     * publish before waiting for audio to pause or end.
     */
    private void pauseVideo() {
        synchronized (videoStateLock) {
            videoState = EPlayState.EPaused;
            videoStateLock.notifyAll();
        }
        synchronized (audioStateLock) {
            try {
                while (audioState != EPlayState.EIdle && audioState != EPlayState.EPaused) {
                    audioStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyPaused();
    }

    /**
     * Restarts AudioTrack output before publishing EPlaying, then waits for video to be playing or
     * idle.
     */
    private void resumePlayback() {
        synchronized (audioStateLock) { // 修改状态为播放
            audioTrack.play();
            audioState = EPlayState.EPlaying;
            audioStateLock.notifyAll();
        }
        synchronized (videoStateLock) {
            try {
                while (videoState != EPlayState.EIdle && videoState != EPlayState.EPlaying) {
                    videoStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyResumed();
    }

    private void resumeVideo() {
        synchronized (videoStateLock) {
            videoState = EPlayState.EPlaying;
            videoStateLock.notifyAll();
        }
        synchronized (audioStateLock) {
            try {
                while (audioState != EPlayState.EIdle && audioState != EPlayState.EPlaying) {
                    audioStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyResumed();
    }

    /**
     * Called once by the audio thread after its codec and AudioTrack have started; it waits while
     * video is still EPreparing, so audio decoding does not begin until the video side is ready or
     * idle.
     */
    private void startPlayback() {
        if (audioState == EPlayState.EPlaying) { // 已经处于播放状态
            return;
        }
        synchronized (audioStateLock) { // 修改状态为播放
            audioState = EPlayState.EPlaying;
            audioStateLock.notifyAll();
        }
        synchronized (videoStateLock) {
            try {
                while (videoState != EPlayState.EIdle && videoState != EPlayState.EPlaying) {
                    videoStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyStarted();
    }

    /**
     * Video side of the start rendezvous; it waits while audio is still preparing.
     */
    private void startVideo() {
        if (videoState == EPlayState.EPlaying) { // 已经处于播放状态
            return;
        }
        synchronized (videoStateLock) { // 修改状态为播放
            videoState = EPlayState.EPlaying;
            videoStateLock.notifyAll();
        }
        synchronized (audioStateLock) {
            try {
                while (audioState != EPlayState.EIdle && audioState != EPlayState.EPlaying) {
                    audioStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notifyStarted();
    }

    /**
     * Runs in the audio thread's finally: it publishes audio idle and waits until video is idle,
     * so release runs after the video thread has left its decoding loop.
     */
    private void stopAndRelease() {
        synchronized (audioStateLock) {
            audioState = EPlayState.EIdle;
            audioStateLock.notifyAll();
        }
        synchronized (videoStateLock) {
            try {
                while (videoState != EPlayState.EIdle) {
                    videoStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        release(); // 请求销毁
    }

    /**
     * Runs in the video thread's finally: it publishes video idle and waits for audio to end too;
     * release returns at once here unless there is no audio thread.
     */
    private void stopVideo() {
        synchronized (videoStateLock) {
            videoState = EPlayState.EIdle;
            videoStateLock.notifyAll();
        }
        synchronized (audioStateLock) {
            try {
                while (audioState != EPlayState.EIdle) {
                    audioStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        release(); // 请求销毁
        // 回调停止推流
        outputListenersLock.readLock().lock();
        try {
            // Called on the video thread under the read lock; when there is an audio thread, these
            // callbacks can run while that thread is still inside release.
            Iterator iterator = this.outputStateListeners.iterator();

            while (iterator.hasNext()) {
                OnVideoOutputStateListener listener = (OnVideoOutputStateListener) iterator.next();
                listener.onOutputStop(this.dataSource); // 停止回调
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            outputListenersLock.readLock().unlock();
        }
    }


    /**
     * Runs on the caller's thread. It probes the tracks with a throwaway extractor, checks the
     * start time, builds the decoders and the AudioTrack, decides success by play mode, starts one
     * thread per usable track, then waits for playing or idle.
     */
    private boolean prepare(long startTimeUs) {
        if (dataSource == null || playState != EPlayState.EIdle) { // checked dataSource非空处理， playState状态 必须为 idle
            return false;
        }
        // 重置终止的一些状态
        stopRequested.getAndSet(false);
        // All three states go to EPreparing: setters that need EIdle stop taking effect, and each
        // thread's start rendezvous waits for the other track.
        maxDurationUs = 0;
        audioState = EPlayState.EPreparing; // 准备状态
        videoState = EPlayState.EPreparing;
        playState = EPlayState.EPreparing;
        boolean hasAudio = false;
        boolean hasVideo = false;
        boolean success;
        {
            // This extractor only reads track formats and is released in finally; each worker
            // thread opens its own.
            MediaExtractor extractor = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(dataSource); // 构建对应数据源的数据提取器，为了获取和此数据源关联的信息
                int trackCount = extractor.getTrackCount();
                if (trackCount <= 0) { // 没有包含的轨道，报错
                    playState = EPlayState.EIdle;
                    success = false;
                } else {
                    // 查询数据源对应轨道信息
                    for (int i = 0; i < trackCount; i++) {
                        // When several tracks of one kind exist, each overwrites the fields, so
                        // the last audio track and the last video track are the ones played.
                        MediaFormat format = extractor.getTrackFormat(i);
                        // MIME 值，音频：audio/mp4a-latm 或者 audio/mp2, 视频：video/avc 或者 video/mp4v-es
                        String mime = format.getString(MediaFormat.KEY_MIME);
                        if (mime.startsWith("audio/")) { // 含有音频轨道
                            // In video-only mode the audio track is noted in hasAudio but not
                            // selected, and its duration is not counted in maxDurationUs.
                            if (playMode == EPlayMode.EPlayOnyVideo) {
                                hasAudio = true;
                                continue;
                            }
                            audioTrackIndex = i;
                            audioFormat = format;
                            if (format.containsKey(MediaFormat.KEY_DURATION)) { // 音频时长还是需要关注
                                audioDurationUs = audioFormat.getLong(MediaFormat.KEY_DURATION);
                                // maxDurationUs is reset at the start of prepare, so it keeps the
                                // largest duration of this source only.
                                if (maxDurationUs < audioDurationUs) {
                                    maxDurationUs = audioDurationUs;
                                }
                            }
                            // 加载的音频 信息
                            if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) { // 编码方式
                                pcmFormat = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                            }
                            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                                channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                            }
                            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                                sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            }
                            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                                int audioBitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                            }
                            audioEncoding = pcmFormat;
                            if (audioEncoding == 0) { // 没有编码方式配置，默认 AudioFormat.ENCODING_PCM_16BIT
                                audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
                            }
                            outChannelCount = channelCount; // 输出通道 直接为 输入值
                            if (outChannelCount <= 0) { // 默认为 1 个通道
                                outChannelCount = 1;
                            }
                            outSampleRate = sampleRate; // 输出采样率 直接为 输入值
                            if (outSampleRate <= 0) { // 默认采样率 44100
                                outSampleRate = 44100;
                            }
                            // Any encoding other than 8-bit, including a missing one (0), counts
                            // as two bytes per sample. Example: 44100 Hz stereo 16-bit gives 44100
                            // * 2 * 2 = 176400 bytes per second. The product uses the raw
                            // sampleRate and channelCount, not the defaulted out values.
                            int bytePerSample = pcmFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2; // 采样短精度说明
                            bytesPerSecond = sampleRate * bytePerSample * channelCount; // pcm 裸音频每秒的数据量
                            hasAudio = true;
                        } else if (mime.startsWith("video/")) { // 视频轨道
                            if (playMode == EPlayMode.EPlayOnyAudio) {
                                hasVideo = true;
                                continue;
                            }
                            videoTrackIndex = i;
                            videoFormat = format;
                            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                                videoDurationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
                                if (maxDurationUs < videoDurationUs) {
                                    maxDurationUs = videoDurationUs;
                                }
                            }
                            // 视频加载信息
                            if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                                videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
                            }
                            if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                                videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
                            }
                            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                                int rotateAngle = format.getInteger(MediaFormat.KEY_ROTATION);
                            }
                            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            }
                            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                                int bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                            }
                            if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                                int iFrameInterval = format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                            }
                            playFrameRate = frameRate;
                            if (playFrameRate <= 0) { // 没有包含帧率, 默认为 30 帧
                                playFrameRate = 30.0f;
                            }
                            // Example: 30 fps gives 1000000 / 30 = 33333 us, and 25 fps gives
                            // 40000 us.
                            frameDurationUs = (long) ((1.0f * 1000 * 1000) / playFrameRate); // 帧时长
                            hasVideo = true;
                        }
                    }
                    // Fails when no track survived the mode filter, such as an audio-only file in
                    // video-only mode; hasAudio and hasVideo are not checked here.
                    if (audioTrackIndex < 0 && videoTrackIndex < 0) { // 没有可播放的音频和视频轨道
                        playState = EPlayState.EIdle;
                        success = false;
                    } else {
                        success = true;
                    }
                }
            } catch (Exception e) {
                // Any probe failure, such as a path the extractor cannot open, leaves the player
                // idle and returns false.
                e.printStackTrace();
                playState = EPlayState.EIdle;
                success = false;
            } finally {
                if (extractor != null) {
                    try {
                        extractor.release();
                        extractor = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!success) { // 不成功直接返回
                return false;
            }
        }
        // 验证开始播放的时间
        if (startTimeUs >= 0) {
            // A start time equal to maxDurationUs is accepted; a later one sends the player back
            // to EIdle and returns false.
            if (startTimeUs > maxDurationUs) { // 大于最大时长
                playState = EPlayState.EIdle;
                return false;
            }
            startPositionUs = startTimeUs; // 设置播放位置
        } else {
            startPositionUs = 0;
        }
        // 构建解码器编解码器
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        if (audioFormat != null) {
            audioState = EPlayState.EPreparing;
            MediaFormat format = audioFormat;
            // findDecoderForFormat returns null when no regular decoder supports the format, and
            // the track is then dropped below.
            String codecName = codecList.findDecoderForFormat(format); // 处理对应格式的解码器
            if (codecName != null) {
                try {
                    audioCodec = MediaCodec.createByCodecName(codecName); // 创建编解码器
                    // Audio is decoded to byte buffers, so no surface is given.
                    audioCodec.configure(audioFormat, null, null, 0);
                    // One channel selects the mono mask, and every other count selects the stereo
                    // mask.
                    int channelConfig = outChannelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                    AudioFormat trackFormat = (new AudioFormat.Builder()).setSampleRate(outSampleRate).setEncoding(audioEncoding).setChannelMask(channelConfig).build();
                    AudioAttributes audioAttributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build();
                    // Streaming mode with a 65536-byte buffer: blocking writes wait for space,
                    // which paces the audio thread at playback speed.
                    audioTrack = new AudioTrack(audioAttributes, trackFormat, 65536, AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (audioCodec != null) {
                        audioCodec.release();
                        audioCodec = null;
                    }
                    // A failed audio setup drops only the audio track; the mode check below
                    // decides whether playback still starts.
                    audioFormat = null;
                    audioTrackIndex = -1;
                    audioState = EPlayState.EIdle;
                }
            } else {
                audioFormat = null;
                audioTrackIndex = -1;
                audioState = EPlayState.EIdle;
            }
        }
        if (videoFormat != null) {
            videoState = EPlayState.EPreparing;
            MediaFormat format = videoFormat;
            String codecName = codecList.findDecoderForFormat(format);
            if (codecName != null) {
                try {
                    videoCodec = MediaCodec.createByCodecName(codecName); // 创建编解码器
                    // A video track needs a surface; without one, the exception below drops the
                    // track, which makes default mode fail for a file that has video.
                    if (videoSurface != null) {
                        videoCodec.configure(videoFormat, videoSurface, null, 0);
                    } else {
                        throw new IllegalStateException("video view surface is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (videoCodec != null) {
                        try {
                            videoCodec.release();
                            videoCodec = null;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    videoFormat = null;
                    videoTrackIndex = -1;
                    videoState = EPlayState.EIdle;
                }
            } else {
                videoFormat = null;
                videoTrackIndex = -1;
                videoState = EPlayState.EIdle;
            }
        }
        // 构建解码器，同样检查一下处理数据的结果
        success = false;
        // Default mode requires every kind of track found in the file to have a working decoder:
        // audio plus video without a surface fails, while an audio-only file passes. The
        // single-track modes need their one kind present and decodable.
        if (playMode == EPlayMode.EPlayDefault) {
            if (!hasAudio || audioTrackIndex >= 0) {
                if (!hasVideo || videoTrackIndex >= 0) {
                    success = true;
                }
            }
        } else if (playMode == EPlayMode.EPlayOnyAudio) {
            if (hasAudio && audioTrackIndex >= 0) {
                success = true;
            }
        } else {
            if (hasVideo && videoTrackIndex >= 0) {
                success = true;
            }
        }
        // On failure the audio decoder and AudioTrack built above are released and the player
        // returns to idle.
        if (!success) { // 不成功直接返回
            if (audioCodec != null) {
                audioCodec.release();
                audioCodec = null;
            }
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            playState = EPlayState.EIdle;
            return false;
        }
        // 开始读取数据流
        if (audioTrackIndex >= 0) {
            audioThread = new AudioExtractAndDecodeThread();
            audioThread.start();
        } else {
            // An unused track is marked idle so that the other thread's rendezvous waits do not
            // block on it.
            synchronized (audioStateLock) {
                audioState = EPlayState.EIdle;
                audioStateLock.notifyAll();
            }
        }
        if (videoTrackIndex >= 0) {
            videoThread = new VideoExtractAndDecodeThread();
            videoThread.start();
        } else {
            synchronized (videoStateLock) {
                videoState = EPlayState.EIdle;
                videoStateLock.notifyAll();
            }
        }
        // 检查数据
        synchronized (playStateLock) {
            try {
                while (playState != EPlayState.EIdle && playState != EPlayState.EPlaying) {
                    playStateLock.wait();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after notifyStarted set EPlaying or release set EIdle, and both cases return
        // true, so true means the threads were started, not that playback is running.
        return true;
    }

    /**
     * Owns audio decoding for one play: it opens its own extractor, feeds the decoder, writes PCM
     * to the AudioTrack and polls the shared flags between steps. Its finally always runs the
     * audio stop rendezvous and release.
     */
    public class AudioExtractAndDecodeThread extends Thread {
        public AudioExtractAndDecodeThread() {
            super();
        }

        @Override
        public void run() {
            try {
                // A fresh extractor is needed because prepare released its probe; release frees
                // this one.
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(dataSource);
                // The index comes from prepare's probe of the same dataSource.
                audioExtractor.selectTrack(audioTrackIndex);
                audioCodec.start();
                // The AudioTrack starts playing before the start rendezvous, so it can run with no
                // data while waiting for video.
                audioTrack.play(); // 播放
                startPlayback();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                byte[] tempInputBuffer = null;
                // audioTimeUs is 0 after release, so this sets it to the start position. The
                // extractor lands on the sync sample closest to it, which can lie before or after
                // it.
                if (startPositionUs > 0) {
                    audioTimeUs += startPositionUs; // 播放起始位置
                    audioExtractor.seekTo(startPositionUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC); // 指定到起始位置
                }
                for (boolean endOfStream = false; !endOfStream; ) {
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // Pause handling: publish the paused state, wait on pauseLock until resume or
                    // stop clears the flag, then restart output. The same block recurs before
                    // queueing input and around each output buffer so that a pause takes effect
                    // within one step.
                    if (pauseRequested.get()) { // pause request
                        pausePlayback();
                        synchronized (pauseLock) {
                            try {
                                while (pauseRequested.get()) {
                                    pauseLock.wait();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        resumePlayback();
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // A target at or past this track's duration ends the loop.
                    if (audioSeekRequested.getAndSet(false) && seekTimeUs >= 0) {
                        if (seekTimeUs < audioDurationUs) {
                            audioExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            // The decoder flush drops its queued pre-seek buffers. audioTimeUs
                            // jumps to the target, and playingTimeUs is cleared so notifyPlaying
                            // accepts times earlier than the last report, as after a seek from 8 s
                            // back to 2 s.
                            audioCodec.flush();
                            audioTrack.flush();
                            audioTimeUs = seekTimeUs;
                            playingTimeUs = 0;
                        } else {
                            break;
                        }
                    }
                    // Waits up to 100 ms for a free decoder input buffer.
                    int inputBufferIndex = audioCodec.dequeueInputBuffer(100000); // 获取输入缓存索引
                    // On a timed-out input buffer no sample is read in this pass, and the output
                    // ready now is still played.
                    int bufferSize = 0;
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = audioCodec.getInputBuffer(inputBufferIndex);
                        bufferSize = audioExtractor.readSampleData(inputBuffer, 0); // 处理数据接口
                    }
                    // readSampleData returns a negative size once the extractor has no more
                    // samples; bufferSize stays 0 on a timed-out input buffer, so a timeout never
                    // counts as end of stream.
                    if (bufferSize < 0) {
                        audioCodec.queueInputBuffer(inputBufferIndex, 0, 0, audioExtractor.getSampleTime(), MediaCodec.BUFFER_FLAG_END_OF_STREAM); // 结束设置标志
                        endOfStream = true;
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // pause request check
                    if (pauseRequested.get()) {
                        pausePlayback();
                        synchronized (pauseLock) {
                            try {
                                while (pauseRequested.get()) {
                                    pauseLock.wait();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        resumePlayback();
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // The sample is queued only after the pause check, so a pause can hold a
                    // filled input buffer until resume.
                    if (!endOfStream && inputBufferIndex >= 0) {
                        long presentationTimeUs = audioExtractor.getSampleTime();
                        audioCodec.queueInputBuffer(inputBufferIndex, 0, bufferSize, presentationTimeUs, audioExtractor.getSampleFlags());
                    }
                    // Before end of stream a zero timeout means output is only taken if it is
                    // ready now; otherwise the loop reads the next input. After end of stream the
                    // remaining output is waited for so it is still played.
                    int outputBufferIndex = audioCodec.dequeueOutputBuffer(bufferInfo, endOfStream ? 100000 : 0);
                    switch (outputBufferIndex) {
                        // Only the AudioTrack playback rate follows the decoder's output sample
                        // rate; the AudioTrack's channel setting is left as built.
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:  // 02 输出格式配置更改
                            int audioOutputSampleRate = audioCodec.getOutputFormat().getInteger(MediaFormat.KEY_SAMPLE_RATE);
                            audioTrack.setPlaybackRate(audioOutputSampleRate);
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER: // 01 超时 早点退出吧
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:  // 03 缓存缓冲区更改
                        // The status codes are negative, so INFO_TRY_AGAIN_LATER and
                        // INFO_OUTPUT_BUFFERS_CHANGED fall through to a loop that does not run; a
                        // valid index drains every buffer that is ready now.
                        default:
                            while (outputBufferIndex >= 0) {
                                // Empty buffers, such as one that only carries the end-of-stream
                                // flag, are released without being played.
                                if (bufferInfo.size <= 0) {
                                    audioCodec.releaseOutputBuffer(outputBufferIndex, false);
                                } else {
                                    lastPresentationUs.getAndSet(bufferInfo.presentationTimeUs);
                                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                                        break;
                                    }
                                    if (pauseRequested.get()) {
                                        pausePlayback();
                                        synchronized (pauseLock) {
                                            try {
                                                while (pauseRequested.get()) {
                                                    pauseLock.wait();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        resumePlayback();
                                    }
                                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                                        break;
                                    }
                                    ByteBuffer outputBuffer = audioCodec.getOutputBuffer(outputBufferIndex); // 拿取输出缓冲区
                                    outputBuffer.position(bufferInfo.offset);
                                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    // The PCM is copied into an array because AudioTrack.write and
                                    // AudioTransformer are called with byte arrays; the buffer
                                    // position is restored afterwards.
                                    byte[] pcmData = new byte[bufferInfo.size];
                                    outputBuffer.get(pcmData); // 读取数据
                                    outputBuffer.position(bufferInfo.offset);
                                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                                        break;
                                    }
                                    if (pauseRequested.get()) {
                                        pausePlayback();
                                        synchronized (pauseLock) {
                                            try {
                                                while (pauseRequested.get()) {
                                                    pauseLock.wait();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        resumePlayback();
                                    }
                                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                                        break;
                                    }
                                    // 准备播放 PCM 格式音频，可通过代码处理声音变更
                                    if (playSpeed == 1.0f && soundPitch == 1.0f && volume == 1.0f || audioEncoding != AudioFormat.ENCODING_PCM_16BIT) {
                                        // 必须采样 AudioFormat.ENCODING_PCM_16BIT 进行变调变速处理
                                        int pcmOffset = 0, pcmSize = bufferInfo.size; // 音频缓冲区长度
                                        // && binds tighter than ||, so this branch writes decoder
                                        // output as is when speed, pitch and volume are all 1.0,
                                        // or when the encoding is not 16-bit, and in that case
                                        // those settings are not applied. Example: speed 1.5 with
                                        // 16-bit PCM goes through the transformer, while the same
                                        // speed with another encoding does not. This branch
                                        // reports the decoder's own presentation time.
                                        while (pcmSize > 0) {
                                            // Loops on partial writes; a blocking write waits
                                            // while the track buffer is full, and a result of 0 or
                                            // less ends the loop and drops the rest of this
                                            // buffer.
                                            int n = audioTrack.write(pcmData, pcmOffset, pcmSize);
                                            if (n <= 0) { // 很不幸出了问题
                                                break;
                                            }
                                            pcmSize -= n;
                                            pcmOffset += n;
                                        }
                                        // 播放一帧数据
                                        notifyPlaying(bufferInfo.presentationTimeUs);
                                        audioCodec.releaseOutputBuffer(outputBufferIndex, false);
                                    } else {
                                        if (audioTransformer == null) { // 处理音频工具
                                            audioTransformer = new AudioTransformer(sampleRate, channelCount);
                                        }
                                        // Settings are pushed on every buffer, so a setter call
                                        // changes the sound from the next decoded buffer.
                                        audioTransformer.setPitch(soundPitch);
                                        audioTransformer.setSpeed(playSpeed);
                                        audioTransformer.setVolume(volume);
                                        // The loop below reads whatever the transformer returns,
                                        // in chunks of at most 65536 bytes, until it returns 0 or
                                        // less.
                                        audioTransformer.writeBytesToStream(pcmData, pcmData.length);
                                        int n;
                                        do {
                                            if (tempInputBuffer == null) {
                                                tempInputBuffer = new byte[65536];
                                            }
                                            n = audioTransformer.readBytesFromStream(tempInputBuffer, tempInputBuffer.length);
                                            if (n <= 0) {
                                                break;
                                            }
                                            byte[] bytes = new byte[n]; // 拷贝数据
                                            System.arraycopy(tempInputBuffer, 0, bytes, 0, bytes.length);
                                            MediaCodec.BufferInfo newBufferInfo = new MediaCodec.BufferInfo();
                                            newBufferInfo.offset = 0;
                                            newBufferInfo.size = n;
                                            newBufferInfo.flags = bufferInfo.flags;
                                            // Example: at 176400 bytes per second, a 4410-byte
                                            // chunk moves audioTimeUs by 25000 us. The step counts
                                            // the length of the bytes written to the track, not of
                                            // the source audio that produced them.
                                            newBufferInfo.presentationTimeUs = audioTimeUs;
                                            audioTimeUs += (long) (1.0f * n / bytesPerSecond * 1000000f);
                                            int pcmOffset = 0, pcmSize = n; // 音频缓冲区长度
                                            while (pcmSize > 0) {
                                                int k = audioTrack.write(bytes, pcmOffset, pcmSize);
                                                if (k <= 0) { // 很不幸出了问题
                                                    break;
                                                }
                                                pcmSize -= k;
                                                pcmOffset += k;
                                            }
                                            // 播放一帧数据
                                            notifyPlaying(newBufferInfo.presentationTimeUs);
                                        } while (n > 0);
                                        audioCodec.releaseOutputBuffer(outputBufferIndex, false);
                                    }
                                }
                                outputBufferIndex = audioCodec.dequeueOutputBuffer(bufferInfo, endOfStream ? 100000 : 0); // 获取新的缓存索引，可能得到多个
                            }
                            break;
                    }
                    if (!endOfStream) {
                        // The extractor advances only after its sample was read into an input
                        // buffer; after a timeout the same sample is read again on the next pass.
                        if (inputBufferIndex >= 0) {
                            audioExtractor.advance();
                        }
                    } else { // 采用变调或者变速时才需要排队读写
                        // The transformer's buffered tail is drained once the input side has
                        // reached end of stream.
                        if (audioTransformer != null) {
                            // flushStream pushes out what the transformer still holds; the drain
                            // below writes it and advances audioTimeUs the same way.
                            audioTransformer.flushStream();
                            int n;
                            do {
                                if (tempInputBuffer == null) {
                                    tempInputBuffer = new byte[65536];
                                }
                                n = audioTransformer.readBytesFromStream(tempInputBuffer, tempInputBuffer.length);
                                if (n <= 0) {
                                    break;
                                }
                                byte[] bytes = new byte[n]; // 拷贝数据
                                System.arraycopy(tempInputBuffer, 0, bytes, 0, bytes.length);
                                int pcmOffset = 0, pcmSize = n; // 音频缓冲区长度
                                while (pcmSize > 0) {
                                    int k = audioTrack.write(bytes, pcmOffset, pcmSize);
                                    if (k <= 0) { // 很不幸出了问题
                                        break;
                                    }
                                    pcmSize -= k;
                                    pcmOffset += k;
                                }
                                // 播放一帧数据
                                notifyPlaying(audioTimeUs);
                                audioTimeUs += (long) (1.0f * n / bytesPerSecond * 1000000f);
                            } while (n > 0);
                        }
                        // flush() discards only on a paused or stopped track; this one is playing
                        // (a pause has resumed it by now), so the call drops nothing.
                        audioTrack.flush(); // 清除数据，可能有残留
                    }
                }
            } catch (Exception e) {
                // reportError sets interrupted, which makes the video loop exit too and keeps
                // release from posting onPlayFinished.
                e.printStackTrace();
                reportError(e); // 标志为中断
            } finally {
                // Marks audio idle, waits for video to become idle, then releases everything.
                stopAndRelease(); // 音频停止并释放资源
            }
        }
    }

    /**
     * Written with the time of each non-empty audio output buffer; release replaces it with a new
     * zeroed counter.
     */
    AtomicLong lastPresentationUs = new AtomicLong(0);

    /**
     * Owns video decoding for one play: it feeds the decoder from its own extractor, renders each
     * frame to the surface, sleeps to keep the frame interval and polls the same shared flags as
     * the audio thread.
     */
    public class VideoExtractAndDecodeThread extends Thread {
        public VideoExtractAndDecodeThread() {
            super();
        }

        @Override
        public void run() {
            try {
                videoExtractor = new MediaExtractor();
                videoExtractor.setDataSource(dataSource);
                videoExtractor.selectTrack(videoTrackIndex);
                videoCodec.start();
                startVideo();
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Same closest-sync seek as the audio thread, so both tracks begin near the start
                // position.
                if (startPositionUs > 0) {
                    videoExtractor.seekTo(startPositionUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC); // 指定到起始位置
                }
                // Before the first frame this is -1 plus any pause time, so the first frame is
                // shown without a sleep. After each frame it holds that frame's wall-clock time in
                // milliseconds, and adding a pause length moves that mark forward so paused time
                // is not counted as elapsed: after a 500 ms pause the mark is the frame time plus
                // 500.
                long pauseDuration = -1;
                int outputFrameCount = 0; // 已输出的帧数
                long firstPresentationUs = -1; // 第一帧的时间戳
                for (boolean endOfStream = false; !endOfStream; ) {
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    if (pauseRequested.get()) { // pause request
                        // The pause is measured in wall-clock milliseconds and added to the frame
                        // mark below.
                        long startTime = System.currentTimeMillis();
                        // do pause
                        pauseVideo();
                        synchronized (pauseLock) {
                            try {
                                while (pauseRequested.get()) {
                                    pauseLock.wait();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        resumeVideo();
                        long duration = System.currentTimeMillis() - startTime;
                        pauseDuration += duration;
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // seek request transform
                    if (videoSeekRequested.getAndSet(false) && seekTimeUs >= 0) {
                        // Resets the frame count and first timestamp so the average interval
                        // restarts from the first frame after the seek; the extractor again lands
                        // on the closest sync sample.
                        if (seekTimeUs < videoDurationUs) {
                            videoExtractor.seekTo(seekTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                            videoCodec.flush();
                            outputFrameCount = 0;
                            firstPresentationUs = -1;
                            playingTimeUs = 0;
                        } else {
                            break;
                        }
                    }
                    int inputBufferIndex = videoCodec.dequeueInputBuffer(100000);
                    // On an input timeout the pass restarts from the top, rechecking stop, pause
                    // and seek; no output is drained and the extractor is not advanced.
                    if (inputBufferIndex < 0) { // 获取索引失败
                        continue;
                    }
                    ByteBuffer inputBuffer = videoCodec.getInputBuffer(inputBufferIndex);
                    int bufferSize = videoExtractor.readSampleData(inputBuffer, 0);
                    if (bufferSize < 0) { // end
                        // End of stream is queued with a zero time once readSampleData has
                        // returned a negative size.
                        videoCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        endOfStream = true;
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // pause request check
                    if (pauseRequested.get()) {
                        long startTime = System.currentTimeMillis();
                        pauseVideo();
                        synchronized (pauseLock) {
                            try {
                                while (pauseRequested.get()) {
                                    pauseLock.wait();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        resumeVideo();
                        long duration = System.currentTimeMillis() - startTime;
                        pauseDuration += duration;
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    if (!endOfStream) {
                        long presentationTimeUs = videoExtractor.getSampleTime();
                        videoCodec.queueInputBuffer(inputBufferIndex, 0, bufferSize, presentationTimeUs, videoExtractor.getSampleFlags());
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // pause request check
                    if (pauseRequested.get()) {
                        long startTime = System.currentTimeMillis();
                        // do pause
                        pauseVideo();
                        synchronized (pauseLock) {
                            try {
                                while (pauseRequested.get()) {
                                    pauseLock.wait();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        resumeVideo();
                        long duration = System.currentTimeMillis() - startTime;
                        pauseDuration += duration;
                    }
                    if (stopRequested.get() || interrupted.get()) { // stop request or interrupted
                        break;
                    }
                    // Zero timeout before end of stream; after it, each dequeue waits up to 100 ms
                    // so the last frames are still shown.
                    int outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo, endOfStream ? 100000 : 0);
                    switch (outputBufferIndex) {
                        // Frames go to the configured surface, so these status codes need no
                        // action here.
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: // 输出格式发生改变
                        case MediaCodec.INFO_TRY_AGAIN_LATER: // 获取数据超时，等会再来拿
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: // 输出缓存数组发生改变
                            break;
                        default:
                            // Drains every frame that is ready now, stopping early on stop or
                            // error.
                            while (outputBufferIndex >= 0 && !stopRequested.get() && !interrupted.get()) {
                                if (bufferInfo.size <= 0) {
                                    videoCodec.releaseOutputBuffer(outputBufferIndex, false);
                                    outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo, endOfStream ? 100000 : 0);
                                    continue;
                                }
                                // true renders the frame to the surface at once; the sleep below
                                // then holds back the loop so the next frame is not shown early.
                                videoCodec.releaseOutputBuffer(outputBufferIndex, true);
                                outputFrameCount++;
                                long frameDuration = frameDurationUs; // 配置的帧时长
                                long intervalUs;
                                if (firstPresentationUs < 0) { // 第一帧直接使用配置的帧时长
                                    firstPresentationUs = bufferInfo.presentationTimeUs;
                                    intervalUs = frameDuration;
                                } else { // 后续帧按平均帧间隔计算
                                    // The average counts the first frame too. Example: first frame
                                    // at 0 and the 31st at 1000000 us gives 1000000 / 31 = 32258
                                    // us.
                                    intervalUs = (bufferInfo.presentationTimeUs - firstPresentationUs) / outputFrameCount;
                                    if (frameDuration == intervalUs) { // 和我们配置的帧率一致
                                        intervalUs = frameDuration;
                                    }
                                }
                                if (pauseDuration > 0) { // 距上一帧已经过去的时间
                                    long elapsedUs = (System.currentTimeMillis() - pauseDuration) * 1000;
                                    // At speed 2.0 a 33333 us interval becomes 16666 us, so frames
                                    // are shown twice as fast.
                                    if (playSpeed != 1.0f) { // 按播放速度调整帧间隔
                                        intervalUs = (long) (intervalUs / playSpeed);
                                    }
                                    // Example: with a 33333 us interval and 10000 us elapsed since
                                    // the last frame, the thread sleeps 23 ms; the division
                                    // truncates to whole milliseconds.
                                    if (elapsedUs < intervalUs) { // 未到这一帧显示出来的时间
                                        long sleepMs = (intervalUs - elapsedUs) / 1000;
                                        if (sleepMs > 0) {
                                            // An InterruptedException here reaches the outer catch
                                            // and is reported as an error.
                                            Thread.sleep(sleepMs);
                                        }
                                    }
                                }
                                // The mark is taken after the sleep, so the next interval is
                                // measured from when this frame's wait ended.
                                pauseDuration = System.currentTimeMillis();
                                // 回调提醒
                                outputListenersLock.readLock().lock();
                                try {
                                    // onOutput fires for every rendered frame, on this thread and
                                    // under the read lock.
                                    Iterator iterator = outputStateListeners.iterator();
                                    while (iterator.hasNext()) {
                                        OnVideoOutputStateListener listener = (OnVideoOutputStateListener) iterator.next();
                                        listener.onOutput(dataSource); // 开始推流回调
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    outputListenersLock.readLock().unlock();
                                }
                                if (videoSurface == null && videoOutputListener != null) { // 没有指定绘制渲染器，那么直接读取数据
                                    ByteBuffer videoBuffer = videoCodec.getOutputBuffer(outputBufferIndex);
                                    videoBuffer.position(bufferInfo.offset);
                                    videoBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                    byte[] bytes = new byte[bufferInfo.size];
                                    videoBuffer.get(bytes);
                                    videoBuffer.position(bufferInfo.offset);
                                    videoOutputListener.onFrame(bytes, videoWidth, videoHeight);
                                }
                                // notifyPlaying reads bufferInfo after this dequeue, so it reports
                                // the next buffer's time when one was returned and this frame's
                                // time otherwise.
                                outputBufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo, endOfStream ? 100000 : 0);
                                // 报告正在播放
                                notifyPlaying(bufferInfo.presentationTimeUs);
                            }
                            break;
                    }
                    // Only reached with a valid input buffer, since an input timeout restarted the
                    // pass.
                    if (!endOfStream) { // 读取下一帧
                        videoExtractor.advance();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Sets interrupted so the audio loop also exits, and posts onInterrupt.
                reportError(e);
            } finally {
                // Marks video idle, waits for audio to become idle, then releases when there is no
                // audio thread and tells output-state listeners that output stopped.
                stopVideo();
            }
        }
    }

    /**
     * Called from either worker thread's catch; release clears the flag again and skips
     * onPlayFinished for this play.
     */
    private void reportError(final Exception e) {
        interrupted.getAndSet(true);
        if (playStateListener != null) {
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    if (msg == null || msg.what != 0x1170) {
                        return;
                    }
                    playStateListener.onInterrupt(dataSource, e);
                }
            }.sendEmptyMessage(0x1170);
        }
    }

    /**
     * 释放解码器及相关资源
     */
    private void release() {
        // Both threads end by calling release; only the current playback's audio thread, or its
        // video thread when there is no audio thread, goes on, and the flag makes a second
        // concurrent call return at once.
        Thread current = Thread.currentThread();
        if (current != audioThread && (audioThread != null || current != videoThread)) {
            return;
        }
        if (releasing.getAndSet(true)) { // 已在释放中
            return;
        }
        // Audio resources go first, then video; each field is nulled in finally, so a failing stop
        // or release still leaves it null.
        if (audioExtractor != null) {
            try {
                audioExtractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                audioExtractor = null;
            }
        }
        if (audioCodec != null) {
            try {
                audioCodec.stop();
                audioCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                audioCodec = null;
            }
        }
        if (audioTransformer != null) {
            audioTransformer = null;
        }
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                audioTrack = null;
            }
        }
        if (videoExtractor != null) {
            try {
                videoExtractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                videoExtractor = null;
            }
        }
        if (videoCodec != null) {
            try {
                videoCodec.stop();
                videoCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                videoCodec = null;
            }
        }
        // 重置状态
        startPositionUs = -1;
        seekTimeUs = -1;
        // dataSource, playMode, the surface, the listeners, speed, pitch, volume and the per-track
        // durations are not reset here and carry into the next start.
        pauseRequested.getAndSet(false);
        stopRequested.getAndSet(false);
        lastPresentationUs = new AtomicLong(0);
        audioFormat = null;
        bytesPerSecond = 0;
        audioTimeUs = 0;
        pcmFormat = 0;
        channelCount = 0;
        sampleRate = 0;
        audioEncoding = 0;
        outChannelCount = 0;
        outSampleRate = 0;
        audioTrackIndex = -1;
        audioThread = null;
        audioSeekRequested.getAndSet(false);
        // Each state is set under its own lock with notifyAll, so a thread still waiting in a
        // rendezvous wakes.
        synchronized (audioStateLock) {
            audioState = EPlayState.EIdle;
            audioStateLock.notifyAll();
        }
        videoTrackIndex = -1;
        videoFormat = null;
        videoWidth = 0;
        videoHeight = 0;
        frameRate = 0;
        playFrameRate = 0;
        frameDurationUs = 0;
        videoThread = null;
        videoSeekRequested.getAndSet(false);
        synchronized (videoStateLock) {
            videoState = EPlayState.EIdle;
            videoStateLock.notifyAll();
        }
        playingTimeUs = 0;
        // This wakes prepare and requestStop, which wait for EIdle.
        synchronized (playStateLock) {
            playState = EPlayState.EIdle;
            playStateLock.notifyAll();
        }
        // Cleared before the finish callback, so the next play can release again.
        releasing.getAndSet(false);
        // playState was just set to EIdle, so the outcome rests on interrupted, which this also
        // clears: a normal end or a stop posts onPlayFinished, and an error does not. Example:
        // stop() during play gives onPlayFinished, while a decoder exception gives only
        // onInterrupt.
        if (!interrupted.getAndSet(false) && playState != EPlayState.EPlaying) { // 未被中断则回调播放完成
            playState = EPlayState.EIdle;
            if (playStateListener != null) {
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg == null || msg.what != 0x1170) {
                            return;
                        }
                        playStateListener.onPlayFinished(dataSource); // 完成回调
                    }
                }.sendEmptyMessage(0x1170);
            }
        }
    }

    /**
     * Result of getMediaInfo: duration is the longest audio or video track in microseconds, 0 when
     * none declares one, and a list stays null when the file has no track of that kind.
     */
    public static class MediaInfo {
        public long duration;
        public ArrayList<VideoInfo> videoInfoList;
        public ArrayList<AudioInfo> audioInfoList;
    }

    /**
     * One entry per video track, filled from its MediaFormat; fields the format lacks stay 0.
     */
    public static class VideoInfo {
        public long duration; // 持续时间，微秒为单位
        public int trackIndex; // 轨道号
        public MediaFormat mediaFormat; // 媒体格式
        public int width;
        public int height;
        public int rotateAngle;
        public float frameRate; // 帧率
        public int bitRate; // 视频比特率
        public int iFrameInterval; // 关键帧间距时间 单位s
    }

    /**
     * One entry per audio track, filled from its MediaFormat; fields the format lacks stay 0.
     */
    public static class AudioInfo {
        public long duration; // 持续时间，微秒为单位
        public int trackIndex; // 轨道号
        public MediaFormat mediaFormat; // 媒体格式
        public int pcmFormat;
        public int channelCount; // 通道数
        public int sampleRate; // 采样率
        public int bitRate; // 音频比特率
    }

    /**
     * 获取多媒体文件信息
     *
     * @param path File Path
     * @return media info object
     */
    public static MediaInfo getMediaInfo(String path) {
        // Returns null for a null path, a file with no tracks, a file with neither audio nor video
        // tracks, or an error before the first such track; an error later returns what was filled
        // so far.
        MediaInfo info = null;
        if (path != null) {
            MediaExtractor extractor = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(path);
                int trackCount = extractor.getTrackCount(); // 轨道总数
                // Set up the tracks.
                if (trackCount <= 0) {
                    // The extractor is still released by finally on this early return.
                    return info;
                }
                ArrayList<VideoInfo> videoInfoList = null; // 视频轨道数据
                ArrayList<AudioInfo> audioInfoList = null; // 音频轨道数据
                for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
                    MediaFormat format = extractor.getTrackFormat(trackIndex); // 获取对应文件格式
                    String mime = format.getString(MediaFormat.KEY_MIME); // MIME 值，音频：audio/mp4a-latm 或者 audio/mp2, 视频：video/avc 或者 video/mp4v-es
                    if (mime.startsWith("audio/")) { // audio
                        AudioInfo audioInfo = new AudioInfo();
                        if (audioInfoList == null) {
                            audioInfoList = new ArrayList<>();
                            // MediaInfo is created with the first audio or video track, so the
                            // duration comparisons below always have an object.
                            if (info == null) {
                                info = new MediaInfo();
                            }
                            info.audioInfoList = audioInfoList;
                        }
                        audioInfoList.add(audioInfo);
                        audioInfo.trackIndex = trackIndex;
                        audioInfo.mediaFormat = format;
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            audioInfo.duration = audioInfo.mediaFormat.getLong(MediaFormat.KEY_DURATION);
                            if (info.duration < audioInfo.duration) {
                                info.duration = audioInfo.duration;
                            }
                        }
                        if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                            audioInfo.pcmFormat = format.getInteger(MediaFormat.KEY_PCM_ENCODING);
                        }
                        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                            audioInfo.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        }
                        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                            audioInfo.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            audioInfo.bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                    } else if (mime.startsWith("video/")) { // video
                        VideoInfo videoInfo = new VideoInfo();
                        if (videoInfoList == null) {
                            videoInfoList = new ArrayList<>();
                            if (info == null) {
                                info = new MediaInfo();
                            }
                            info.videoInfoList = videoInfoList;
                        }
                        videoInfoList.add(videoInfo);
                        videoInfo.trackIndex = trackIndex;
                        videoInfo.mediaFormat = format;
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            videoInfo.duration = videoInfo.mediaFormat.getLong(MediaFormat.KEY_DURATION);
                            if (info.duration < videoInfo.duration) {
                                info.duration = videoInfo.duration; // 总视频时长
                            }
                        }
                        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
                            videoInfo.width = format.getInteger(MediaFormat.KEY_WIDTH);
                        }
                        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
                            videoInfo.height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        }
                        if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                            videoInfo.rotateAngle = format.getInteger(MediaFormat.KEY_ROTATION);
                        }
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            videoInfo.frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                            videoInfo.bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
                        }
                        if (format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
                            videoInfo.iFrameInterval = format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (extractor != null) {
                    try {
                        extractor.release();
                        extractor = null;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return info;
    }
}
