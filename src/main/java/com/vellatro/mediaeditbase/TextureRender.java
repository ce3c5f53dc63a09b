package com.vellatro.mediaeditbase;

import android.graphics.Canvas;

import java.nio.IntBuffer;

/**
 * Layer types shared by the renderers: how a layer scales into its box, and the callbacks that
 * hand a layer its content.
 */
public class TextureRender {

    public enum EScaleType {
        EFitCenter,
        EFillCrop
    }

    /** Draws the content of a canvas layer for the frame at the given time. */
    public interface OnCanvasDrawListener {
        /**
         * Both callbacks here take times in microseconds, unlike the millisecond track times kept
         * by MISOMediaPlayer.
         */
        boolean onDraw(Canvas canvas, long presentationTimeUs);
    }

    /** Hands the ARGB colours of a colours layer for the frame at the given offset. */
    public interface OnColorsFetchListener {
        IntBuffer onFetchColors(long offsetUs);
    }
}
