/*
 * Composes input layers into one output bitmap, one frame per drawFrame call. Layers live in an
 * insertion-ordered map keyed by ids counted from 1 and guarded by a lock on that map; drawFrame
 * repaints canvas layers through their draw listener, fills colours layers from an IntBuffer and
 * scales each layer bitmap into its box in the order the layers were added. Surface layers only
 * own a SurfaceTexture and Surface for producers. getImage copies the last composed frame out, so
 * it reflects the latest drawFrame.
 */
package com.vellatro.mediaeditbase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;

/**
 * Stand-in for the OpenGL multi-layer render surface (a renderer, not rebuilt here). It keeps the
 * layers and composes canvas and colours layers into an output bitmap on the CPU; surface layers
 * get a Surface that decoders may render into, but their frames are not drawn.
 */
public class MISOSurface {

    public interface OnFrameConsumeListener {
        void onFrameConsumed(int layerId);
    }

    /**
     * Which of canvasBitmap, canvas, surface and the listeners are set decides how drawFrame
     * treats the layer.
     */
    private static class Layer {
        int width;
        int height;
        float posX;
        float posY;
        /**
         * drawFrame uses these as the box width and height in output pixels when positive,
         * otherwise the full output width or height; posX and posY are the box's top-left corner.
         */
        float scaleX;
        float scaleY;
        int zOrder;
        int drawState;
        /**
         * One-shot flag: drawFrame clears it after handling the layer.
         */
        boolean reusePreFrame;
        int colorsWidth;
        int colorsHeight;
        Bitmap canvasBitmap;
        Canvas canvas;
        SurfaceTexture surfaceTexture;
        Surface surface;
        TextureRender.OnCanvasDrawListener canvasDrawListener;
        TextureRender.OnColorsFetchListener colorsFetchListener;
        OnFrameConsumeListener consumeListener;
    }

    private final int outputWidth;
    private final int outputHeight;
    /**
     * Insertion order is the drawing order, so layers added later cover earlier ones.
     */
    private final LinkedHashMap<Integer, Layer> layers = new LinkedHashMap<>();
    private final Bitmap outputBitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int nextLayerId = 1;
    private boolean drawBackground;
    private int backgroundColor = Color.BLACK;
    private Surface outputSurface;
    private long presentationTimeNs;

