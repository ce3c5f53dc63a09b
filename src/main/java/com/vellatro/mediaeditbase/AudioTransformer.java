/*
 * writeBytesToStream decodes bytes into float samples in input, and process then runs two stages.
 * A Hann-windowed overlap-add reads input at a hop of hop*speed/pitch and writes fixed hops into
 * stretched. A linear resampler then steps through stretched by pitch and writes clamped 16-bit
 * samples into output, which readBytesFromStream drains. After each pass every buffer is shifted
 * so that its positions stay relative to the data not yet used. No method is synchronized.
 */
package com.vellatro.mediaeditbase;

/**
 * Changes the speed, pitch and volume of an interleaved 16-bit little-endian PCM stream.
 * Bytes go in with writeBytesToStream and come out with readBytesFromStream; flushStream pushes
 * out what is still held. Speed changes the duration and keeps the pitch (overlap-add time
 * stretch); pitch changes the pitch and keeps the duration (time stretch, then resampling).
 */
public class AudioTransformer {

    /**
     * At 44100 Hz this gives 1323 frames, which the even mask below lowers to 1322, with a hop of
     * 661.
     */
    private static final int WINDOW_MS = 30;

    private final int channelCount;
    private final int window;
    private final int hop;
    private final float[] hann;
    private float speed = 1.0F;
    private float pitch = 1.0F;
    private float volume = 1.0F;

    // time stretch state (frames are interleaved samples of all channels)
    private float[] input = new float[0];
    private int inputFrames;
    private double analysisPos;
    private float[] overlap;
    // resampler state
    private float[] stretched = new float[0];
    private int stretchedFrames;
    private double resamplePos;
    // output bytes
    private byte[] output = new byte[0];
    private int outputLength;
    private byte pendingByte;
    private boolean hasPendingByte;

