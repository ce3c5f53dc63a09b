/*
 * Checks that ImageMarkAddLayout merges an image mark into the picture at the place its box shows
 * on screen, and that a layout built in code accepts marks. The first test saves a white 400x200
 * PNG and loads it into a 200x200 layout. It then adds an image layer, gives it a red bitmap and
 * starts the merge. Finally it compares pixels of the saved JPEG against the box mapped back to
 * picture coordinates. waitUntil drives the main looper so that work posted there completes, and
 * the listener reports through the finished field.
 */
package com.selnelor.mediaedit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMarkAddLayoutTest {

    /**
     * Stays null until the listener reports. A failure is stored as "failed: " plus the error
     * text, so the assertEquals message shows it.
     */
    private String finished;

    private static void layOut(View view) {
        // EXACTLY specs force 200x200, whatever size the layout would otherwise choose.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // Runs at most 1000 rounds of about 10 ms each. On timeout it returns without failing,
        // leaving the assertion after it to fail.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void imageMarkIsMergedAtItsBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        File in = new File(app.getCacheDir(), "white.png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String outPath = new File(app.getCacheDir(), "marked.jpg").getPath();

        ImageMarkAddLayout layout = new ImageMarkAddLayout(app, Robolectric.buildAttributeSet().build());
        layOut(layout);
        layout.setOutputImagePath(outPath);
        layout.setOnProcessStateListener(new ImageMarkAddLayout.OnProcessStateListener() {
            @Override
            public Bitmap onGetExternalLayerCanvasBitmap(String inputPicturePath, String outputPicturePath, int layerID) {
                return null;
            }

            @Override
            public void onProcessFinished(String inputPicturePath, String outputPicturePath) {
                finished = outputPicturePath;
            }

            @Override
            public void onProcessFailed(String inputPicturePath, String outputPicturePath, String errorInfo) {
                finished = "failed: " + errorInfo;
            }
        });
        assertTrue(layout.setInputImagePath(in.getPath()));
        // A non-null inputBitmap means loading has finished; the box expectations below are taken
        // after laying out again with the picture in place.
        waitUntil(() -> layout.inputBitmap != null);
        layOut(layout);

        // the picture is shown at half size in (0, 50, 200, 150); a new box is 80x80 in its middle
        int id = layout.addMark(ImageMarkAddLayout.EMarkLayerType.EImageLayer);
        assertNotEquals(0, id);
        // The scale is 200 / 400 = 0.5, so the picture fills 200x100, centred vertically. An 80x80
        // box centred at (100, 100) spans 60 to 140 on both axes.
        assertEquals(new Rect(60, 60, 140, 140), layout.markAddDataList.get(0).cropRect);
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);
        // The mark is only 10x10, yet the assertions below find the whole box red, so the mark is
        // stretched to fill the box.
        assertTrue(layout.setMarkImageLayerSource(id, mark));
        assertTrue(layout.startProcess());
        waitUntil(() -> finished != null);
        assertEquals(outPath, finished);

        Bitmap result = BitmapFactory.decodeFile(outPath);
        assertEquals(400, result.getWidth());
        assertEquals(200, result.getHeight());
        // the box is (120, 20, 280, 180) on the picture; 4 px either side of its edges is left
        // out for the JPEG
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                // Screen to picture: subtract the 50 px top offset and divide by 0.5. The top edge
                // becomes (60 - 50) / 0.5 = 20 and the bottom (140 - 50) / 0.5 = 180.
                boolean inside = x >= 124 && x < 276 && y >= 24 && y < 176;
                boolean outside = x < 116 || x >= 284 || y < 16 || y >= 184;
                if (inside || outside) {
                    int p = result.getPixel(x, y);
                    int expected = inside ? Color.RED : Color.WHITE;
                    // Each channel must be within 23 of red or white; pixels in the 8 px band
                    // straddling the box edges are not checked.
                    assertTrue("at " + x + "," + y + ": " + Integer.toHexString(p), Math.abs(Color.red(p) - Color.red(expected)) < 24
                            && Math.abs(Color.green(p) - Color.green(expected)) < 24 && Math.abs(Color.blue(p) - Color.blue(expected)) < 24);
                }
            }
        }
    }

    @Test
    public void layoutMadeInCodeTakesMarks() {
        // Built without an attribute set, unlike the layout in the first test.
        ImageMarkAddLayout layout = new ImageMarkAddLayout(RuntimeEnvironment.getApplication());
        layOut(layout);
        // the one-argument constructor makes the crop view too
        assertNotEquals(0, layout.addMark(ImageMarkAddLayout.EMarkLayerType.ETextLayer));
    }
}
