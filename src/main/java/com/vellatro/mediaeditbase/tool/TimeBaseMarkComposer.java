/*
 * Produces a video-only file whose frames the listener draws onto a canvas track of the configured
 * size, cut to the configured duration and encoded at FRAME_RATE. Each frame's timestamp is given
 * to the listener in milliseconds, taken from a frame counter. Composer events are forwarded with
 * only the output path attached. The frame rate and the quality mapping defined here are also used
 * by AudioBaseMarkComposer.
 */
package com.vellatro.mediaeditbase.tool;

import android.graphics.Canvas;

import com.vellatro.mediaeditbase.MediaComposer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Composes a video of the configured size and duration whose every frame the listener draws
 * (a canvas track of a video-only MediaComposer).
 */
public class TimeBaseMarkComposer {

    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    public static class ComposeConfigure {
        public int outputVideoWidth;
        public int outputVideoHeight;
        /** Milliseconds. */
        public long duration;
        public EComposeQualityType qualityType = EComposeQualityType.EQualityNormal;
    }

    public interface OnComposerStateListener {
        boolean onFrameBitmapProcess(String filePath, Canvas canvas, long timeMs, Object userObj);

        void onProgress(String filePath, int percent);

        void onFinish(String filePath, long duration);

        void onInterrupt(String filePath);
    }

    /**
     * Package-private rate used both in the timestamp arithmetic and as the requested output frame
     * rate, here and in AudioBaseMarkComposer.
     */
    static final int FRAME_RATE = 25;

    /**
     * Maps any quality enum onto MediaComposer's by ordinal, so EQualityHigh (ordinal 2) picks
     * that enum's third constant. Null falls back to EQualityNormal, and an ordinal past its last
     * constant throws ArrayIndexOutOfBoundsException.
     */
    static MediaComposer.EComposeQualityType quality(Enum<?> type) {
        return type == null ? MediaComposer.EComposeQualityType.EQualityNormal
                : MediaComposer.EComposeQualityType.values()[type.ordinal()];
    }

    /**
     * Returns false for a null configure or listener, a non-positive output side, or a rejected
     * track range. Otherwise it returns composer.start's result.
     */
    public boolean start(final String outputPath, ComposeConfigure configure, AtomicBoolean stopFlag,
                         final OnComposerStateListener listener) {
        if (configure == null || listener == null || configure.outputVideoWidth <= 0 || configure.outputVideoHeight <= 0) {
            return false;
        }
        MediaComposer composer = new MediaComposer();
        Object context = composer.createComposer(MediaComposer.EComposeMode.EComposeOnyVideo);
        int track = composer.addCanvasInputTrack(context, configure.outputVideoWidth, configure.outputVideoHeight,
                new MediaComposer.OnCanvasInputTrackListener() {
                    // Counter kept per track, starting at 0, so the first frame's timestamp is 0.
                    private long frameIndex;

                    @Override
                    public void onStart(int trackId) {
                    }

                    @Override
                    public boolean onDraw(int trackId, Canvas canvas) {
                        // Timestamp in milliseconds, truncated by integer division: frame 1 gives
                        // 1000 / 25 = 40 and frame 7 gives 280. At 25 fps every value divides
                        // exactly.
                        return listener.onFrameBitmapProcess(outputPath, canvas, frameIndex++ * 1000 / FRAME_RATE, null);
                    }

                    @Override
                    public void onStop(int trackId) {
                    }
                });
        // Converts the millisecond duration to microseconds for the range, which starts at 0 so
        // the track begins at the start of the output.
        if (!composer.setTrackTimeRange2(context, track, 0, configure.duration * 1000)) {
            return false;
        }
        ((MediaComposer.ComposeContext) context).requestedFrameRate = FRAME_RATE;
        // Bitrate is width × height × 25 / 8, as in the audio variant, so 640 × 480 gives 960,000.
        composer.setVideoOutputParams(context, configure.outputVideoWidth, configure.outputVideoHeight,
                configure.outputVideoWidth * configure.outputVideoHeight * FRAME_RATE / 8, quality(configure.qualityType));
        final long startMs = System.currentTimeMillis();
        return composer.start(context, outputPath, stopFlag, new MediaComposer.OnComposerStateListener() {
            @Override
            public void onFinish(String outPath, long durationUs) {
                // Elapsed wall-clock milliseconds since start, not the media duration.
                listener.onFinish(outputPath, System.currentTimeMillis() - startMs);
            }

            @Override
            public void onInterrupt(String outPath) {
                listener.onInterrupt(outputPath);
            }

            @Override
            public void onProgress(String outPath, long progressUs, int percent) {
                listener.onProgress(outputPath, percent);
            }

            @Override
            public void onStart(int type) {
            }

            @Override
            public void onStart(String outPath) {
            }

            @Override
            public void onStop(int error) {
            }
        });
    }
}
