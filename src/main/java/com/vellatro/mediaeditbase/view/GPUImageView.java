/*
 * Displays images through a GPUImageRender on an OpenGL ES 2.0 surface that draws only when a
 * render is requested. Each setter forwards to the renderer: the ones for filter, flip, rotation
 * and source bitmap also call requestRender, while setBackgroundColor, setScaleType and
 * updatePreviewFrame leave the redraw to a later request. destroy releases the renderer.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.vellatro.mediaeditbase.GPUImageRender;
import com.vellatro.mediaeditbase.RenderFilter;

public class GPUImageView extends GLSurfaceView {

    public GPUImageRender renderer;

    /**
     * The context version and EGL config must be set before setRenderer, which starts the render
     * thread. The config asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil,
     * matching the RGBA_8888 surface format.
     */
    public final void initGLSurface() {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        renderer = new GPUImageRender(null);
        setRenderer(renderer);
        // Set after setRenderer, since it goes to the render thread created there; from then on a
        // frame is drawn only on requestRender, hence the initial request below.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public GPUImageView(Context context) {
        super(context);
        initGLSurface();
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGLSurface();
    }

    public void destroy() {
        if (renderer != null) {
            renderer.release();
        }
    }

    public void setBackgroundColor(float r, float g, float b) {
        if (renderer == null) {

            return;
        }
        renderer.setBackgroundColor(r, g, b);
    }

    public void setFilter(RenderFilter filters) {
        if (renderer == null) {

            return;
        }
        renderer.setFilter(filters);
        requestRender();
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        if (renderer == null) {

            return;
        }
        renderer.setFlip(horizontal, vertical);
        requestRender();
    }

    public void setRotation(GPUImageRender.ERotateType rotation) {
        if (renderer == null) {

            return;
        }
        renderer.setRotation(rotation);
        requestRender();
    }

    public void setScaleType(GPUImageRender.EScaleType scaleType) {
        if (renderer == null) {

            return;
        }
        renderer.setScale(scaleType);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        if (renderer == null) {

            return;
        }
        renderer.setSourceBitmap(bitmap);
        requestRender();
    }

    public void updatePreviewFrame(byte[] data, int width, int height) {
        if (renderer == null) {

            return;
        }
        renderer.updatePreviewFrame(data, width, height);
    }

}
