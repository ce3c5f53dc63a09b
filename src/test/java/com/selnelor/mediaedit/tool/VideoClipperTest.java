/*
 * Calls VideoClipper.start with a source file that does not exist and requires false for each
 * request. The requests cover a range under half a second, one that ends before it starts, a crop
 * with no width left, and a valid range.
 */
package com.selnelor.mediaedit.tool;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoClipperTest {

    /**
     * Its callbacks ignore everything, since only start's return value is checked.
     */
    private static final VideoClipper.OnComposerStateListener LISTENER = new VideoClipper.OnComposerStateListener() {
        @Override
        public void onInterrupt(String inputPath, String outputPath) {
        }

        @Override
        public void onFinish(String inputPath, String outputPath, long costTime) {
        }

        @Override
        public void onProgress(String inputPath, String outputPath, int percent) {
        }
    };

    /**
     * The output path is the input path plus ".out.mp4", and the other two crop arguments are
     * fixed at 0.
     */
    private boolean clip(String in, float left, float right, long start, long end) {
        return new VideoClipper().start(in, in + ".out.mp4", left, 0, right, 0, start, end,
                VideoClipper.EComposeQualityType.EQualityNormal, new AtomicBoolean(), LISTENER);
    }

    @Test
    public void clipRangeAndCropAreChecked() {
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.mp4").getPath();
        // under half a second, or ending before it starts
        assertFalse(clip(missing, 0, 0, 1_000_000, 1_400_000));
        // Ends at 1 s after starting at 2 s.
        assertFalse(clip(missing, 0, 0, 2_000_000, 1_000_000));
        // a crop that leaves no width
        assertFalse(clip(missing, 0.6F, 0.5F, 0, -1));
        // a valid request still needs the source file
        assertFalse(clip(missing, 0, 0, 0, 1_000_000));
    }
}
