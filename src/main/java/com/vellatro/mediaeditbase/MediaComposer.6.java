package com.vellatro.mediaeditbase;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import com.vellatro.mediaeditbase.jni.PixelTool;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaComposer {

    /**
     * Wait slice for the frame handshake; it bounds how long a stop or abort can go unnoticed.
     */
    private static final int BUFFER_OFFER_DELAY_MS = 33;
    private static final int LAYER_DRAW_PREPARED = 121;
    private static final int LAYER_DRAW_FINISHED = 122;

    /**
     * One frame from an input listener: RGB ints or YUV bytes, its time, and whether it only
     * stands in for the previous image.
     */
    public static class VideoFrame {
        public boolean isPlaceHolder;
        public long presentationTimeUS;
        public int[] rgbColors;
        public byte[] yuvBytes;
    }

    public interface OnComposerStateListener {
        void onFinish(String path, long duration);

        void onInterrupt(String path);

        void onProgress(String path, long duration, int progress);

        void onStart(int trackId);

        void onStart(String path);

        void onStop(int trackId);
    }

    public interface OnCanvasInputTrackListener {
        boolean onDraw(int trackId, Canvas canvas);

        void onStart(int trackId);

        void onStop(int trackId);
    }

    public interface OnSurfaceInputTrackListener {
        VideoFrame onFrameAvailable(int trackId);

        void onStart(int trackId);

        void onStop(int trackId);
    }

    /**
     * Layout, timing and handshake state shared by all video tracks. endOfInput and finished2
     * carry the frame-ready and frame-consumed signals under frameLock and finishLock.
     */
    public class VideoBaseTrack extends BaseTrack {
        public int width;
        public int height;
        public float cropX;
        public float cropY;
        public float scaleX;
        public float scaleY;
        public float posX;
        public float posY;
        public float opacity;
        public float rotation;
        public RenderFilter filter;
        public EVideoScaleType scaleType;
        public int frameRate;
        public int layerId;
        public int layerIndex;
        public VideoFrameOfferThread offerThread;
        public AtomicBoolean endOfInput = new AtomicBoolean(false);
        public Object frameLock = new Object();
        public AtomicBoolean finished2 = new AtomicBoolean(false);
        public Object finishLock = new Object();

        private VideoBaseTrack() {
            super();
        }
    }

    public class FileVideoTrack extends VideoBaseTrack {
        public String filePath;
        public FileAudioTrack audioTrack;
        public MediaExtractor extractor;
        public MediaCodec codec;
        public MediaFormat format;
        public long durationUs;
        public long startTimeUs2 = -1L;
        public long endTimeUs2 = -1L;
        public int trackIndex = -1;

        public FileVideoTrack() {
            super();
        }

        public static MediaCodec setCodec(FileVideoTrack track, MediaCodec codec) {
            track.codec = codec;
            return codec;
        }

        public static MediaFormat getFormat(FileVideoTrack track) {
            return track.format;
        }

        public static MediaCodec getCodec(FileVideoTrack track) {
            return track.codec;
        }
    }

    public class CanvasInputTrack extends VideoBaseTrack {
        public Canvas canvas;
        public OnCanvasInputTrackListener canvasListener;

        public CanvasInputTrack() {
            super();
        }

        public static Canvas setCanvas(CanvasInputTrack track, Canvas canvas) {
            track.canvas = canvas;
            return canvas;
        }
    }

    public class ColorsInputTrack extends VideoBaseTrack {
        public int width2;
        public int height2;
        public IntBuffer colorBuffer;
        public OnColorsInputTrackListener colorsListener;
        public boolean bgraOrder;
        public ReentrantReadWriteLock bufferLock = new ReentrantReadWriteLock();

        public ColorsInputTrack() {
            super();
        }

        public static int getWidth2(ColorsInputTrack track) {
            return track.width2;
        }

        public static boolean setBgraOrder(ColorsInputTrack track, boolean bgraOrder) {
            track.bgraOrder = bgraOrder;
            return bgraOrder;
        }

        public static int getHeight2(ColorsInputTrack track) {
            return track.height2;
        }

        public static boolean isBgraOrder(ColorsInputTrack track) {
            return track.bgraOrder;
        }
    }

    public class SurfaceInputTrack extends VideoBaseTrack {
        public OnSurfaceInputTrackListener surfaceListener;
        public boolean frameAvailable;

        public SurfaceInputTrack() {
            super();
        }

        public static boolean isFrameAvailable(SurfaceInputTrack track) {
            return track.frameAvailable;
        }

        public static boolean setFrameAvailable(SurfaceInputTrack track, boolean frameAvailable) {
            track.frameAvailable = frameAvailable;
            return frameAvailable;
        }
    }

    /**
     * Common timing and lifecycle flags. startLatch exists only while the offer thread runs and is
     * counted down once when it ends.
     */
    public class BaseTrack {
        public int trackId;
        public CountDownLatch startLatch;
        public long startTimeUs = -1L;
        public long endTimeUs = -1L;
        public float speed = 1.0F;
        public AtomicBoolean started = new AtomicBoolean(false);
        public AtomicBoolean paused = new AtomicBoolean(false);
        public AtomicBoolean finished = new AtomicBoolean(false);

        private BaseTrack() {}
    }

    /**
     * One thread per video track. It picks the offer routine from the track's concrete type, and a
     * track of any other type does nothing.
     */
    public class VideoFrameOfferThread extends Thread {
        public ComposeContext context;
        public VideoBaseTrack track;

        @Override
        public void run() {
            VideoBaseTrack track = this.track;
            if (track instanceof FileVideoTrack) {
                offerFileFrames((FileVideoTrack) track);
            } else if (track instanceof SurfaceInputTrack) {
                offerSurfaceFrames((SurfaceInputTrack) track);
            } else if (track instanceof ColorsInputTrack) {
                offerColorFrames((ColorsInputTrack) track);
            } else if (track instanceof CanvasInputTrack) {
                offerCanvasFrames((CanvasInputTrack) track);
            }
        }

        /**
         * Decodes a file track and hands each frame to the layer one at a time, pacing output
         * against context.playbackTimeUs. The loops stop when stopFlag (if set) or abortFlag is
         * raised, on end of stream, or once a sample's time passes endTimeUs2.
         */
        public final void offerFileFrames(FileVideoTrack fileVideoTrack) {
            try {
                long currentPts = 0;
                long prePts = -1;
                fileVideoTrack.startLatch = new CountDownLatch(1);

                // Only the first of the paired video and audio tracks to start reports onStart, so
                // the listener hears it once per pair.
                if (context.stateListener != null && (fileVideoTrack.audioTrack == null || fileVideoTrack.audioTrack.started.get())) {
                    try {
                        context.stateListener.onStart(fileVideoTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileVideoTrack.started.getAndSet(true);
                int frameDx = 0;
                MediaExtractor extractor = new MediaExtractor();
                fileVideoTrack.extractor = extractor;
                extractor.setDataSource(fileVideoTrack.filePath);
                extractor.selectTrack(fileVideoTrack.trackIndex);
                MediaCodec decoder = fileVideoTrack.codec;
                decoder.start();
                boolean inputEOS = false;
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // The seek lands on the closest sync frame, so decoding can begin slightly before
                // or after startTimeUs2. A value of 0 or less means decoding starts from the
                // beginning.
                if (fileVideoTrack.startTimeUs2 > 0) {
                    extractor.seekTo(fileVideoTrack.startTimeUs2, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                final int TIMEOUT_USEC = 100_000;
                boolean started = false;
                decodeLoop:
                while (true) {
                    decoder.flush();
                    while ((!inputEOS && (context.stopFlag == null || !context.stopFlag.get()) && !context.abortFlag.get())) {
                        int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                        if (inputBufIndex < 0) {
                            // no input buffer: flush and try again
                            continue decodeLoop;
                        }
                        ByteBuffer inputBuf = decoder.getInputBuffer(inputBufIndex);
                        int chunkSize = extractor.readSampleData(inputBuf, 0);
                        if (chunkSize < 0) {
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputEOS = true;
                        }
                        if (!inputEOS) {
                            long pts = extractor.getSampleTime();
                            long endTime = fileVideoTrack.endTimeUs2;
                            // endTimeUs2 must be set to the clip end before this runs. With its
                            // default of -1, any non-negative sample time ends input on the first
                            // sample.
                            if (pts > endTime) {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEOS = true;
                            } else {
                                decoder.queueInputBuffer(inputBufIndex, 0, chunkSize, pts, extractor.getSampleFlags());
                            }
                        }
                        // Once end of stream has been queued, the decoder is flushed.
                        if (inputEOS) {
                            decoder.flush();
                        }
                        int outputBufIndex = decoder.dequeueOutputBuffer(info, 0);
                        if (outputBufIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                                && outputBufIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
                                && outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // All output that is ready now is drained with a zero timeout. Buffers
                            // that carry no data are released without rendering and are not
                            // counted in frameDx.
                            for (; outputBufIndex >= 0; outputBufIndex = decoder.dequeueOutputBuffer(info, 0)) {
                                if (info.size <= 0) {
                                    decoder.releaseOutputBuffer(outputBufIndex, false);
                                    continue;
                                }
                                frameDx++;
                                // Effective rate is the track rate times speed, truncated to int:
                                // 30 fps at speed 1.5 gives 45. A zero or negative result falls
                                // back to defaultFrameRate, which keeps the division below from
                                // being by zero.
                                int frameRate = (int) (fileVideoTrack.frameRate * fileVideoTrack.speed);

                                if (frameRate <= 0) {
                                    frameRate = context.defaultFrameRate;
                                }
                                // Nominal frame interval in microseconds: 30 fps gives 1000000 /
                                // 30 = 33333 us. It is used for the first frame, when no earlier
                                // timestamp exists.
                                long frameDefPts = 1000000 / frameRate;
                                long diffPts;
                                if (prePts < 0) {
                                    prePts = info.presentationTimeUs;
                                    diffPts = frameDefPts;
                                } else {
                                    // Average spacing per frame since the first output frame,
                                    // scaled by speed. For example, prePts 0, presentationTimeUs
                                    // 100000, frameDx 4 and speed 2 give 100000 / 4 / 2 = 12500
                                    // us.
                                    diffPts = (long) ((info.presentationTimeUs - prePts) / frameDx / fileVideoTrack.speed);
                                    if (frameDefPts == diffPts) {
                                        diffPts = frameDefPts;
                                    }
                                }
                                currentPts += diffPts;
                                // currentPts is the track-relative output time. Adding startTimeUs
                                // places it on the composition timeline, which is the clock that
                                // playbackTimeUs is compared against.
                                long presentationTimeUS = currentPts + fileVideoTrack.startTimeUs;
                                /**
                                 * 升速加速的丢帧逻辑
                                 */
                                if (frameRate > context.defaultFrameRate
                                        && presentationTimeUS < context.playbackTimeUs.get() - diffPts) {
                                    decoder.releaseOutputBuffer(outputBufIndex, false);
                                    continue;
                                }
                                /**
                                 * 降速减速的补帧逻辑
                                 */
                                if (frameRate < context.defaultFrameRate
                                        && presentationTimeUS > context.playbackTimeUs.get() + diffPts) {
                                    /**
                                     * 标记上一帧需要复用，做法为直接渲染上一帧
                                     */
                                    context.layerManager.setLayerCurrentDrawReusePreFrame(fileVideoTrack.layerIndex, true);
                                    // Each pass through this loop is one full handshake that
                                    // redraws the previous frame. It keeps going until the
                                    // playback clock is within diffPts of this frame, or until a
                                    // stop or abort.
                                    while (presentationTimeUS > context.playbackTimeUs.get() + diffPts) {
                                        // LAYER_DRAW_PREPARED is sent exactly once per run, before
                                        // the first frame is offered. That first frame is either a
                                        // repeated one here or a real one below.
                                        if (!started) {
                                            context.layerManager.setLayerDrawState(fileVideoTrack.layerIndex, LAYER_DRAW_PREPARED);
                                            started = true;
                                        }
                                        synchronized (fileVideoTrack.frameLock) {
                                            fileVideoTrack.endOfInput.getAndSet(true);
                                            fileVideoTrack.frameLock.notifyAll();
                                        }
                                        synchronized (fileVideoTrack.finishLock) {
                                            while (!fileVideoTrack.finished2.get()) {
                                                try {
                                                    fileVideoTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                                    if (fileVideoTrack.finished2.get() || (context.stopFlag != null && context.stopFlag.get())
                                                            || context.abortFlag.get()) {
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            fileVideoTrack.finished2.getAndSet(false);
                                        }
                                        synchronized (fileVideoTrack.frameLock) {
                                            fileVideoTrack.endOfInput.getAndSet(false);
                                        }
                                        if (context.stopFlag != null && context.stopFlag.get() || context.abortFlag.get()) {
                                            break;
                                        }
                                    }
                                    // The reuse flag must be cleared before the real frame is
                                    // released below, or the layer would keep drawing the old
                                    // image.
                                    context.layerManager.setLayerCurrentDrawReusePreFrame(fileVideoTrack.layerIndex, false);
                                }
                                // Rendering with true pushes the frame to the codec's output
                                // surface before the handshake tells the drawing side it is ready.
                                decoder.releaseOutputBuffer(outputBufIndex, true);
                                if (context.stopFlag != null && context.stopFlag.get() || context.abortFlag.get()) {
                                    break;
                                }
                                if (!started) {
                                    context.layerManager.setLayerDrawState(fileVideoTrack.layerIndex, LAYER_DRAW_PREPARED);
                                    started = true;
                                }
                                synchronized (fileVideoTrack.frameLock) {
                                    fileVideoTrack.endOfInput.getAndSet(true);
                                    fileVideoTrack.frameLock.notifyAll();
                                }
                                // Handshake with the drawing side: endOfInput plus notifyAll
                                // announces a frame, then this thread waits for finished2 to
                                // become true. The wait is sliced into BUFFER_OFFER_DELAY_MS steps
                                // so that stop or abort is noticed within about 33 ms even if
                                // finished2 never arrives.
                                synchronized (fileVideoTrack.finishLock) {
                                    while (!fileVideoTrack.finished2.get()) {
                                        try {
                                            fileVideoTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                            if (fileVideoTrack.finished2.get() || (context.stopFlag != null && context.stopFlag.get())
                                                    || context.abortFlag.get()) {
                                                break;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // finished2 is cleared while finishLock is still held, so the
                                    // next frame's wait can only be satisfied by a new
                                    // acknowledgement, not by this one.
                                    fileVideoTrack.finished2.getAndSet(false);
                                }
                                // endOfInput goes back to false before the next frame is produced,
                                // so the drawing side never sees a stale ready state.
                                synchronized (fileVideoTrack.frameLock) {
                                    fileVideoTrack.endOfInput.getAndSet(false);
                                }
                            }
                        }
                        // The extractor advances only while input is still flowing. After end of
                        // stream, the read position is left where it stopped.
                        if (!inputEOS) {
                            extractor.advance();
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileVideoTrack.paused.getAndSet(true);
            } finally {
                fileVideoTrack.finished.getAndSet(true);
                context.layerManager.setLayerDrawState(fileVideoTrack.layerIndex, LAYER_DRAW_FINISHED);
            }
            // These run after the finally block: threads blocked on startLatch are released only
            // after finished and LAYER_DRAW_FINISHED are already visible.
            fileVideoTrack.offerThread = null;
            fileVideoTrack.startLatch.countDown();
            fileVideoTrack.startLatch = null;
            // The matching onStop is reported only when the audio track is absent or has already
            // finished, so the last of the pair to end reports it.
            if (context.stateListener != null
                    && (fileVideoTrack.audioTrack == null || fileVideoTrack.audioTrack.finished.get())) {
                try {
                    context.stateListener.onStop(fileVideoTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Pulls frames from the colors listener until stop, abort, an exception, or a frame with
         * neither RGB nor YUV data.
         */
        public final void offerColorFrames(ColorsInputTrack colorsInputTrack) {
            try {
                colorsInputTrack.startLatch = new CountDownLatch(1);

                if (context.stateListener != null) {
                    try {
                        context.stateListener.onStart(colorsInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                colorsInputTrack.started.getAndSet(true);
                VideoFrame frame;
                context.layerManager.setLayerDrawState(colorsInputTrack.layerIndex, LAYER_DRAW_PREPARED);
                try {
                    colorsInputTrack.colorsListener.onStart(colorsInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while ((context.stopFlag == null || !context.stopFlag.get()) && !context.abortFlag.get()) {
                    try {
                        frame = colorsInputTrack.colorsListener.onVideoInput(colorsInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        frame = null;
                    }
                    if (frame == null || (frame.rgbColors == null || frame.rgbColors.length <= 0)
                            && (frame.yuvBytes == null || frame.yuvBytes.length <= 0)) {
                        break;
                    } else {
                        boolean bytesValid = false;
                        // The write lock excludes readers of colorBuffer while it is overwritten.
                        // yuvtoRGB writes straight into the backing array, so colorBuffer must be
                        // array-backed and hold width2 * height2 ints.
                        colorsInputTrack.bufferLock.writeLock().lock();
                        try {
                            if (frame.rgbColors != null && frame.rgbColors.length > 0) {
                                ((Buffer) colorsInputTrack.colorBuffer).clear();
                                colorsInputTrack.colorBuffer.put(frame.rgbColors);
                                bytesValid = true;
                            } else if (frame.yuvBytes != null && frame.yuvBytes.length > 0) {
                                ((Buffer) colorsInputTrack.colorBuffer).clear();
                                PixelTool.yuvtoRGB(frame.yuvBytes, colorsInputTrack.width2, colorsInputTrack.height2, colorsInputTrack.colorBuffer.array());
                                bytesValid = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            colorsInputTrack.bufferLock.writeLock().unlock();
                        }
                        try {
                            // The listener is told about every frame it returned, even one whose
                            // conversion failed.
                            colorsInputTrack.colorsListener.onVideoFrameOnLock(colorsInputTrack.trackId, frame);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A frame that was not stored is not offered, and the loop asks for the
                        // next one.
                        if (!bytesValid) {
                            continue;
                        }

                        synchronized (colorsInputTrack.frameLock) {
                            colorsInputTrack.endOfInput.getAndSet(true);
                            colorsInputTrack.frameLock.notifyAll();
                        }
                        synchronized (colorsInputTrack.finishLock) {
                            while (!colorsInputTrack.finished2.get()) {
                                try {
                                    colorsInputTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                    if (colorsInputTrack.finished2.get() || (context.stopFlag != null && context.stopFlag.get())
                                            || context.abortFlag.get()) {
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            colorsInputTrack.finished2.getAndSet(false);
                        }
                        synchronized (colorsInputTrack.frameLock) {
                            colorsInputTrack.endOfInput.getAndSet(false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                colorsInputTrack.paused.getAndSet(true);
            } finally {
                colorsInputTrack.finished.getAndSet(true);
                context.layerManager.setLayerDrawState(colorsInputTrack.layerIndex, LAYER_DRAW_FINISHED);
                try {
                    colorsInputTrack.colorsListener.onStop(colorsInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            colorsInputTrack.offerThread = null;
            colorsInputTrack.startLatch.countDown();
            colorsInputTrack.startLatch = null;

            if (context.stateListener != null) {
                try {
                    context.stateListener.onStop(colorsInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Each successful onDraw on the shared canvas is offered as one frame. A false result or
         * an exception ends the track.
         */
        public final void offerCanvasFrames(CanvasInputTrack canvasInputTrack) {
            try {
                canvasInputTrack.startLatch = new CountDownLatch(1);

                if (context.stateListener != null) {
                    try {
                        context.stateListener.onStart(canvasInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                canvasInputTrack.started.getAndSet(true);
                boolean drawSuccess;
                context.layerManager.setLayerDrawState(canvasInputTrack.layerIndex, LAYER_DRAW_PREPARED);
                try {
                    canvasInputTrack.canvasListener.onStart(canvasInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while ((context.stopFlag == null || !context.stopFlag.get()) && !context.abortFlag.get()) {
                    try {
                        drawSuccess = canvasInputTrack.canvasListener.onDraw(canvasInputTrack.trackId, canvasInputTrack.canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                        drawSuccess = false;
                    }
                    if (!drawSuccess) {
                        break;
                    }
                    synchronized (canvasInputTrack.frameLock) {
                        canvasInputTrack.endOfInput.getAndSet(true);
                        canvasInputTrack.frameLock.notifyAll();
                    }
                    synchronized (canvasInputTrack.finishLock) {
                        while (!canvasInputTrack.finished2.get()) {
                            try {
                                canvasInputTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                if (canvasInputTrack.finished2.get() || (context.stopFlag != null && context.stopFlag.get())
                                        || context.abortFlag.get()) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        canvasInputTrack.finished2.getAndSet(false);
                    }
                    synchronized (canvasInputTrack.frameLock) {
                        canvasInputTrack.endOfInput.getAndSet(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                canvasInputTrack.paused.getAndSet(true);
            } finally {
                canvasInputTrack.finished.getAndSet(true);
                context.layerManager.setLayerDrawState(canvasInputTrack.layerIndex, LAYER_DRAW_FINISHED);
                try {
                    canvasInputTrack.canvasListener.onStop(canvasInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            canvasInputTrack.offerThread = null;
            canvasInputTrack.startLatch.countDown();
            canvasInputTrack.startLatch = null;

            if (context.stateListener != null) {
                try {
                    context.stateListener.onStop(canvasInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * A null frame ends the track. A placeholder frame tells the layer to redraw its previous
         * image for this step instead of new content.
         */
        public final void offerSurfaceFrames(SurfaceInputTrack surfaceInputTrack) {
            try {
                surfaceInputTrack.startLatch = new CountDownLatch(1);

                if (context.stateListener != null) {
                    try {
                        context.stateListener.onStart(surfaceInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                surfaceInputTrack.started.getAndSet(true);
                context.layerManager.setLayerDrawState(surfaceInputTrack.layerIndex, LAYER_DRAW_PREPARED);
                try {
                    surfaceInputTrack.surfaceListener.onStart(surfaceInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                VideoFrame frame;
                while ((context.stopFlag == null || !context.stopFlag.get()) && !context.abortFlag.get()) {
                    try {
                        frame = surfaceInputTrack.surfaceListener.onFrameAvailable(surfaceInputTrack.trackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        frame = null;
                    }
                    if (frame == null) {
                        break;
                    }
                    context.layerManager.setLayerCurrentDrawReusePreFrame(surfaceInputTrack.layerIndex, frame.isPlaceHolder);
                    synchronized (surfaceInputTrack.frameLock) {
                        surfaceInputTrack.endOfInput.getAndSet(true);
                        surfaceInputTrack.frameLock.notifyAll();
                    }
                    synchronized (surfaceInputTrack.finishLock) {
                        while (!surfaceInputTrack.finished2.get()) {
                            try {
                                surfaceInputTrack.finishLock.wait(BUFFER_OFFER_DELAY_MS);
                                if (surfaceInputTrack.finished2.get() || (context.stopFlag != null && context.stopFlag.get())
                                        || context.abortFlag.get()) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        surfaceInputTrack.finished2.getAndSet(false);
                    }
                    synchronized (surfaceInputTrack.frameLock) {
                        surfaceInputTrack.endOfInput.getAndSet(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                surfaceInputTrack.paused.getAndSet(true);
            } finally {
                surfaceInputTrack.finished.getAndSet(true);
                context.layerManager.setLayerDrawState(surfaceInputTrack.layerIndex, LAYER_DRAW_FINISHED);
                try {
                    surfaceInputTrack.surfaceListener.onStop(surfaceInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            surfaceInputTrack.offerThread = null;
            surfaceInputTrack.startLatch.countDown();
            surfaceInputTrack.startLatch = null;
            if (context.stateListener != null) {
                try {
                    context.stateListener.onStop(surfaceInputTrack.trackId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
