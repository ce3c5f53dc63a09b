package com.vellatro.mediaeditbase.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The native library itself, outside Robolectric (it needs no Android class). */
public class SmitEngineTest {

    @Test
    public void resamplerOutputLengthFollowsTheRateRatio() {
        AudioResampler resampler = new AudioResampler();
        assertTrue(resampler.create(44100, 22050, 1));
        ByteBuffer in = ByteBuffer.allocateDirect(8820).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 4410; i++) {
            in.putShort((short) (i * 7));
        }
        ByteBuffer out = ByteBuffer.allocateDirect(20000).order(ByteOrder.nativeOrder());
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
        assertEquals(0xFFFFFFFF, argb[0]);
        assertEquals(0xFF000000, argb[3]);

        int[] red = {0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000};
        byte[] yuv = new byte[6];
        PixelTool.argb8888ToNV21(red, yuv, 2, 2, false);
        PixelTool.yuvtoBGR(yuv, 2, 2, argb);
        assertTrue(Integer.toHexString(argb[0]), (argb[0] & 0xFF) > 240 && ((argb[0] >> 16) & 0xFF) < 16);
    }

    @Test
    public void mp3EncoderWritesMpegFrames() {
        MP3Encoder encoder = new MP3Encoder();
        encoder.init(44100, 2, 128000, 5);
        short[] pcm = new short[44100 * 2];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (10000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 44100));
        }
        byte[] mp3 = new byte[200000];
        int length = encoder.encode(pcm, mp3, pcm.length);
        length += encoder.flush(new byte[7200]);
        encoder.close();
        assertEquals((byte) 0xFF, mp3[0]);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // about one second at 128 kbit/s
        assertEquals(16000, length, 2000);
    }
}
