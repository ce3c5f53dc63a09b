/*
 * Runs YUV2BitmapConverter against two Robolectric shadows that make RenderScript convert pixels.
 * DeviceAllocation keeps the bytes copied in and the colours written out. DeviceYuvToRgb's forEach
 * reads the input allocation's bytes, converts them to colours and stores them on the output
 * allocation, from which copyTo fills the Bitmap. The test encodes one RGB colour as a 4x2 NV21
 * frame, converts it with a 90 degree turn and expects a 2x4 bitmap of that colour. NATIVE
 * graphics mode gives the bitmaps real pixel storage.
 */
package com.vellatro.mediaeditbase;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class,
        shadows = {YUV2BitmapConverterTest.DeviceAllocation.class, YUV2BitmapConverterTest.DeviceYuvToRgb.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YUV2BitmapConverterTest {

    /** Robolectric's RenderScript keeps no allocation data: this one keeps it, as a device does. */
    @Implements(Allocation.class)
    public static class DeviceAllocation {
        /**
         * Set by copyFrom on the input allocation and read by the intrinsic's forEach.
         */
        byte[] bytes;
        /**
         * Set by forEach on the output allocation. copyTo needs forEach to have run on it first.
         */
        int[] colors;

        @Implementation
        protected void copyFrom(byte[] data) {
            // Cloning keeps later writes to the caller's array out of the conversion.
            bytes = data.clone();
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            // The stride equals the width, so colors must hold exactly width x height pixels.
            bitmap.setPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /** The intrinsic's NV21 to RGBA conversion (BT.601 video range, as Android's RenderScript driver does it). */
    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class DeviceYuvToRgb {
        private Allocation input;

        @Implementation
        protected void setInput(Allocation in) {
            input = in;
        }

        @Implementation
        protected void forEach(Allocation out) {
            // The allocation passed to setInput must already have been filled through copyFrom.
            byte[] yuv = ((DeviceAllocation) Shadow.extract(input)).bytes;
            int w = out.getType().getX();
            int h = out.getType().getY();
            int[] colors = new int[w * h];
            for (int i = 0; i < colors.length; i++) {
                // NV21 stores the w*h luma bytes first, then one V,U pair per 2x2 block. The
                // pair's row is the pixel row halved, and the column is rounded down to even. With
                // w=4: i=5 (row 1, column 1) gives 8+0+0=8, and i=3 gives 8+0+2=10.
                int c = w * h + i / w / 2 * w + (i % w & ~1);
                // Video range puts black at luma 16. The & 0xFF reads bytes such as 235 as
                // unsigned.
                int y = (yuv[i] & 0xFF) - 16;
                // NV21 puts V before U in each pair.
                int v = (yuv[c] & 0xFF) - 128;
                int u = (yuv[c + 1] & 0xFF) - 128;
                // BT.601 coefficients are scaled by 256 (298≈1.164·256, 409≈1.596·256). The +128
                // rounds before the >>8.
                colors[i] = Color.rgb(clamp((298 * y + 409 * v + 128) >> 8), clamp((298 * y - 100 * u - 208 * v + 128) >> 8),
                        clamp((298 * y + 516 * u + 128) >> 8));
            }
            ((DeviceAllocation) Shadow.extract(out)).colors = colors;
        }

        /**
         * Saturated colours can overshoot, e.g. a large u pushes blue past 255.
         */
        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }

    @Test
    public void oneColourFrameGivesThatColourTurned() {
        int r = 200, g = 60, b = 40;
        // 4x2 luma bytes plus half as many chroma bytes: 8 + 4 = 12.
        byte[] nv21 = new byte[4 * 2 * 3 / 2];
        // The forward BT.601 transform of (200, 60, 40) gives Y = 16 + 21893.6/256 ≈ 102.
        Arrays.fill(nv21, 0, 8, (byte) Math.round(16 + (65.738 * r + 129.057 * g + 25.064 * b) / 256));
        for (int i = 8; i < nv21.length; i += 2) {
            // V ≈ 128 + 16107.2/256 ≈ 191, stored as a negative byte that the & 0xFF above
            // restores. U ≈ 128 − 7561.1/256 ≈ 98. Converting back gives (201, 61, 40).
            nv21[i] = (byte) Math.round(128 + (112.439 * r - 94.154 * g - 18.285 * b) / 256);
            nv21[i + 1] = (byte) Math.round(128 + (-37.945 * r - 74.494 * g + 112.439 * b) / 256);
        }
        YUV2BitmapConverter converter = new YUV2BitmapConverter();
        converter.initConverter(RuntimeEnvironment.getApplication());
        // Turning a 4x2 frame by 90 degrees gives a 2-wide, 4-tall bitmap.
        Bitmap bitmap = converter.convertNV21Bytes2BitmapARGB8888(nv21, 4, 2, 90);
        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 2; x++) {
                int pixel = bitmap.getPixel(x, y);
                assertEquals(255, Color.alpha(pixel));
                // A tolerance of 3 covers rounding in both directions, such as red coming back as
                // 201.
                assertEquals(r, Color.red(pixel), 3);
                assertEquals(g, Color.green(pixel), 3);
                assertEquals(b, Color.blue(pixel), 3);
            }
        }
    }
}
