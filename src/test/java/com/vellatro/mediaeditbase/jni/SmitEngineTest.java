package com.vellatro.mediaeditbase.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The native library itself. It runs in the same Robolectric sandbox as the tool tests, because a
 * JVM loads a native library into one class loader only; the MP3 encoder is tested through
 * Video2AudioPickerTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmitEngineTest {

    @Test
    public void resamplerOutputLengthFollowsTheRateRatio() {
        AudioResampler resampler = new AudioResampler();
        assertTrue(resampler.create(44100, 22050, 1));
        // 8820 bytes hold 4410 16-bit samples. Native byte order is used because the library reads
        // the buffer directly.
        ByteBuffer in = ByteBuffer.allocateDirect(8820).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 4410; i++) {
            // A ramp of i*7 makes each sample's value show its index. The highest, 30863, still
            // fits in a short.
            in.putShort((short) (i * 7));
        }
        ByteBuffer out = ByteBuffer.allocateDirect(20000).order(ByteOrder.nativeOrder());
        // Halving the rate turns 4410 input samples into 2205 output samples, which is 4410 bytes.
        assertEquals(4410, resampler.resampleEx(in, out, 8820));
        // every second input sample stands at half rate
        assertEquals((short) (20 * 7), out.getShort(20));
        assertEquals(4410, resampler.resample(in, out, 8820));
        resampler.destroy();
    }

    @Test
    public void yuvToRgbOnKnownPixels() {
        // 2x2 NV21: white on the top row, black below, chroma neutral
        byte[] nv21 = {(byte) 235, (byte) 235, 16, 16, (byte) 128, (byte) 128};
        int[] argb = new int[4];
        PixelTool.yuvtoRGB(nv21, 2, 2, argb);
        // Y=235 is white and Y=16 is black in video range.
        assertEquals(0xFFFFFFFF, argb[0]);
        assertEquals(0xFF000000, argb[3]);

        int[] red = {0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000};
        byte[] yuv = new byte[6];
        PixelTool.argb8888ToNV21(red, yuv, 2, 2, false);
        PixelTool.yuvtoBGR(yuv, 2, 2, argb);
        // yuvtoBGR swaps the channel order, so red must come back in the low byte and the high
        // byte must be near zero.
        assertTrue(Integer.toHexString(argb[0]), (argb[0] & 0xFF) > 240 && ((argb[0] >> 16) & 0xFF) < 16);
    }
}