    public AudioTransformer(int sampleRate, int channelCount) {
        this.channelCount = Math.max(1, channelCount);
        // The length is kept even so that hop is exactly half, and never below 16 frames for very
        // low sample rates.
        window = Math.max(16, sampleRate * WINDOW_MS / 1000) & ~1;
        hop = window / 2;
        hann = new float[window];
        for (int i = 0; i < window; i++) {
            // This is a periodic Hann window. Two copies offset by half a window sum to 1 at every
            // point, so the overlap-add keeps the level.
            hann[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / window));
        }
        // Holds the second half of the last windowed frame: one hop of frames for every channel.
        overlap = new float[hop * this.channelCount];
    }

    public void setSpeed(float speed) {
        // Non-positive values are ignored, so speed / pitch in process never divides by zero or
        // turns negative.
        if (speed > 0) {
            this.speed = speed;
        }
    }

    public void setPitch(float pitch) {
        if (pitch > 0) {
            this.pitch = pitch;
        }
    }

    public void setVolume(float volume) {
        // There is no range check here; the value scales each output sample before writeSample
        // clamps it to 16 bits.
        this.volume = volume;
    }

    public void writeBytesToStream(byte[] data, int length) {
        int start = 0;
        // A byte left over from the previous call is the low half of a sample, and the first byte
        // here is its high half.
        if (hasPendingByte && length > 0) {
            appendInput((short) ((pendingByte & 0xFF) | (data[0] << 8)));
            hasPendingByte = false;
            start = 1;
        }
        // Leaves an even number of bytes after start. For example, length 7 with no pending byte
        // gives end 6, and byte 6 waits for the next call.
        int end = start + ((length - start) & ~1);
        ensureInput((end - start) / 2);
        for (int i = start; i < end; i += 2) {
            // channelOffset carries across calls, so a frame may be split between writes;
            // inputFrames counts only complete frames.
            input[inputFrames * channelCount + channelOffset++] = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
            if (channelOffset == channelCount) {
                channelOffset = 0;
                inputFrames++;
            }
        }
        if (end < length) {
            pendingByte = data[end];
            hasPendingByte = true;
        }
        process(false);
    }

    /**
     * The channel slot to fill next in the partly built frame at index inputFrames.
     */
    private int channelOffset;

    private void appendInput(short sample) {
        ensureInput(1);
        input[inputFrames * channelCount + channelOffset++] = sample;
        if (channelOffset == channelCount) {
            channelOffset = 0;
            inputFrames++;
        }
    }

    private void ensureInput(int samples) {
        // The need counts the partial frame, the new samples and one window of frames for flush
        // padding. Growth doubles that need, so repeated appends stay amortized.
        int need = (inputFrames + 1) * channelCount + samples + window * channelCount;
        if (input.length < need) {
            float[] grown = new float[need * 2];
            System.arraycopy(input, 0, grown, 0, input.length);
            input = grown;
        }
    }

    public int readBytesFromStream(byte[] buffer, int length) {
        // Only whole 16-bit samples are copied. The rest of output is moved to the front for the
        // next read.
        int n = Math.min(length & ~1, outputLength);
        System.arraycopy(output, 0, buffer, 0, n);
        System.arraycopy(output, n, output, 0, outputLength - n);
        outputLength -= n;
        return n;
    }

    /** Processes everything held, padding the last window with silence. */
    public void flushStream() {
        process(true);
    }

    private void process(boolean flush) {
        // With speed 2 and pitch 1 the stretch is 2, which halves the length. With pitch 2 and
        // speed 1 it is 0.5, which doubles the length before the resampler takes every second
        // frame.
        float stretch = speed / pitch;
        if (stretch == 1.0F) {
            // no time stretch: the input passes on whole
            appendStretched(input, 0, inputFrames);
            // Moves the samples of a partly filled frame to the front, so a frame split between
            // writes survives.
            System.arraycopy(input, inputFrames * channelCount, input, 0, channelOffset);
            inputFrames = 0;
        } else {
            // Each analysis frame advances the input by hop*stretch frames but writes exactly hop
            // frames. With hop 661 and stretch 2, 1322 input frames yield 661 output frames.
            double analysisHop = hop * stretch;
            int frames = inputFrames;
            if (flush) {
                ensureInput(window * channelCount);
                // Silence after the held frames lets the last windows reach past the real end.
                java.util.Arrays.fill(input, inputFrames * channelCount, (inputFrames + window) * channelCount, 0F);
            }
            float[] out = new float[hop * channelCount];
            // Without flush, a window runs only when all of its frames are held. With flush, it
            // may run into the silent padding but must start before the held end.
            while ((int) analysisPos + window <= (flush ? frames + window : frames) && (!flush || analysisPos < frames)) {
                int base = (int) analysisPos;
                for (int i = 0; i < window; i++) {
                    for (int c = 0; c < channelCount; c++) {
                        float v = input[(base + i) * channelCount + c] * hann[i];
                        if (i < hop) {
                            // The window's first half is added to the stored half of the previous
                            // frame and output; its second half is kept for the next frame.
                            out[i * channelCount + c] = overlap[i * channelCount + c] + v;
                        } else {
                            overlap[(i - hop) * channelCount + c] = v;
                        }
                    }
                }
                appendStretched(out, 0, hop);
                analysisPos += analysisHop;
            }
            // Frames before the integer analysis position are dropped, and the fractional part
            // stays in analysisPos after the shift.
            int consumed = Math.min((int) analysisPos, inputFrames);
            System.arraycopy(input, consumed * channelCount, input, 0, (inputFrames - consumed) * channelCount + channelOffset);
            inputFrames -= consumed;
            analysisPos -= consumed;
            if (flush) {
                // After a flush the next stream starts clean: held input and the stored overlap
                // are cleared.
                inputFrames = 0;
                analysisPos = 0;
                java.util.Arrays.fill(overlap, 0F);
            }
        }
        resample(flush);
    }

    private void appendStretched(float[] src, int offset, int frames) {
        int need = (stretchedFrames + frames) * channelCount;
        if (stretched.length < need) {
            float[] grown = new float[need * 2];
            System.arraycopy(stretched, 0, grown, 0, stretchedFrames * channelCount);
            stretched = grown;
        }
        System.arraycopy(src, offset * channelCount, stretched, stretchedFrames * channelCount, frames * channelCount);
        stretchedFrames += frames;
    }

    private void resample(boolean flush) {
        // Without flush, the frame at the end is held back, because interpolation needs the frame
        // after the read position.
        int last = flush ? stretchedFrames : stretchedFrames - 1;
        while (resamplePos < last) {
            int index = (int) resamplePos;
            float frac = (float) (resamplePos - index);
            for (int c = 0; c < channelCount; c++) {
                float a = stretched[index * channelCount + c];
                // At the end of the data the frame is repeated instead of interpolated.
                float b = index + 1 < stretchedFrames ? stretched[(index + 1) * channelCount + c] : a;
                writeSample((a + (b - a) * frac) * volume);
            }
            // Stepping by pitch 2 takes every second frame, halving the length and raising the
            // pitch; the earlier stretch of 0.5 then restores the duration.
            resamplePos += pitch;
        }
        // Keeps the frame under resamplePos and everything after it, and carries the fraction
        // forward.
        int consumed = Math.min((int) resamplePos, stretchedFrames);
        System.arraycopy(stretched, consumed * channelCount, stretched, 0, (stretchedFrames - consumed) * channelCount);
        stretchedFrames -= consumed;
        resamplePos -= consumed;
        if (flush) {
            stretchedFrames = 0;
            resamplePos = 0;
        }
    }

    private void writeSample(float value) {
        if (output.length < outputLength + 2) {
            byte[] grown = new byte[Math.max(4096, output.length * 2)];
            System.arraycopy(output, 0, grown, 0, outputLength);
            output = grown;
        }
        int v = Math.round(value);
        // Clamping stops loud results or a high volume from wrapping around to the opposite sign.
        v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        // The low byte comes first, matching the little-endian input.
        output[outputLength++] = (byte) v;
        output[outputLength++] = (byte) (v >> 8);
    }
}
