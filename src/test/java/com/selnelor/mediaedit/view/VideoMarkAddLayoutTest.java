/*
 * Robolectric tests, with native graphics and the SurfaceEncoder codec shadow, of a layout that
 * places marks over a video preview and composes the marked video. The main test builds a
 * one-second 64x48 test video and shows a 64x48 preview in a 128x96 layout. It adds an image mark
 * filled with red and composes twice, waiting each time for the listener. The first run checks the
 * mark's box mapped into frame pixels and the bitmap drawn for it. The second run starts the mark
 * after the video's last frame and checks that no bitmap is left. The second test checks that a
 * layout built with the one-argument constructor accepts marks.
 */
package com.selnelor.mediaedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.vellatro.mediaeditbase.MediaComposerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = MediaComposerTest.SurfaceEncoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoMarkAddLayoutTest {

    /**
     * Written by the listener: the output path on success, or "failed: " plus the error text on
     * failure. composes resets it to null before each run.
     */
    private String finished;

    @Test
    public void shortVideoComposesWithItsImageMarkDrawnInItsFrames() throws Exception {
        // Robolectric gives every codec the info of the first codec listed, so the encoder is
        // listed before videoFile adds its decoder.
        MediaComposerTest.addEncoder();
        Application app = RuntimeEnvironment.getApplication();
        // The clip lasts 1,000,000 µs, one second, and has no sample bytes.
        String video = MediaComposerTest.videoFile("clip.mp4", 1_000_000, new byte[0]);
        String outPath = new File(app.getCacheDir(), "marked.mp4").getPath();

        VideoMarkAddLayout layout = new VideoMarkAddLayout(app, Robolectric.buildAttributeSet().build());
        // The 64x48 preview in a 128x96 view scales by 0.5 on both axes, which is how the mark's
        // 80x80 view box becomes 40x40 in the frame.
        layout.setPreviewImageSource(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        layout.measure(View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 128, 96);
        // addMark returns the mark's id, which the later calls take to address this mark.
        int mark = layout.addMark(VideoMarkAddLayout.EMarkLayerType.EImageLayer);
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        assertTrue(layout.setMarkImageLayerSource(mark, red));
        layout.setInputVideoPath(video);
        layout.setOutputVideoPath(outPath);
        layout.setOnProcessStateListener(new VideoMarkAddLayout.OnProcessStateListener() {
            @Override
            public void onProcessFailed(String inputVideoPath, String outputVideoPath, String errDesc) {
                finished = "failed: " + errDesc;
            }

            @Override
            public void onProcessFinished(String inputVideoPath, String outputVideoPath) {
                finished = outputVideoPath;
            }

            @Override
            public void onProgress(String inputVideoPath, String outputVideoPath, int fProgress) {
            }

            @Override
            public Bitmap onGetExternalLayerCanvasBitmap(String inputVideoPath, String outputVideoPath, int externalLayerID) {
                return null;
            }
        });
        composes(layout, outPath);
        // data is taken from the first compose and read again after the second. The expected rect
        // is the 40x40 box centred in the frame: (64-40)/2=12 and (48-40)/2=4.
        VideoMarkAddLayout.VideoMarkAddData data = layout.processData.marks.get(0);
        // the mark's 80x80 box in the 128x96 view is 40x40 in the 64x48 frame, with the image drawn in it
        assertEquals(new Rect(12, 4, 52, 44), data.drawRect);
        assertEquals(Color.RED, data.layerBitmap.getPixel(data.layerBitmap.getWidth() / 2, data.layerBitmap.getHeight() / 2));

        // the frames end with the video: at 25 fps the last one (and the one drawn ahead) is before 1080 ms
        layout.setMarkFrameStartFrame(1080);
        // The output path is the same for both runs, and composes clears finished first, so a
        // stale result from the first run cannot pass this check.
        composes(layout, outPath);
        assertNull(data.layerBitmap);
    }

    /**
     * Starts a compose, then polls up to 400 times, 50 ms apart (about 20 s), idling the main
     * looper so the listener callbacks are delivered. It then requires the output path, not a
     * "failed: " text.
     */
    private void composes(VideoMarkAddLayout layout, String outPath) throws InterruptedException {
        finished = null;
        assertTrue(layout.startProcess());
        for (int i = 0; i < 400 && finished == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(outPath, finished);
    }

    @Test
    public void layoutMadeInCodeTakesMarks() {
        VideoMarkAddLayout layout = new VideoMarkAddLayout(RuntimeEnvironment.getApplication());
        // the one-argument constructor makes the crop view too
        layout.setPreviewImageSource(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        layout.measure(View.MeasureSpec.makeMeasureSpec(128, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 128, 96);
        // A nonzero id means the mark was added, which needs the crop view that this constructor
        // creates.
        assertNotEquals(0, layout.addMark(VideoMarkAddLayout.EMarkLayerType.EImageLayer));
    }
}
