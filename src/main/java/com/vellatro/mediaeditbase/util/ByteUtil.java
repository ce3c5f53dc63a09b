/*
 * Converts between byte arrays and Java numbers for PCM audio work. Multi-byte values are read and
 * written little-endian, except in bytesToLong and longToBytes, which use the platform's native
 * byte order. Doubles become bytes or shorts either by hard clamping to the type's range or by
 * soft scaling, which first divides by the peak that getMax finds. Every method that returns an
 * array allocates a new one.
 */
package com.vellatro.mediaeditbase.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ByteUtil {
    /**
     * Concatenates bt1 then bt2 into a new array, giving the same result as merger; a null
     * argument throws NullPointerException at .length.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length + bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    public static int bytesToInt(byte[] bAudioData) {
        return ByteUtil.bytesToInt(bAudioData, 0);
    }

    // Little-endian: the byte at offset is the least significant one
    public static int bytesToInt(byte[] bAudioData, int offset) {
        int mask = 0xff;
        int temp = 0;
        int res = 0;
        // Walks from the highest byte down, shifting the result left each time, so bytes {0x01,
        // 0x02, 0x03, 0x04} at offset 0 give 0x04030201; offset + 3 must lie within the array.
        for (int i = 3; i >= 0; i--) {
            res <<= 8;
            temp = bAudioData[i + offset] & mask;
            res |= temp;
        }
        return res;
    }

    public static long bytesToLong(byte[] bAudioData) {
        // Native order, so the result matches longToBytes on the same platform; the direct buffer
        // starts zeroed, so fewer than 8 input bytes leave the rest zero, and more than 8 throw
        // BufferOverflowException.
        ByteBuffer buffer = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder());
        buffer.put(bAudioData, 0, bAudioData.length);
        return buffer.getLong(0);
    }

    public static short[] bytesToShorts(byte[] bAudioData) {
        // The length halves and rounds down, so an odd trailing byte is ignored; each pair is read
        // low byte first, so {0x34, 0x12} becomes 0x1234.
        short[] audioData = new short[bAudioData.length >> 1];
        for (int i = 0; i < audioData.length; i++) {
            int index = i * 2;
            int A = bAudioData[index] & 0x000000FF;
            int B = bAudioData[index + 1] & 0x000000FF;
            audioData[i] = (short) ((B << 8) | A);
        }
        return audioData;
    }

    public static short[] bytesToShorts(byte[] bAudioData, int channels) {
        // Rounds the sample count down to whole frames: 10 bytes with 2 channels give 10 / 4 * 2 =
        // 4 shorts, and 0 channels throws ArithmeticException.
        final int length = bAudioData.length / (2 * channels) * channels;
        short[] audioData = new short[length];
        int index = 0;
        int dataIndex = 0;
        // Stops at the rounded length, so a trailing partial frame is dropped.
        while (dataIndex < length) {
            int A = bAudioData[index] & 0x000000FF;
            // Leaving B signed gives the same result as masking it, because the short cast keeps
            // only the low 16 bits.
            int B = bAudioData[index + 1];
            audioData[dataIndex] = (short) ((B << 8) | A);
            index += 2;
            dataIndex++;
        }
        return audioData;
    }

    public static String bytesToStr(byte[] bytes) {
        return Arrays.toString(bytes);
    }

    public static byte[] doublesToHardBytes(double[] value) {
        byte[] ret = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            double temp = value[i];
            // Both bounds are clamped before the cast.
            if (temp > Byte.MAX_VALUE) {
                temp = Byte.MAX_VALUE;
            } else if (temp < Byte.MIN_VALUE) {
                temp = Byte.MIN_VALUE;
            }
            // The cast truncates toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
            ret[i] = (byte) temp;
        }
        return ret;
    }

    public static short[] doublesToHardShorts(double[] value) {
        short[] ret = new short[value.length];
        for (int i = 0; i < value.length; i++) {
            double temp = value[i];
            if (temp > Short.MAX_VALUE) {
                temp = Short.MAX_VALUE;
            } else if (temp < Short.MIN_VALUE) {
                temp = Short.MIN_VALUE;
            }
            ret[i] = (short) temp;
        }
        return ret;
    }

    public static byte[] doublesToSoftBytes(double[] value) {
        // Because getMax starts from 0, an array with no positive value keeps rate 1.0; a peak of
        // 254 gives rate 254 / 128 = 1.984, which maps 254 to 128, and the clamp then lowers that
        // to 127.
        double max = getMax(value);
        double rate = 1.0;
        if (max > Byte.MAX_VALUE) {
            rate = max / (Byte.MAX_VALUE + 1);
        }
        byte[] ret = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            double temp = value[i] / rate;
            if (temp > Byte.MAX_VALUE) {
                temp = Byte.MAX_VALUE;
            }
            ret[i] = (byte) temp;
        }
        return ret;
    }

    public static short[] doublesToSoftShorts(double[] value) {
        double max = getMax(value);
        double rate = 1.0;
        // Scales so the peak maps to the short range, then clamped to Short.MAX_VALUE.
        if (max > Short.MAX_VALUE) {
            // For example, a peak of 65536 gives rate 65536 / 32768 = 2, which halves every
            // sample.
            rate = max / (Short.MAX_VALUE + 1);
        }
        short[] ret = new short[value.length];
        for (int i = 0; i < value.length; i++) {
            double temp = value[i] / rate;
            if (temp > Short.MAX_VALUE) {
                temp = Short.MAX_VALUE;
            }
            ret[i] = (short) temp;
        }
        return ret;
    }

    public static byte[] floatToBytes(float no) {
        int bits = Float.floatToIntBits(no);
        int n = 4;
        byte[] buf = new byte[n];
        for (int i = 0; i < n; i++) {
            // Fills buf big-endian from the IEEE 754 bits, and the swap loop below then reverses
            // it, so 1.0f (bits 0x3F800000) ends as {0x00, 0x00, 0x80, 0x3F}.
            buf[i] = (byte) (bits >> (32 - (i + 1) * 8));
        }
        byte[] lstByte = new byte[4];
        System.arraycopy(buf, 0, lstByte, 0, n);
        int len = lstByte.length;
        int c = len / 2;
        for (int i = 0; i < c; i++) {
            byte temp = lstByte[i];
            lstByte[i] = lstByte[len - i - 1];
            lstByte[len - i - 1] = temp;
        }

        return lstByte;
    }

    /**
     * The result is never below 0, and it is 0 for an empty array.
     */
    public static double getMax(double[] value) {
        double max = 0;
        for (int i = 0; i < value.length; i++) {
            if (value[i] > max) {
                max = value[i];
            }
        }
        return max;
    }

    public static byte[] intToBytes(int value) {
        byte[] byte_src = new byte[4];
        byte_src[0] = (byte) (value & 0xFF);
        byte_src[1] = (byte) ((value >> 8) & 0xFF);
        byte_src[2] = (byte) ((value >> 16) & 0xFF);
        byte_src[3] = (byte) ((value >> 24) & 0xFF);
        return byte_src;
    }

    /**
     * long到byte[]的转换
     */
    public static byte[] longToBytes(long number) {
        // A heap buffer, since array() needs a backing array and a direct buffer need not have one.
        ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
        buffer.putLong(0, number);
        return buffer.array();
    }

    public static byte[] merger(byte[] byte1, byte[] byte2) {
        byte[] byte3 = new byte[byte1.length + byte2.length];
        System.arraycopy(byte1, 0, byte3, 0, byte1.length);
        System.arraycopy(byte2, 0, byte3, byte1.length, byte2.length);
        return byte3;
    }

    public static byte[] shortToBytes(short value) {
        byte[] bt = new byte[2];
        bt[0] = (byte) (value & 0xFF);
        bt[1] = (byte) ((value >> 8) & 0xFF);
        return bt;
    }

    public static byte[] shortToBytes(short[] value) {
        final int len = value.length;
        byte[] ret = new byte[len << 1];
        for (int i = 0; i < len; i++) {
            int index = i * 2;
            // The byte casts keep the low 8 bits, so each short is stored low byte first, which is
            // the layout bytesToShorts reads.
            ret[index] = (byte) value[i];
            ret[index + 1] = (byte) (value[i] >> 8);
        }
        return ret;
    }

    public static double[] shortsToDoubles(short[] shorts) {
        // Always copies exactly the first 512 samples: a shorter array throws
        // ArrayIndexOutOfBoundsException, and anything past 512 is ignored.
        double[] doubles = new double[512];
        for (int i = 0; i < 512; i++) {
            doubles[i] = shorts[i];
        }
        return doubles;
    }

    public static byte[] strToBytes(String s) {
        return s.getBytes();
    }
}
