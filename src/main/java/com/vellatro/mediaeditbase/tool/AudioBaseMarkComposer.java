/*
 * Builds a video from an audio file and frames drawn by the listener. A default-mode MediaComposer
 * gets the file's audio track and a canvas track, both cut to the configured duration, and is then
 * started on the output path. The canvas track's onDraw asks the listener to draw each frame and
 * passes a microsecond timestamp taken from a frame counter at the shared FRAME_RATE. Composer
 * events are forwarded to the listener with both paths attached, and onFinish reports the
 * wall-clock time spent rather than the media length.
 */
package com.vellatro.mediaeditbase.tool;

import android.graphics.Canvas;

import com.vellatro.mediaeditbase.MediaComposer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Composes a video over an audio file: the audio is one track of a MediaComposer, and a canvas
 * track of the configured size, as long as the configured duration, is drawn by the listener.
 */
public class AudioBaseMarkComposer {

    /**
     * Mapped by ordinal onto MediaComposer's quality enum through TimeBaseMarkComposer.quality.
     * Reordering or adding constants therefore changes which quality is chosen.
     */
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
        void onFinish(String sourcePath, String outputPath, long duration);

        void onProgress(String sourcePath, String outputPath, int progress);

        void onInterrupt(String sourcePath, String outputPath);

        boolean onFrameBitmapProcess(String sourcePath, String outputPath, Canvas canvas, long presentationTimeUs, Object data);
    }

    /**
     * Returns false, without starting, when configure or listener is null, when either output side
     * is zero or negative, when the audio track can't be added, or when the canvas range is
     * rejected. Otherwise it returns whatever composer.start returns.
     */
    public boolean start(final String sourcePath, final String outputPath, ComposeConfigure configure, AtomicBoolean cancelFlag,
                         final OnComposerStateListener listener) {
        if (configure == null || listener == null || configure.outputVideoWidth <= 0 || configure.outputVideoHeight <= 0) {
            return false;
        }
        MediaComposer composer = new MediaComposer();
        Object context = composer.createComposer(MediaComposer.EComposeMode.EComposeDefault);
        // Converts milliseconds to microseconds: a duration of 3000 becomes 3,000,000 µs, used for
        // both track ranges.
        long durationUs = configure.duration * 1000;
        int audio = composer.addMediaFileTrack(context, sourcePath, MediaComposer.EComposeMode.EComposeOnyAudio);
        // A track id of 0 counts as a failure to add the audio track.
        if (audio == 0) {
            return false;
        }
        composer.setTrackTimeRange2(context, audio, 0, durationUs);
        int track = composer.addCanvasInputTrack(context, configure.outputVideoWidth, configure.outputVideoHeight,
                new MediaComposer.OnCanvasInputTrackListener() {
                    // Counter kept per track and incremented once per drawn frame, so each call
                    // gets the next timestamp.
                    private long frameIndex;

                    @Override
                    public void onStart(int trackId) {
                    }

                    @Override
                    public boolean onDraw(int trackId, Canvas canvas) {
                        // Timestamp in microseconds: frame 3 gives 3 × 1,000,000 / 25 = 120,000
                        // µs. The multiply happens in long before the divide, so nothing is
                        // truncated early. The listener's boolean is returned unchanged.
                        return listener.onFrameBitmapProcess(sourcePath, outputPath, canvas,
                                frameIndex++ * 1000000L / TimeBaseMarkComposer.FRAME_RATE, null);
                    }

                    @Override
                    public void onStop(int trackId) {
                    }
                });
        if (!composer.setTrackTimeRange2(context, track, 0, durationUs)) {
            return false;
        }
        ((MediaComposer.ComposeContext) context).requestedFrameRate = TimeBaseMarkComposer.FRAME_RATE;
        // Bitrate is width × height × 25 / 8, so 1280 × 720 gives 2,880,000. The product is an int
        // and overflows for frames above about 85 million pixels.
        composer.setVideoOutputParams(context, configure.outputVideoWidth, configure.outputVideoHeight,
                configure.outputVideoWidth * configure.outputVideoHeight * TimeBaseMarkComposer.FRAME_RATE / 8,
                TimeBaseMarkComposer.quality(configure.qualityType));
        final long startMs = System.currentTimeMillis();
        return composer.start(context, outputPath, cancelFlag, new MediaComposer.OnComposerStateListener() {
            @Override
            public void onFinish(String outPath, long durationUs) {
                // Reports elapsed wall-clock milliseconds since start, not the durationUs the
                // composer passes in.
                listener.onFinish(sourcePath, outputPath, System.currentTimeMillis() - startMs);
            }

            @Override
            public void onInterrupt(String outPath) {
                listener.onInterrupt(sourcePath, outputPath);
            }

            @Override
            public void onProgress(String outPath, long progressUs, int percent) {
                listener.onProgress(sourcePath, outputPath, percent);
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
