/*
 * Works on raw byte arrays of 16-bit little-endian PCM: setPCMVolume multiplies each sample in
 * place and mixAudios adds several tracks into a new array. Both read a sample as low byte then
 * high byte, write it back the same way, and pass every result through clip so out-of-range values
 * saturate instead of wrapping.
 */
package com.vellatro.mediaeditbase;

import java.util.List;

/**
 * Mixes 16-bit little-endian PCM tracks and scales PCM volume, clipping to the 16-bit range.
 */
public class AudioMixer {

    public static class AudioTrackData {
        public byte[] audioBytes;
        public float volumeScaleRatio = 1.0F;
    }

    /**
     * Inside the short range the cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
     * Example: 20000 at volume 2.0 gives 40000, which returns 32767.
     */
    private static short clip(float value) {
        if (value > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (value < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) value;
    }

    /** Scales every sample of audioData in place and returns it. */
    public static byte[] setPCMVolume(byte[] audioData, float volRate) {
        if (audioData == null || volRate == 1.0F) {
            return audioData;
        }
        for (int i = 0; i + 1 < audioData.length; i += 2) {
            // The low byte is masked to stay unsigned while the high byte keeps its sign, so bytes
            // 0x00, 0x80 read as -32768. A trailing odd byte is never reached by the loop.
            short sample = (short) ((audioData[i] & 0xFF) | (audioData[i + 1] << 8));
            short scaled = clip(sample * volRate);
            audioData[i] = (byte) scaled;
            audioData[i + 1] = (byte) (scaled >> 8);
        }
        return audioData;
    }

    /** Sums the tracks sample by sample, each scaled by its volume; the result has the longest length. */
    public static byte[] mixAudios(List<AudioTrackData> audioTrackDatas) {
        if (audioTrackDatas == null || audioTrackDatas.isEmpty()) {
            return null;
        }
        int length = 0;
        for (AudioTrackData data : audioTrackDatas) {
            if (data != null && data.audioBytes != null) {
                // Null entries and null arrays are skipped; if none has data, length stays 0 and
                // an empty array is returned.
                length = Math.max(length, data.audioBytes.length);
            }
        }
        byte[] mixed = new byte[length];
        for (int i = 0; i + 1 < length; i += 2) {
            float sum = 0;
            for (AudioTrackData data : audioTrackDatas) {
                // Past the end of a shorter track it adds nothing, so the longer tracks play on
                // alone.
                if (data != null && data.audioBytes != null && i + 1 < data.audioBytes.length) {
                    short sample = (short) ((data.audioBytes[i] & 0xFF) | (data.audioBytes[i + 1] << 8));
                    sum += sample * data.volumeScaleRatio;
                }
            }
            short value = clip(sum);
            mixed[i] = (byte) value;
            mixed[i + 1] = (byte) (value >> 8);
        }
        return mixed;
    }
}
