package com.selnelor.mediaedit.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilsTest {

    private static byte[] pcm(int... samples) {
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return bytes;
    }

    @Test
    public void stereoSplitsIntoItsSidesAndMonoDoublesBack() {
        byte[] stereo = pcm(1000, -2000, 3000, -4000);
        assertArrayEquals(pcm(1000, 3000), Utils.getPCM16MonoBytesFromPCM16StereoBytes(stereo, true, null));
        assertArrayEquals(pcm(-2000, -4000), Utils.getPCM16MonoBytesFromPCM16StereoBytes(stereo, false, null));
        assertArrayEquals(pcm(1000, 1000, 3000, 3000), Utils.pcmMonoToPCMStereo(pcm(1000, 3000)));
    }

    @Test
    public void volumeScalesAndClampsLoudSamples() {
        byte[] out = new byte[6];
        Utils.setPCM16BytesVolume(pcm(100, 30000, -30000), out, 2.0F);
        assertArrayEquals(pcm(200, 127 << 8, -127 << 8), out);
    }
}
