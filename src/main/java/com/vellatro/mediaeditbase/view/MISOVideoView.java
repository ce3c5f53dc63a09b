/*
 * Plays media tracks onto an OpenGL ES 2.0 surface: a MISOVideoRender draws on demand, and a
 * MISOMediaPlayer built on that render plays the tracks. The render's ready callback sets
 * renderReady and notifies readyListener, and every add*Track method returns 0 until then, so
 * tracks can only be added once the render is ready. An output-state listener switches background
 * clearing off while frames are output and, if isClearScreenAfterPlayEnd is set, back on when
 * output stops, requesting a redraw each time. Most other methods pass straight to the player or
 * the render.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.vellatro.mediaeditbase.RenderFilter;
import com.vellatro.mediaeditbase.mediaplayer.MISOMediaPlayer;
import com.vellatro.mediaeditbase.mediaplayer.MISOVideoRender;

public class MISOVideoView extends GLSurfaceView {

    public interface OnVideoViewReadyListener {
        void onReady();
    }

    public MISOVideoRender videoRender = new MISOVideoRender();
    public MISOMediaPlayer mediaPlayer;

    /**
     * Read by onOutputStop when output stops: true turns the render's clear-with-background flag
     * on, while false leaves it off as onOutput set it.
     */
    public boolean isClearScreenAfterPlayEnd = true;
    /**
     * Set once by the render's ready callback and not reset anywhere in this class.
     */
    public boolean renderReady;

    public OnVideoViewReadyListener readyListener;

    /**
     * EGL setup comes before setRenderer as GLSurfaceView requires, and the render listener is
     * attached before the player is created on that render. Because the surface draws only on
     * request, both output callbacks call requestRender; without it the new frame or the cleared
     * screen would not appear.
     */
    public final void initVideoView() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        videoRender = new MISOVideoRender();
        setRenderer(videoRender);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // readyListener is read when the callback runs, so any listener set before the render
        // becomes ready is called.
        videoRender.setOnRenderReadyListener(new MISOVideoRender.OnRenderReadyListener() {
            @Override
            public void onRenderReady() {
                renderReady = true;
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        });
        mediaPlayer = new MISOMediaPlayer(videoRender);
        mediaPlayer.addVideoOutputStateListener(new MISOMediaPlayer.OnVideoOutputStateListener() {
            @Override
            public void onOutput() {
                videoRender.setIsClearScreenWithBackgroundColor(false);
                requestRender();
            }

            @Override
            public void onOutputStop() {
                if (isClearScreenAfterPlayEnd) {
                    videoRender.setIsClearScreenWithBackgroundColor(true);
                }
                requestRender();
            }
        });
    }

    public MISOVideoView(Context context) {
        super(context);
        initVideoView();
    }

    public MISOVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    /**
     * Returns 0 without calling the player until renderReady is set. The same guard is in every
     * add*Track method, so tracks should be added after OnVideoViewReadyListener.onReady.
     */
    public int addAudioInputTrack(int degradeInSpeedDurationMs, int degradeInSpeedCutDb, int degradeOutSpeedDurationMs, int degradeOutSpeedCutDb, MISOMediaPlayer.OnAudioInputTrackListener listener) {
        if (!renderReady) {
            return 0;
        }
        return mediaPlayer.addAudioInputTrack(degradeInSpeedDurationMs, degradeInSpeedCutDb, degradeOutSpeedDurationMs, degradeOutSpeedCutDb, listener);
    }

    public int addCanvasInputTrack(int width, int height, MISOMediaPlayer.OnCanvasInputTrackListener listener) {
        if (!renderReady) {
            return 0;
        }
        return mediaPlayer.addCanvasInputTrack(width, height, listener);
    }

    public int addColorsInputTrack(int sourceId, int frameCount, int frameIndex, int width, int height, int color, int startPosition, int endPosition, boolean isRender, MISOMediaPlayer.OnColorsInputTrackListener listener) {
        if (!renderReady) {
            return 0;
        }
        return mediaPlayer.addColorsInputTrack(sourceId, frameCount, frameIndex, width, height, color, startPosition, endPosition, isRender, listener);
    }

    public int addMediaFileTrack(String filePath, MISOMediaPlayer.EPlayMode mode) {
        if (!renderReady) {
            return 0;
        }
        return mediaPlayer.addMediaFileTrack(filePath, mode);
    }

    public int addShareSourceVideoTrack(int sourceId) {
        if (!renderReady) {
            return 0;
        }
        return mediaPlayer.addShareSourceVideoTrack(sourceId);
    }

    public int addSurfaceInputTrack(int sourceId, int frameCount, int frameIndex, int width, int height, int direction, boolean directRender, MISOMediaPlayer.OnSurfaceInputTrackListener listener) {
        if (!renderReady) {
            return 0;
        }
        return mediaPlayer.addSurfaceInputTrack(sourceId, frameCount, frameIndex, width, height, direction, directRender, listener);
    }

    public void addVideoOutputStateListener(MISOMediaPlayer.OnVideoOutputStateListener listener) {
        mediaPlayer.addVideoOutputStateListener(listener);
    }

    public boolean canPause() {
        return mediaPlayer.canPause();
    }

    public boolean canResume() {
        return mediaPlayer.canResume();
    }

    /**
     * The target index comes first, then the current one.
     */
    public boolean changeVideoTrackOrder(int toOrderIndex, int fromOrderIndex) {
        return mediaPlayer.changeVideoTrackOrder(toOrderIndex, fromOrderIndex);
    }

    private boolean getIsDrawBackgroundColorInternal() {
        return videoRender.getIsDrawBackgroundColor();
    }

    public boolean getIsDrawBackgroundColor() {
        return getIsDrawBackgroundColorInternal();
    }

    private MISOMediaPlayer.EPlayState getPlayStateInternal() {
        return mediaPlayer.getPlayState();
    }

    public MISOMediaPlayer.EPlayState getPlayState() {
        return getPlayStateInternal();
    }

    private MISOMediaPlayer.OnPlayStateListener getPlayStateListenerInternal() {
        return mediaPlayer.getPlayStateListener();
    }

    public MISOMediaPlayer.OnPlayStateListener getPlayStateListener() {
        return getPlayStateListenerInternal();
    }

    /**
     * getVideoTrackOffset, getVideoTrackSurface and getVideoTrackSurfaceTexture take the index
     * returned here, while the set* methods take the trackId itself.
     */
    public int getTrackIndex(int trackId) {
        return mediaPlayer.getTrackIndex(trackId);
    }

    public RectF getVideoTrackOffset(int trackIndex) {
        return mediaPlayer.getVideoTrackOffset(trackIndex);
    }

    public Surface getVideoTrackSurface(int trackIndex) {
        return mediaPlayer.getVideoTrackSurface(trackIndex);
    }

    public SurfaceTexture getVideoTrackSurfaceTexture(int trackIndex) {
        return mediaPlayer.getVideoTrackSurfaceTexture(trackIndex);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * The player is paused before the GL thread; resume works in reverse order and restarts the GL
     * thread first.
     */
    public void pause() {
        mediaPlayer.pause();
        super.onPause();
    }

    public boolean play() {
        return mediaPlayer.start();
    }

    public boolean play(int startTimeMillSecond) {
        return mediaPlayer.start(startTimeMillSecond);
    }

    /**
     * Playback is stopped before the player is released, and the render the player was built on is
     * released last.
     */
    public void release() {
        mediaPlayer.stop();
        mediaPlayer.release();
        videoRender.release();
    }

    public boolean removeTrack(int trackId) {
        return mediaPlayer.removeTrack(trackId);
    }

    public void removeVideoOutputStateListener(MISOMediaPlayer.OnVideoOutputStateListener listener) {
        mediaPlayer.removeVideoOutputStateListener(listener);
    }

    public void resume() {
        super.onResume();
        mediaPlayer.resume();
    }

    public boolean setAudioTrackPitch(int trackId, float pitch) {
        return mediaPlayer.setAudioTrackPitch(trackId, pitch);
    }

    public boolean setAudioTrackVolume(int trackId, float volume) {
        return mediaPlayer.setAudioTrackVolume(trackId, volume);
    }

    /**
     * No redraw is requested here; the color is used at the next frame the surface draws.
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        videoRender.setBackgroundColor(red, green, blue, alpha);
    }

    private void setIsClearScreenAfterPlayEndInternal(boolean isClear) {
        isClearScreenAfterPlayEnd = isClear;
    }

    /**
     * Takes effect at the next onOutputStop and does not change the current clear flag.
     */
    public void setIsClearScreenAfterPlayEnd(boolean isClear) {
        setIsClearScreenAfterPlayEndInternal(isClear);
    }

    private void setIsClearScreenWithBackgroundColorInternal(boolean isClear) {
        videoRender.setIsClearScreenWithBackgroundColor(isClear);
    }

    /**
     * The output listener overwrites this flag: onOutput sets it to false, and onOutputStop sets
     * it to true when isClearScreenAfterPlayEnd is set.
     */
    public void setIsClearScreenWithBackgroundColor(boolean isClear) {
        setIsClearScreenWithBackgroundColorInternal(isClear);
    }

    private void setIsDrawBackgroundColorInternal(boolean isDraw) {
        videoRender.setIsDrawBackgroundColor(isDraw);
    }

    public void setIsDrawBackgroundColor(boolean isDraw) {
        setIsDrawBackgroundColorInternal(isDraw);
    }

    public boolean setMediaFileTrackSourceDuration(int trackId, long startTime, long endTime) {
        return mediaPlayer.setMediaFileTrackSourceDuration(trackId, startTime, endTime);
    }


    private void setOnVideoViewReadyListenerInternal(OnVideoViewReadyListener listener) {
        readyListener = listener;
    }


    /**
     * The listener is only called from the render's ready callback, so one set after the render
     * became ready is not called for that event; renderReady shows whether it has already
     * happened.
     */
    public void setOnVideoViewReadyListener(OnVideoViewReadyListener listener) {
        setOnVideoViewReadyListenerInternal(listener);
    }

    private void setPlayStateListenerInternal(MISOMediaPlayer.OnPlayStateListener stateListener) {
        mediaPlayer.setPlayStateListener(stateListener);
    }

    public void setPlayStateListener(MISOMediaPlayer.OnPlayStateListener stateListener) {
        setPlayStateListenerInternal(stateListener);
    }

    public boolean setTrackSpeed(int trackId, float speed) {
        return mediaPlayer.setTrackSpeed(trackId, speed);
    }

    public boolean setTrackTargetDuration(int trackId, long startTime, long endTime) {
        return mediaPlayer.setTrackTargetDuration(trackId, startTime, endTime);
    }

    public boolean setVideoTrackClip(int trackId, float left, float top, float right, float bottom) {
        return mediaPlayer.setVideoTrackClip(trackId, left, top, right, bottom);
    }

    public void setVideoTrackDirectInput(int trackId, boolean isDirectInput) {
        mediaPlayer.setVideoTrackDirectInput(trackId, isDirectInput);
    }

    public boolean setVideoTrackFilter(int trackId, RenderFilter filter, RenderFilter secondFilter) {
        return mediaPlayer.setVideoTrackFilter(trackId, filter);
    }

    public boolean setVideoTrackOffset(int trackId, float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        return mediaPlayer.setVideoTrackOffset(trackId, offsetLeft, offsetTop, offsetRight, offsetBottom);
    }

    public boolean setVideoTrackScaleType(int trackId, MISOMediaPlayer.EVideoScaleType scaleType) {
        return mediaPlayer.setVideoTrackScaleType(trackId, scaleType);
    }

    public void stop() {
        mediaPlayer.stop();
    }

}
