/*
 * Burns per-frame marks into a video. start reads the input's first video track and builds a
 * MediaComposer context holding the file as one track plus a canvas track of the upright size.
 * Every draw of that canvas is handed to the listener, and the composer's progress, finish and
 * interrupt are passed back with the caller's two paths. start stores the upright size in
 * outputWidth and outputHeight, so getCurrentFrameBitmap, called inside onFrameBitmapProcess with
 * its frameObj, can turn ratios into pixels. One instance holds one composer and one size, so a
 * later start overwrites both.
 */
package com.selnelor.mediaedit.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.vellatro.mediaeditbase.MediaComposer;
import com.vellatro.mediaeditbase.RenderFilter;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Composes a video with marks drawn over every frame: the input file is one track of a
 * MediaComposer and a canvas track of the same size above it hands each frame's canvas to
 * onFrameBitmapProcess.
 */
public class VideoBaseMarkComposer {

    /**
     * start maps this one-to-one onto MediaComposer's quality types. Anything other than Low or
     * High, null included, becomes Normal.
     */
    public enum EComposeQualityType {
        EQualityLow,
        EQualityNormal,
        EQualityHigh
    }

    public interface OnComposerStateListener {
        default void onProgress(String inputPath, String outputPath, int progress) {
        }

        void onFinish(String inputPath, String outputPath, long composeTime);

        /** Draws the marks of the frame at frameTimeMs; false leaves the frame unmarked. */
        boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long frameTimeMs, Object frameObj);

        default void onInterrupt(String inputPath, String outputPath) {
        }
    }

    /**
     * This value is used three times: as the frame rate asked of the composer, as the step of the
     * frame times given to the listener (1000 / 25 = 40 ms), and in the bitrate.
     */
    private static final int FRAME_RATE = 25;

    private final MediaComposer composer = new MediaComposer();
    /**
     * Set by start to the rotation-corrected size and 0 until then, so getCurrentFrameBitmap
     * called before start yields an empty rect.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * The part of the frame being composed (frameObj from onFrameBitmapProcess) between the given
     * ratios of its width and height, in reuseBitmap when it fits; pixelBuffer takes the pixels.
     */
    public Bitmap getCurrentFrameBitmap(Object frameObj, ByteBuffer pixelBuffer, Bitmap reuseBitmap, Bitmap bgBitmap,
                                        float left, float top, float right, float bottom) {
        // Each ratio becomes a truncated pixel value for x, y, width and height. On a 720x1280
        // output, left 0.25, top 0.5, right 0.75 and bottom 1 give x 180, y 640, width 360 and
        // height 640.
        return composer.getVideoFrameBitmap(frameObj, pixelBuffer, reuseBitmap, bgBitmap,
                (int) (left * outputWidth), (int) (top * outputHeight),
                (int) ((right - left) * outputWidth), (int) ((bottom - top) * outputHeight));
    }

    public boolean start(final String inputPath, final String outputPath, RenderFilter filter, EComposeQualityType qualityType,
                         AtomicBoolean stopFlag, final OnComposerStateListener listener) {
        MediaComposer.MediaInfo info = MediaComposer.getMediaInfo(inputPath);
        // Returns false before anything is built when the file has no readable video track or
        // there is no listener, since every frame needs the listener.
        if (info == null || info.videoInfoList == null || info.videoInfoList.isEmpty() || listener == null) {
            return false;
        }
        MediaComposer.VideoInfo video = info.videoInfoList.get(0);
        // A 90 or 270 degree rotation swaps width and height, so the canvas and the output match
        // the upright picture. A 1920x1080 track with rotateAngle 90 gives 1080x1920.
        boolean turned = video.rotateAngle % 180 != 0;
        int width = turned ? video.height : video.width;
        int height = turned ? video.width : video.height;

        outputWidth = width;
        outputHeight = height;
        // onDraw also passes this context as frameObj, and getCurrentFrameBitmap hands it back to
        // the composer.
        final Object context = composer.createComposer(MediaComposer.EComposeMode.EComposeDefault);
        int fileTrack = composer.addMediaFileTrack(context, inputPath, MediaComposer.EComposeMode.EComposeDefault);
        // A track id of 0 is taken to mean the file was not added, and start returns false.
        if (fileTrack == 0) {
            return false;
        }
        if (filter != null) {
            composer.setVideoTrackFilter(context, fileTrack, filter);
        }
        final long frameIntervalMs = 1000 / FRAME_RATE;
        int canvasTrack = composer.addCanvasInputTrack(context, width, height, new MediaComposer.OnCanvasInputTrackListener() {
            // Counts draws on the canvas track, so each frame time is the index times 40 ms. The
            // fourth draw, index 3, reports 120 ms.
            private long frameIndex;

            @Override
            public void onStart(int trackId) {
            }

            @Override
            public boolean onDraw(int trackId, Canvas canvas) {
                // The listener's boolean goes straight back to the composer as the result of the
                // draw.
                return listener.onFrameBitmapProcess(inputPath, outputPath, canvas, frameIndex++ * frameIntervalMs, context);
            }

            @Override
            public void onStop(int trackId) {
            }
        });
        // The canvas track spans from 0 to the video's duration, so every frame gets a draw. A
        // refused range aborts the start.
        if (!composer.setTrackTimeRange2(context, canvasTrack, 0, video.duration)) {
            return false;
        }
        ((MediaComposer.ComposeContext) context).requestedFrameRate = FRAME_RATE;
        MediaComposer.EComposeQualityType quality = qualityType == EComposeQualityType.EQualityLow ? MediaComposer.EComposeQualityType.EQualityLow
                : qualityType == EComposeQualityType.EQualityHigh ? MediaComposer.EComposeQualityType.EQualityHigh
                : MediaComposer.EComposeQualityType.EQualityNormal;
        // The bitrate is width times height times the frame rate over 8. For 720x1280 that is
        // 921600 * 25 / 8 = 2,880,000.
        composer.setVideoOutputParams(context, width, height, width * height * FRAME_RATE / 8, quality);
        // Wall-clock start, so onFinish reports the compose time in milliseconds. The composer's
        // own durationUs is not passed on.
        final long startMs = System.currentTimeMillis();
        // start returns the composer's own result. The outcome arrives later through this bridge,
        // which reports the caller's paths rather than outPath, and stopFlag lets the caller stop
        // the compose.
        return composer.start(context, outputPath, stopFlag, new MediaComposer.OnComposerStateListener() {
            @Override
            public void onFinish(String outPath, long durationUs) {
                listener.onFinish(inputPath, outputPath, System.currentTimeMillis() - startMs);
            }

            @Override
            public void onInterrupt(String outPath) {
                listener.onInterrupt(inputPath, outputPath);
            }

            @Override
            public void onProgress(String outPath, long progressUs, int percent) {
                listener.onProgress(inputPath, outputPath, percent);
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
