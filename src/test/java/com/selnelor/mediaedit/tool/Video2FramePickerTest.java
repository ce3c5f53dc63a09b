/*
 * Describes a fake video to Robolectric's media shadows: one 32 by 24 AVC track, a duration of
 * 1000 ms and one frame at time 0. The test then runs Video2FramePicker on it and polls the main
 * looper until the listener reports that extraction has finished. Exactly one frame must have been
 * written to a non-empty cache file.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Video2FramePickerTest {

    @Test
    public void framesAreHandedAndCached() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File video = new File(dir, "frames.mp4");
        // The path must exist on disk, but one byte is enough, since the shadows supply the track,
        // duration and frame for this data source.
        Files.write(video.toPath(), new byte[]{0});
        DataSource source = DataSource.toDataSource(video.getPath());
        // no samples: Robolectric's extractor moves on only by reading, so the one frame is the start's
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 32, 24), new byte[0]);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The one bitmap the retriever hands back, at time 0.
        ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));

        ArrayList<String> cached = new ArrayList<>();
        // Atomic because the finish callback may run on a thread other than the test's.
        AtomicBoolean finished = new AtomicBoolean();
        File cache = new File(dir, "frame-cache");
        // startExtract must accept the request before any frame work is waited for.
        assertTrue(new Video2FramePicker().startExtract(RuntimeEnvironment.getApplication(), video.getPath(), cache.getPath(),
                new Video2FramePicker.OnFramePickerStateListener() {
                    @Override
                    public boolean onFramePreExtract(String fullPath, String outputCacheFolderPath, long timestamp) {
                        return false;
                    }

                    @Override
                    public void onFrameExtract(String fullPath, String outputCacheFolderPath, long timestamp, Bitmap frame) {
                    }

                    @Override
                    public void onFrameAfterExtract(String fullPath, String outputCacheFolderPath, long timestamp, String cacheFilePath) {
                        // Each frame written to the cache adds its file path here.
                        cached.add(cacheFilePath);
                    }

                    @Override
                    public void onAllFrameExtractFinished(String fullPath, String outputCacheFolderPath) {
                        finished.set(true);
                    }

                    @Override
                    public void onError(String fullPath, String outputCacheFolderPath, String error) {
                    }

                    @Override
                    public void onGetVideoInformation(String fullPath, long durationMicroseconds, int width, int height, int rotation) {
                    }
                }));
        // Up to 100 rounds of a 50 ms sleep followed by an idle of the main looper, roughly 5
        // seconds, stopping early once finished is set.
        for (int i = 0; i < 100 && !finished.get(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(finished.get());
        assertEquals(1, cached.size());
        // A non-empty file shows the frame's bitmap was actually written.
        assertTrue(new File(cached.get(0)).length() > 0);
    }
}
