package com.vellatro.mediaeditbase.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageViewTest {

    /** A 400x200 bitmap of four 200x100 quadrants: red, green over blue, yellow. */
    public static Bitmap quadrants() {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                bitmap.setPixel(x, y, colors[(y / 100) * 2 + x / 200]);
            }
        }
        return bitmap;
    }

    /** Lays the view out at 300x300, where the bitmap is shown at (0, 75, 300, 225), 3/4 of its size. */
    public static void layOut(View view) {
        view.setLayoutParams(new FrameLayout.LayoutParams(300, 300));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
    }

    /** Asserts the crop is width x height with colour left of column split and colour right from it. */
    public static void assertCrop(Bitmap crop, int width, int height, int split, int left, int right) {
        assertEquals(width, crop.getWidth());
        assertEquals(height, crop.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                assertEquals("at " + x + "," + y, x < split ? left : right, crop.getPixel(x, y));
            }
        }
    }

    @Test
    public void cropRectOnTheViewMapsToTheBitmap() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(quadrants());
        layOut(view);
        // across the lower half's middle: the right half of blue and the left half of yellow
        Rect onView = new Rect(75, 150, 225, 225);
        view.addCropRect(onView);
        Rect r = view.getActualCropRect(view.getCropRectList().get(0));
        assertEquals(new Rect(100, 100, 300, 200), r);
        assertCrop(Bitmap.createBitmap(view.bitmap, r.left, r.top, r.width(), r.height()), 200, 100, 100, Color.BLUE, Color.YELLOW);
    }

    @Test
    public void theListFollowsTheRectsAddedAndRemoved() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(quadrants());
        layOut(view);
        view.addCropRect(new Rect(75, 150, 225, 225));
        assertEquals(1, view.getCropRectList().size());
        view.addCropRect(new Rect(10, 80, 60, 120));
        assertEquals(2, view.getCropRectList().size());
        view.removeCropRect(view.getCropRectList().get(0));
        assertEquals(1, view.getCropRectList().size());
    }
}
