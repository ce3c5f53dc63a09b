/*
 * Creates, on the GL thread, the SurfaceTexture and Surface that the player decodes into, then
 * notifies the ready listener. getSurface returns null until onSurfaceCreated has run, and again
 * after release. Each frame first takes in the newest decoded image and then clears the viewport
 * with the stored colour, so whatever setBackgroundColor set last is what the next draw shows.
 */
package com.vellatro.mediaeditbase.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.vellatro.mediaeditbase.RenderFilter;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the OpenGL video renderer behind VideoView (a renderer, not rebuilt here): once the
 * GL surface exists it makes the Surface the player decodes into and reports it ready; each draw
 * only clears with the background colour, and the decoded frames are not drawn.
 */
public class VideoRender implements GLSurfaceView.Renderer {

    /**
     * Called on the GL thread from onSurfaceCreated, after getSurface has become non-null, so this
     * is the point where the surface can be handed to a player.
     */
    public interface OnRenderReadyListener {
        void onRenderReady();
    }

    private OnRenderReadyListener readyListener;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Colour components passed straight to glClearColor with alpha 1. GL clamps them to 0..1, and
     * all three start at 0, which clears to black.
     */
    private float red;
    private float green;
    private float blue;
    public boolean drawBackgroundColor;
    public boolean clearWithBackgroundColor = true;
    public int rotateAngle;
    public int inputWidth;
    public int inputHeight;
    public RenderFilter filter;

    public VideoRender(Context context) {
    }

    public void setOnRenderReadyListener(OnRenderReadyListener listener) {
        readyListener = listener;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setIsClearWithBackgroundColor(boolean clear) {
        clearWithBackgroundColor = clear;
    }

    public void setIsDrawBackgroundColor(boolean draw) {
        drawBackgroundColor = draw;
    }

    public void setBackgroundColor(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }

    public void setRotateAngle(int angle) {
        rotateAngle = angle;
    }

    public void setInputSize(int width, int height) {
        inputWidth = width;
        inputHeight = height;
    }

    public void setFilter(RenderFilter filter) {
        this.filter = filter;
    }

    /**
     * Both objects are released together behind one check on surface, because onSurfaceCreated
     * always sets them as a pair. A second call does nothing.
     */
    public void release() {
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceTexture = new SurfaceTexture(0);
        surface = new Surface(surfaceTexture);
        if (readyListener != null) {
            readyListener.onRenderReady();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the view's pixel size, so clears cover the whole surface after a
        // resize.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture != null) {
            // Takes in the latest frame queued to the surface. This must happen on the GL thread
            // that owns the texture, which onDrawFrame runs on.
            surfaceTexture.updateTexImage();
        }
        GLES20.glClearColor(red, green, blue, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
