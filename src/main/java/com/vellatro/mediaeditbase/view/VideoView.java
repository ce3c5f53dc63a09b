/*
 * A GLSurfaceView that pairs a MediaPlayer with a VideoRender. The renderer draws only on request,
 * and the player gets the renderer's surface as its video output once the renderer reports ready.
 * The view registers itself for the player's output-state events: output starting turns off
 * background clearing, output stopping turns it back on, and each change is followed by a redraw
 * request. Most public methods forward to the player or the renderer, while setDataSource also
 * copies the first video track's rotation and size into the renderer. destroy undoes this setup by
 * stopping playback, releasing the renderer and unregistering the view.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.vellatro.mediaeditbase.RenderFilter;
import com.vellatro.mediaeditbase.mediaplayer.MediaPlayer;
import com.vellatro.mediaeditbase.mediaplayer.VideoRender;

import java.util.ArrayList;

/**
 * 播放器视图
 */
public class VideoView extends GLSurfaceView implements MediaPlayer.OnVideoOutputStateListener {

    /** 播放器 */
    public MediaPlayer mediaPlayer;
    /** 渲染器 */
    public VideoRender renderer;

    public VideoView(Context context) {
        super(context);
        mediaPlayer = new MediaPlayer();
        initRenderer();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaPlayer = new MediaPlayer();
        initRenderer();
    }

    /**
     * Called from both constructors. GLSurfaceView needs the client version and config chooser set
     * before setRenderer, and the render mode set after it, so these steps must stay in this
     * order.
     */
    public final void initRenderer() {
        setEGLContextClientVersion(2);
        // 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no stencil,
        // matching the RGBA_8888 surface format set next.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        renderer = new VideoRender(null);
        setRenderer(renderer);
        // 只在调用requestRender时渲染
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The player's output surface is assigned from the renderer's ready callback rather than
        // directly in this method.
        renderer.setOnRenderReadyListener(new VideoRender.OnRenderReadyListener() {
            @Override
            public void onRenderReady() {
                mediaPlayer.setVideoOutputSurface(renderer.getSurface());
            }
        });
        mediaPlayer.addVideoOutputStateListener(this);
    }

    @Override
    public void onOutput(String pipelineId) {
        // Output is flowing, so the renderer stops clearing with the background colour. In
        // dirty-only mode nothing is redrawn until requestRender is called.
        renderer.setIsClearWithBackgroundColor(false);
        requestRender();
    }

    @Override
    public void onOutputStop(String pipelineId) {
        // Output has stopped, so clearing with the background colour is restored, and one redraw
        // is requested so the view is repainted with it.
        renderer.setIsClearWithBackgroundColor(true);
        requestRender();
    }

    public void addVideoOutputStateListener(MediaPlayer.OnVideoOutputStateListener videoOutputStateListener) {
        mediaPlayer.addVideoOutputStateListener(videoOutputStateListener);
    }

    public void removeVideoOutputStateListener(MediaPlayer.OnVideoOutputStateListener videoOutputStateListener) {
        mediaPlayer.removeVideoOutputStateListener(videoOutputStateListener);
    }

    /**
     * 设置数据源，并按第一路视频的信息设置渲染器的旋转角度和输入尺寸；
     *
     * @param path 源地址
     */
    public void setDataSource(String path) {
        mediaPlayer.setDataSource(path);
        // Media info is read separately from the path. If it is null or has no video track, the
        // renderer keeps its previous rotation and input size.
        MediaPlayer.MediaInfo mediaInfo = MediaPlayer.getMediaInfo(path);
        if (mediaInfo != null) {
            ArrayList<MediaPlayer.VideoInfo> videoInfoList = mediaInfo.videoInfoList;
            if (videoInfoList != null && videoInfoList.size() > 0) {
                MediaPlayer.VideoInfo videoInfo = mediaInfo.videoInfoList.get(0);
                // The track's angle is negated; for example, a track tagged 90 gives the renderer
                // -90.
                renderer.setRotateAngle(-videoInfo.rotateAngle);
                renderer.setInputSize(videoInfo.width, videoInfo.height);
            }
        }
    }

    /**
     * 设置视频输出回调；
     *
     * @param videoOutputListener 输出回调
     */
    public void setVideoOutputListener(MediaPlayer.OnVideoOutputListener videoOutputListener) {
        mediaPlayer.setVideoOutputListener(videoOutputListener);
    }

    /**
     * 设置播放器状态监听；
     *
     * @param playStateListener 播放状态监听
     */
    public void setPlayStateListener(MediaPlayer.OnPlayStateListener playStateListener) {
        mediaPlayer.setPlayStateListener(playStateListener);
    }

    public void setVideoFilter(RenderFilter videoFilter) {
        renderer.setFilter(videoFilter);
    }

    /**
     * 设置播放模式；
     *
     * @param playMode 播放模式
     */
    public void setPlayMode(MediaPlayer.EPlayMode playMode) {
        mediaPlayer.setPlayMode(playMode);
    }

    /**
     * @param volume 音量
     * @return false表示设置不成功
     */
    public boolean setVolume(float volume) {
        return mediaPlayer.setVolume(volume);
    }

    /**
     * @param speed 倍速
     */
    public boolean setPlaySpeed(float speed) {
        return mediaPlayer.setPlaySpeed(speed);
    }

    /**
     * 设置背景颜色
     *
     * @param r 红
     * @param g 绿
     * @param b 蓝
     */
    public void setBackgroundColor(float r, float g, float b) {
        renderer.setBackgroundColor(r, g, b);
    }

    /**
     * @param isDrawBackgroundColor 是否绘制背景颜色
     */
    public void setIsDrawBackgroundColor(boolean isDrawBackgroundColor) {
        renderer.setIsDrawBackgroundColor(isDrawBackgroundColor);
    }

    /**
     * @param isClearWithBackgroundColor 是否用背景颜色清屏，该功能与setBackgroundColor联用；
     */
    public void setIsClearWithBackgroundColor(boolean isClearWithBackgroundColor) {
        renderer.setIsClearWithBackgroundColor(isClearWithBackgroundColor);
    }

    public void resume() {
        mediaPlayer.resume();
        if (renderer != null) {
            requestRender();
        }
    }

    public boolean start() {
        if (renderer != null) {
            // In dirty-only mode, a redraw is requested before playback starts so the view is
            // refreshed at once.
            requestRender();
        }
        return mediaPlayer.start();
    }

    public boolean startAt(long us) {
        if (renderer != null) {
            requestRender();
        }
        return mediaPlayer.startAt(us);
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean canPause() {
        return mediaPlayer.canPause();
    }

    public boolean canResume() {
        return mediaPlayer.canResume();
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        mediaPlayer.stop();
    }

    /**
     * 停止播放并释放渲染器
     */
    public void destroy() {
        // Playback stops before the renderer is released. This view is then unregistered, so later
        // output-state callbacks no longer reach the released renderer.
        mediaPlayer.stop();
        renderer.release();
        mediaPlayer.removeVideoOutputStateListener(this);
    }

    public MediaPlayer.EPlayState getPlayState() {
        return mediaPlayer.getPlayState();
    }

    public boolean setSoundPitch(float pitch) {
        return this.mediaPlayer.setSoundPitch(pitch);
    }

    /**
     * @param timestamp 时间戳
     * @return 是否成功
     */
    public boolean seekTo(long timestamp) {
        return mediaPlayer.seekTo(timestamp);
    }
}
