/*
 * Builds little-endian 16-bit PCM and raw 8-bit samples and checks the conversions in Utils. These
 * are splitting stereo into one side, doubling mono into stereo, widening 8-bit samples to 16-bit,
 * and scaling volume with clamping.
 */
package com.selnelor.mediaedit.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UtilsTest {

    /**
     * Writes each sample low byte first; for example, 1000 = 0x03E8 becomes the bytes E8 03.
     */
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
        // Stereo frames interleave left and right, so true picks the samples at even positions and
        // false picks those at odd positions.
        assertArrayEquals(pcm(1000, 3000), Utils.getPCM16MonoBytesFromPCM16StereoBytes(stereo, true, null));
        assertArrayEquals(pcm(-2000, -4000), Utils.getPCM16MonoBytesFromPCM16StereoBytes(stereo, false, null));
        assertArrayEquals(pcm(1000, 1000, 3000, 3000), Utils.pcmMonoToPCMStereo(pcm(1000, 3000)));
    }

    @Test
    public void eightBitStereoSplitsAndWidensEverySample() {
        byte[] stereo = {1, 2, 3, 4, 5, 6};
        assertArrayEquals(new byte[]{1, 3, 5}, Utils.getPCM8MonoBytesFromPCM8StereoBytes(stereo, true, null));
        assertArrayEquals(new byte[]{2, 4, 6}, Utils.getPCM8MonoBytesFromPCM8StereoBytes(stereo, false, null));
        // 0x80 maps to zero, 0x90 to 0x1000 (bytes 00 10), and 0x70 to a negative value, so the
        // unsigned midpoint becomes the signed zero.
        assertArrayEquals(new byte[]{0, 0, 0, 0x10, (byte) 0xFF, (byte) 0xF0},
                Utils.bytes8ToBytes16(new byte[]{(byte) 0x80, (byte) 0x90, 0x70}, null));
    }

    @Test
    public void volumeScalesAndClampsLoudSamples() {
        byte[] out = new byte[6];
        Utils.setPCM16BytesVolume(pcm(100, 30000, -30000), out, 2.0F);
        // 100 doubles to 200, but 30000 doubled would be 60000, which is past the 16-bit range, so
        // it is clamped to 127 << 8 = 32512, and -30000 to -32512.
        assertArrayEquals(pcm(200, 127 << 8, -127 << 8), out);
    }
}
