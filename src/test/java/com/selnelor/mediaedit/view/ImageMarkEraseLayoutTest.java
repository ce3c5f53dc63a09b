/*
 * Robolectric tests, run with native graphics, of a layout that takes tapped marks on a loaded
 * image and writes a copy in which the marked region is smoothed. The first test writes a black
 * and white checkerboard PNG to the cache folder and lays the layout out at 200x200. It loads the
 * image and idles the main looper until a preview bitmap exists, then adds one mark and starts
 * processing. It waits for the listener to record the output path and compares the decoded JPEG
 * with the source, pixel by pixel. The second test checks that a mark is still removed by its id
 * after its rect has been moved.
 */
package com.selnelor.mediaedit.view;

import static org.junit.Assert.assertEquals;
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

// Under legacy graphics the marked region comes out unblurred; native graphics draws as Android does.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMarkEraseLayoutTest {

    /**
     * Set only by the listener: the output path on success, or "failed: " plus the description on
     * failure. It stays null until one of them runs, which is what waitFor polls.
     */
    private String finished;

    /**
     * Checks done, runs the pending main-looper tasks and sleeps 10 ms between checks, for at most
     * 10 s. On timeout it returns quietly, so the assertions that follow are what report the
     * failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Exact 200x200 specs make the view the same size as the source image, so view and image
     * coordinates match one to one.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
    }

    @Test
    public void erasingBlursTheTappedRegionOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a 200x200 checkerboard of 8px black and white cells
        Bitmap source = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The colour follows the parity of (x/8 + y/8): (0,0) is black, (8,0) is white and
                // (8,8) is black again, so every 8th column and row is a cell edge.
                source.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File in = new File(app.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            // PNG is lossless, so the file the layout loads holds exactly the pixels of source
            // that the later comparison uses.
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String outPath = new File(app.getCacheDir(), "erased.jpg").getPath();

        ImageMarkEraseLayout layout = new ImageMarkEraseLayout(app, Robolectric.buildAttributeSet().build());
        layOut(layout);
        layout.setOutputImagePath(outPath);
        layout.setOnProcessStateListener(new ImageMarkEraseLayout.OnProcessStateListener() {
            @Override
            public void onProcessFailed(String inputImagePath, String outputImagePath, String desc) {
                finished = "failed: " + desc;
            }

            @Override
            public void onProcessFinished(String inputImagePath, String outputImagePath) {
                finished = outputImagePath;
            }
        });
        // The preview is ready only some time after the path is accepted, so the test waits for
        // previewBitmap and then lays the layout out again before placing a mark.
        assertTrue(layout.setInputImagePath(in.getPath()));
        waitFor(() -> layout.previewBitmap != null);
        layOut(layout);

        // a tap at the middle puts an 80x80 mark around it
        layout.addEraseLayer(100, 100);
        // Both the view and the image are 200 wide, so the box of 40 px each side of the tap maps
        // to image pixels unchanged: 100-40=60 up to 100+40=140.
        assertEquals(new Rect(60, 60, 140, 140), layout.cropImageView.getActualCropRect(layout.eraseRects.get(0)));
        assertTrue(layout.startProcess());
        waitFor(() -> finished != null);
        assertEquals(outPath, finished);

        Bitmap result = BitmapFactory.decodeFile(outPath);
        int inside = 0;
        // x stops at 198 because every pixel is also read against its right-hand neighbour. Only
        // the green channel is read, since black and white source pixels have equal channels.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 199; x++) {
                int value = Color.green(result.getPixel(x, y));
                // Inside, x runs 60..138 so that both x and x+1 lie in the 60..140 mark, and the
                // largest neighbour step is kept. The band from 56 to 144 lies in JPEG blocks that
                // touch the mark and is checked by neither branch. Outside it, each pixel must
                // stay within 16 of the source, which leaves room for JPEG rounding.
                if (x >= 60 && x < 139 && y >= 60 && y < 140) {
                    inside = Math.max(inside, Math.abs(Color.green(result.getPixel(x + 1, y)) - value));
                } else if (x < 56 || x >= 144 || y < 56 || y >= 144) {
                    // the 8x8 JPEG blocks that do not touch the mark
                    assertEquals("at " + x + "," + y, Color.green(source.getPixel(x, y)), value, 16);
                }
            }
        }
        // neighbours in the source differ by 255 across each cell edge
        assertTrue("largest step inside " + inside, inside < 64);
    }

    /**
     * A mark's id must stay valid for removal even after its rect has been changed in place.
     */
    @Test
    public void movedMarkIsRemovedByItsId() {
        ImageMarkEraseLayout layout = new ImageMarkEraseLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        layOut(layout);
        int id = layout.addEraseLayer(100, 100);
        // a drag moves the very Rect the mark was added with
        layout.eraseRects.get(0).offset(20, 10);
        // Removal is by id alone: the count drops to 0 even though the stored rect has moved by
        // (20,10) since it was added.
        layout.removeEraseLayer(id);
        assertEquals(0, layout.getMarkLayerCount());
    }
}
