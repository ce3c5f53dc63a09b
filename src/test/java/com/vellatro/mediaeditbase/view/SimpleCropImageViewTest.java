/*
 * Checks that SimpleCropImageView maps a crop rectangle drawn on the view into bitmap pixels and
 * clamps it to the picture's edges. It reuses CropImageViewTest's 400x200 quadrant bitmap and
 * 300x300 layout. It also checks the crop as fractions of the bitmap.
 */
package com.vellatro.mediaeditbase.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleCropImageViewTest {

    @Test
    public void cropRectOnTheViewMapsToTheBitmapWithinItsEdges() {
        SimpleCropImageView view = new SimpleCropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(CropImageViewTest.quadrants());
        // The bitmap is shown at (0, 75, 300, 225) and scaled by 0.75, so view coordinates divide
        // by 0.75 after the top offset is taken off.
        CropImageViewTest.layOut(view);
        // across the upper row's middle, reaching 25 px above the picture into the letterbox
        view.setCropRectList(new ArrayList<>(Collections.singletonList(new Rect(75, 50, 225, 150))));
        Rect onView = view.getCropRectList().get(0);
        // x: 75/0.75 = 100 and 225/0.75 = 300. y: (50 − 75)/0.75 ≈ −33 is clamped to 0, and (150 −
        // 75)/0.75 = 100.
        Rect r = view.getActualCropRect(onView);
        assertEquals(new Rect(100, 0, 300, 100), r);
        // In the top row, red ends at bitmap column 200, which is crop column 100 since the crop
        // starts at column 100.
        CropImageViewTest.assertCrop(Bitmap.createBitmap(view.bitmap, r.left, r.top, r.width(), r.height()), 200, 100, 100, Color.RED, Color.GREEN);
        // Left is 100/400 = 0.25 and top is 0/200 = 0. The third value, 0.25, equals the 100 px
        // left between the crop and the right edge ((400 − 300)/400). The 0.5 fits both 100/200
        // and (200 − 100)/200.
        assertEquals(new RectF(0.25F, 0F, 0.25F, 0.5F), view.getActualCropRectRatio(onView));
    }
}
