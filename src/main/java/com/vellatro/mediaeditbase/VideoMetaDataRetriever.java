/*
 * Opens the video twice. MediaMetadataRetriever supplies the duration, width, height and rotation
 * and fetches frames. A MediaExtractor in syncSampleTimes lists the key frame times of the video
 * track in the requested range. extractMedia reports the info, then walks those times: it checks
 * the cancel flag, fetches the closest sync frame, scales it and hands it on. Any exception,
 * including one thrown from a listener callback, ends the walk with onFrameExtractFailed, and
 * onFinish follows once the file exists.
 */
package com.vellatro.mediaeditbase;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads a video's duration, size and rotation, and optionally its key frames between two times,
 * on the caller's thread.
 */
public class VideoMetaDataRetriever {

    public interface OnExtractorStateListener {
        void onVideoInfoExtract(String videoFilePath, long videoTotalTime, int videoWidth, int videoHeight, int videoRotation);

        void onFrameExtract(Bitmap bitmap, long presentationTimeUS, boolean isFirstFrame);

        void onFrameExtractFailed(String errMsg);

        void onFinish();
    }

    /**
     * Returns false when the file does not exist; otherwise the work runs on the caller's thread and,
     * before this returns, the listener hears the info, then each frame (scaled by
     * outWidthHeightScale within the maximum size) or a failure, then onFinish. A negative start or
     * end means the file's start or end.
     */
    public static boolean extractMedia(final String path, final float outWidthHeightScale, final int outMaxWidth, final int outMaxHeight,
                                       final long startTimeUS, final long endTimeUS, final boolean needExtractFrame,
                                       final AtomicBoolean cancelCheckFlag, final OnExtractorStateListener listener) {
        // A missing file returns before any listener call, so onFinish is not sent in that case.
        if (path == null || !new File(path).exists()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The retriever gives milliseconds; multiplying by 1000 gives the microseconds used
            // for frame times. A missing or non-numeric value becomes 0.
            long durationUs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            int width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (listener != null) {
                listener.onVideoInfoExtract(path, durationUs, width, height, rotation);
            }
            if (needExtractFrame) {
                long start = startTimeUS < 0 ? 0 : startTimeUS;
                // The end is kept within the duration. With an unknown duration of 0 and a
                // negative end, the range becomes [start, 0].
                long end = endTimeUS < 0 ? durationUs : Math.min(endTimeUS, durationUs);
                boolean first = true;
                // The extractor is opened only when frames are wanted. If it fails, the catch
                // below reports the failure after the info has already been sent.
                for (long timeUs : syncSampleTimes(path, start, end)) {
                    if (cancelCheckFlag != null && cancelCheckFlag.get()) {
                        break;
                    }
                    // For a key frame time the closest sync frame is that frame itself. A null
                    // result is skipped and leaves the first flag set.
                    Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (frame == null) {
                        continue;
                    }
                    // The scale is first kept within 0.01..1 and then lowered to fit the maximum
                    // size. For example, a 1920x1080 frame with scale 0.5 and a maximum of 640x640
                    // gives min(0.5, 0.333, 0.593) = 0.333, which makes 640x360.
                    float scale = Math.max(0.01F, Math.min(1.0F, outWidthHeightScale));
                    scale = Math.min(scale, Math.min((float) outMaxWidth / frame.getWidth(), (float) outMaxHeight / frame.getHeight()));
                    int w = Math.max(1, Math.min(outMaxWidth, (int) (frame.getWidth() * scale)));
                    int h = Math.max(1, Math.min(outMaxHeight, (int) (frame.getHeight() * scale)));
                    // A new bitmap is created only when the size changes; otherwise the
                    // retriever's bitmap is passed on.
                    if (w != frame.getWidth() || h != frame.getHeight()) {
                        frame = Bitmap.createScaledBitmap(frame, w, h, true);
                    }
                    if (listener != null) {
                        listener.onFrameExtract(frame, timeUs, first);
                    }
                    first = false;
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                // String.valueOf turns a null message into the text "null", so the listener gets a
                // non-null string.
                listener.onFrameExtractFailed(String.valueOf(e.getMessage()));
            }
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Errors from release are only printed, so onFinish still follows.
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
        return true;
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The times of the video track's sync samples within [start, end]. */
    private static java.util.List<Long> syncSampleTimes(String path, long start, long end) throws java.io.IOException {
        java.util.ArrayList<Long> times = new java.util.ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    break;
                }
            }
            // Seeking to the previous sync sample starts at or before start; the start check below
            // drops any key frame that lies before start.
            extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // Every sample is visited until the track ends (negative time) or a sample lies past
            // end; only sync samples are collected.
            while (extractor.getSampleTime() >= 0 && extractor.getSampleTime() <= end) {
                if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 && extractor.getSampleTime() >= start) {
                    times.add(extractor.getSampleTime());
                }
                if (!extractor.advance()) {
                    break;
                }
            }
        } finally {
            extractor.release();
        }
        if (times.isEmpty()) {
            // When no key frame lies in the range, the start time itself is used, so at least one
            // frame is requested.
            times.add(start);
        }
        return times;
    }
}
