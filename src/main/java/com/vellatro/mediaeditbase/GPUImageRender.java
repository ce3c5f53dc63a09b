/*
 * Setter calls only write fields, so they may come before or after the GL surface exists. The
 * GLSurfaceView thread calls onSurfaceChanged to match the viewport to the surface and onDrawFrame
 * to clear it in the stored colour, which is the only drawing this renderer does; the picture,
 * preview frame and other settings are held for callers to read through the public fields.
 */
package com.vellatro.mediaeditbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the OpenGL picture renderer behind GPUImageView (a renderer, not rebuilt here): it
 * keeps the picture and settings the view hands in and clears the GL surface with the background
 * colour; the picture, filter, flip, rotation and scaling are not drawn.
 */
public class GPUImageRender implements GLSurfaceView.Renderer {

    public enum ERotateType {
        ERotate0,
        ERotate90,
        ERotate180,
        ERotate270
    }

    public enum EScaleType {
        EFitCenter,
        EFillCrop
    }

    private float red;
    private float green;
    private float blue;
    public Bitmap sourceBitmap;
    public RenderFilter filter;
    public ERotateType rotation = ERotateType.ERotate0;
    public EScaleType scaleType = EScaleType.EFitCenter;
    public boolean flipHorizontal;
    public boolean flipVertical;
    public byte[] previewFrame;
    public int previewWidth;
    public int previewHeight;

    public GPUImageRender(Context context) {
    }

    /**
     * Components are GL colour floats in the 0 to 1 range; onDrawFrame always clears with alpha 1.
     */
    public void setBackgroundColor(float r, float g, float b) {
        red = r;
        green = g;
        blue = b;
    }

    public void setFilter(RenderFilter filter) {
        this.filter = filter;
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        flipHorizontal = horizontal;
        flipVertical = vertical;
    }

    public void setRotation(ERotateType rotation) {
        this.rotation = rotation;
    }

    public void setScale(EScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Stores the array reference itself, so later writes by the caller into data are seen through
     * previewFrame.
     */
    public void updatePreviewFrame(byte[] data, int width, int height) {
        previewFrame = data;
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Drops the bitmap and frame references so they can be collected; the filter, colour and
     * transform settings stay as they were.
     */
    public void release() {
        sourceBitmap = null;
        previewFrame = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Maps GL drawing onto the whole surface each time its size changes.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(red, green, blue, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