    public MISOSurface(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        // Clamped to at least 1 by 1 because Bitmap.createBitmap rejects zero sizes; the layer
        // bitmaps below use the same guard.
        outputBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    public void initRender() {
    }

    public void createFrameRetrieveSurface() {
    }

    public void bindOutputSurface(Surface surface) {
        outputSurface = surface;
    }

    public void lockOutputSurface() {
    }

    public void unlockOutputSurface() {
    }

    public void setPresentationTime(long timeNs) {
        presentationTimeNs = timeNs;
    }

    public void setBackgroundColor(float r, float g, float b, float a) {
        // Scales 0-to-1 floats to 0-to-255 with truncation, so 0.5 gives 127; the colour only
        // shows after setDrawBackgroundColor(true).
        backgroundColor = Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
    }

    public void setDrawBackgroundColor(boolean draw) {
        drawBackground = draw;
    }

    private int addLayer(Layer layer, float posX, float posY, float scaleX, float scaleY, int zOrder) {
        layer.posX = posX;
        layer.posY = posY;
        layer.scaleX = scaleX;
        layer.scaleY = scaleY;
        layer.zOrder = zOrder;
        // Ids come from a counter under the same lock, so concurrent adds get distinct ids and a
        // removed id is never handed out again.
        synchronized (layers) {
            int id = nextLayerId++;
            layers.put(id, layer);
            return id;
        }
    }

    public int addSurfaceInputLayer(int width, int height, float posX, float posY, float scaleX, float scaleY,
                                    RenderFilter filter, int zOrder, OnFrameConsumeListener listener) {
        return addSurfaceInputLayer(width, height, posX, posY, scaleX, scaleY, filter, zOrder, true, listener);
    }

    public int addSurfaceInputLayer(int width, int height, float posX, float posY, float scaleX, float scaleY,
                                    RenderFilter filter, int zOrder, boolean running, OnFrameConsumeListener listener) {
        Layer layer = new Layer();
        layer.width = width;
        layer.height = height;
        // The SurfaceTexture is sized to the layer so a producer such as a decoder writes frames
        // of that size into the Surface; with no bitmap, drawFrame composes nothing from this
        // layer and never calls its consume listener.
        layer.surfaceTexture = new SurfaceTexture(0);
        layer.surfaceTexture.setDefaultBufferSize(Math.max(1, width), Math.max(1, height));
        layer.surface = new Surface(layer.surfaceTexture);
        layer.consumeListener = listener;
        return addLayer(layer, posX, posY, scaleX, scaleY, zOrder);
    }

    public int addCanvasInputLayer(int width, int height, float posX, float posY, float scaleX, float scaleY,
                                   RenderFilter filter, int zOrder, TextureRender.OnCanvasDrawListener drawListener,
                                   OnFrameConsumeListener listener) {
        Layer layer = new Layer();
        layer.width = width;
        layer.height = height;
        layer.canvasBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        // The canvas draws straight into canvasBitmap, so what the draw listener, or a caller
        // using getCanvasLayerCanvas, paints is what drawFrame scales onto the output.
        layer.canvas = new Canvas(layer.canvasBitmap);
        layer.canvasDrawListener = drawListener;
        layer.consumeListener = listener;
        return addLayer(layer, posX, posY, scaleX, scaleY, zOrder);
    }

    public int addSurfaceChildCanvasInputLayer(int parentLayerId, int width, int height, float posX, float posY,
                                               float scaleX, float scaleY, RenderFilter filter, int zOrder,
                                               TextureRender.OnCanvasDrawListener drawListener,
                                               OnFrameConsumeListener listener) {
        // Built as an ordinary canvas layer, so it is composed like any other.
        return addCanvasInputLayer(width, height, posX, posY, scaleX, scaleY, filter, zOrder, drawListener, listener);
    }

    public int addColorsInputLayer(int width, int height, int colorsWidth, int colorsHeight, float posX, float posY,
                                   float scaleX, float scaleY, RenderFilter filter, int zOrder, boolean bgra,
                                   TextureRender.OnColorsFetchListener fetchListener, OnFrameConsumeListener listener) {
        Layer layer = new Layer();
        layer.width = width;
        layer.height = height;
        layer.colorsWidth = colorsWidth;
        layer.colorsHeight = colorsHeight;
        // The bitmap holds the colours grid, colorsWidth by colorsHeight, not the layer size;
        // drawFrame scales it into the box. With no canvas set, drawFrame takes the colours branch
        // for this layer.
        layer.canvasBitmap = Bitmap.createBitmap(Math.max(1, colorsWidth), Math.max(1, colorsHeight), Bitmap.Config.ARGB_8888);
        layer.colorsFetchListener = fetchListener;
        layer.consumeListener = listener;
        return addLayer(layer, posX, posY, scaleX, scaleY, zOrder);
    }

    public int addShareSourceLayer(int sourceLayerId, float posX, float posY, float scaleX, float scaleY, RenderFilter filter) {
        Layer source;
        synchronized (layers) {
            source = layers.get(sourceLayerId);
        }
        Layer layer = new Layer();
        if (source != null) {
            layer.width = source.width;
            layer.height = source.height;
            // Shares the source's bitmap object, so this layer repeats whatever the source last
            // drew, at its own position and box. An unknown source id leaves the layer without a
            // bitmap, so it draws nothing.
            layer.canvasBitmap = source.canvasBitmap;
        }
        return addLayer(layer, posX, posY, scaleX, scaleY, 0);
    }

    public Surface getInputLayerSurface(int layerId) {
        synchronized (layers) {
            Layer layer = layers.get(layerId);
            // Null for an unknown id and for layers that are not surface layers.
            return layer == null ? null : layer.surface;
        }
    }

    public Canvas getCanvasLayerCanvas(int layerId) {
        synchronized (layers) {
            Layer layer = layers.get(layerId);
            return layer == null ? null : layer.canvas;
        }
    }

    public void setLayerClip(int layerId, float rotation, float cropX, float cropY, float opacity) {
    }

    public void setLayerScaleType(int layerId, TextureRender.EScaleType scaleType) {
    }

    public void setLayerDrawState(int layerId, int state) {
        synchronized (layers) {
            Layer layer = layers.get(layerId);
            if (layer != null) {
                // Unknown ids are ignored, here and in the reuse setter below.
                layer.drawState = state;
            }
        }
    }

    public void setLayerCurrentDrawReusePreFrame(int layerId, boolean reuse) {
        synchronized (layers) {
            Layer layer = layers.get(layerId);
            if (layer != null) {
                // Set on a canvas layer, the next drawFrame skips its draw listener and composes
                // the bitmap as last painted; drawFrame then clears the flag, so it covers one
                // frame.
                layer.reusePreFrame = reuse;
            }
        }
    }

    public void removeLayer(int layerId) {
        Layer layer;
        synchronized (layers) {
            layer = layers.remove(layerId);
        }
        // Released outside the lock; surfaceTexture is set together with surface in every layer
        // that has one, so checking surface is enough.
        if (layer != null && layer.surface != null) {
            layer.surface.release();
            layer.surfaceTexture.release();
        }
    }

    /** Composes every layer for the given time into the output bitmap. */
    public void drawFrame(long timeUs) {
        Canvas out = new Canvas(outputBitmap);
        // SRC mode replaces every pixel, alpha included, so the previous frame is wiped rather
        // than blended under the new one.
        out.drawColor(drawBackground ? backgroundColor : Color.TRANSPARENT, android.graphics.PorterDuff.Mode.SRC);
        Layer[] all;
        synchronized (layers) {
            // Snapshot under the lock so listeners run, and other threads can add or remove
            // layers, without the lock held while drawing.
            all = layers.values().toArray(new Layer[0]);
        }
        for (Layer layer : all) {
            // A canvas layer with reuse set falls into the colours branch, which does nothing for
            // it since it has no fetch listener.
            if (layer.canvasDrawListener != null && layer.canvas != null && !layer.reusePreFrame) {
                layer.canvasDrawListener.onDraw(layer.canvas, timeUs);
            } else if (layer.colorsFetchListener != null) {
                IntBuffer colors = layer.colorsFetchListener.onFetchColors(timeUs);
                // The buffer must hold a full grid, for example 8 ints for a 4 by 2 grid; a
                // shorter or null buffer leaves the bitmap with its previous colours. Reading
                // starts at position 0 whatever the buffer's position was.
                if (colors != null && colors.capacity() >= layer.colorsWidth * layer.colorsHeight) {
                    int[] pixels = new int[layer.colorsWidth * layer.colorsHeight];
                    colors.position(0);
                    colors.get(pixels);
                    layer.canvasBitmap.setPixels(pixels, 0, layer.colorsWidth, 0, 0, layer.colorsWidth, layer.colorsHeight);
                }
            }
            layer.reusePreFrame = false;
            if (layer.canvasBitmap != null) {
                float w = layer.scaleX > 0 ? layer.scaleX : outputWidth;
                float h = layer.scaleY > 0 ? layer.scaleY : outputHeight;
                // Example: on a 1280 by 720 output, posX 100, posY 50, scaleX 0, scaleY 360 give
                // the box 100,50 to 1380,410, so the layer is stretched to it and clipped at the
                // right edge.
                out.drawBitmap(layer.canvasBitmap, null, new RectF(layer.posX, layer.posY, layer.posX + w, layer.posY + h), paint);
            }
        }
        for (Layer layer : all) {
            // Consume listeners run only after the whole frame is composed, and only for layers
            // without a Surface.
            if (layer.consumeListener != null && layer.surface == null) {
                layer.consumeListener.onFrameConsumed(0);
            }
        }
    }

    /** The GL swap: drawFrame has already composed the frame and told its layers so. */
    public void invalidate() {
    }

    public void flushAllInputToOutput() {
    }

    /**
     * Copies the last composed frame into reuseBitmap (or a new bitmap), over bgBitmap when given,
     * and into buffer as RGBA when given.
     */
    public Bitmap getImage(ByteBuffer buffer, Bitmap reuseBitmap, Bitmap bgBitmap, float posX, float posY, float scaleX, float scaleY) {
        // A Canvas needs a mutable bitmap, so an immutable reuseBitmap is replaced by a new one of
        // the output size.
        Bitmap result = reuseBitmap != null && reuseBitmap.isMutable() ? reuseBitmap
                : Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (bgBitmap != null) {
            canvas.drawBitmap(bgBitmap, null, new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
        }
        // The frame is scaled to fill the result and alpha-blended over bgBitmap, so its
        // transparent parts show the background.
        canvas.drawBitmap(outputBitmap, null, new RectF(0, 0, result.getWidth(), result.getHeight()), paint);
        // A buffer smaller than the result, for example 1280*720*4 bytes for a new ARGB_8888
        // result of 1280 by 720, is left untouched; otherwise it is rewound so a reader starts at
        // the first pixel.
        if (buffer != null && buffer.capacity() >= result.getByteCount()) {
            buffer.clear();
            result.copyPixelsToBuffer(buffer);
            buffer.rewind();
        }
        return result;
    }

    public void release() {
        synchronized (layers) {
            // Releases every surface layer's producers and forgets all layers; the id counter is
            // not reset.
            for (Layer layer : layers.values()) {
                if (layer.surface != null) {
                    layer.surface.release();
                    layer.surfaceTexture.release();
                }
            }
            layers.clear();
        }
    }
}
