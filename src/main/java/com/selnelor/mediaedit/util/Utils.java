/*
 * Static helpers for a media editor. They cover raw PCM byte-array conversions: 8- and 16-bit
 * sample width, splitting and merging mono and stereo, chunk reversal, volume scaling, and
 * short/byte packing. They also cover screen, unit and geometry helpers. The 16-bit PCM methods
 * treat each sample as two little-endian bytes, and the 8-bit ones treat each byte as an unsigned
 * sample centred on 0x80. Several take an optional output array that is allocated when null (some
 * also when too short) and return whichever array was written. The methods share no state and can
 * be called in any order.
 */
package com.selnelor.mediaedit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Utils {
    /**
     * 16位数据转8位数据
     */
    public static byte[] bytes16ToBytes8(byte[] bytes16, byte[] bytes8) {
        // Null or fewer than two bytes gives null, since at least one 16-bit sample is needed.
        if (bytes16 == null || bytes16.length < 2) {
            return null;
        }
        // A caller-supplied bytes8 is used as is, so it must hold at least bytes16.length / 2
        // entries.
        if (bytes8 == null) {
            bytes8 = new byte[bytes16.length / 2];
        }
        // Only the high byte (index i + 1) of each little-endian sample is kept. Both branches
        // flip its sign bit, turning the signed value into an unsigned 8-bit one.
        for (int i = 0; i < bytes16.length; i += 2) {
            // Example: high byte 0x80 (-128) becomes 0x00, 0xFF (-1) becomes 0x7F, 0x00 becomes
            // 0x80 and 0x7F becomes 0xFF.
            if ((bytes16[i + 1] & 0x80) == 0x80) {
                bytes8[i / 2] = (byte) (bytes16[i + 1] & 0x7f);
            } else {
                bytes8[i / 2] = (byte) (bytes16[i + 1] + 0x80);
            }
        }
        return bytes8;
    }

    /**
     * 8位数据转16位数据
     */
    public static byte[] bytes8ToBytes16(byte[] bytes8, byte[] bytes16) {
        // A single byte also returns null, not just null or empty input.
        if (bytes8 == null || bytes8.length < 2) {
            return null;
        }
        // A caller-supplied bytes16 must hold at least 2 * bytes8.length entries; its length is
        // not checked.
        if (bytes16 == null) {
            bytes16 = new byte[bytes8.length * 2];
        }
        // The high byte is the 8-bit sample with its sign bit flipped, and the low byte is 0x00
        // for samples at or above 0x80 and 0xFF below it. Example: 0xC0 gives low 0x00, high 0x40;
        // 0x40 gives low 0xFF, high 0xC0.
        for (int i = 0; i < bytes8.length; i++) {
            if ((bytes8[i] & 0x80) == 0x80) {
                bytes16[i * 2] = 0;
                bytes16[i * 2 + 1] = (byte) (bytes8[i] - 0x80);
            } else {
                bytes16[i * 2] = (byte) (255);
                bytes16[i * 2 + 1] = (byte) (bytes8[i] - 0x80);
            }
        }
        return bytes16;
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the framework resource is absent, which leaves the default
        // false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The hidden SystemProperties class is reached by reflection. A qemu.hw.mainkeys value of
        // "1" forces false, "0" forces true, and any other value keeps the resource answer.
        try {
            Class<?> systemPropertiesClass = Class
                    .forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass,
                    "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public static double degreeToRadian(double rotate) {
        return rotate * Math.PI / 180;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest value: 10 dp at
        // density 2.75 is 27.5, giving 28. Negative inputs are truncated toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float distance4PointF(PointF pf1, PointF pf2) {
        float dx = pf2.x - pf1.x;
        float dy = pf2.y - pf1.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static int getMaxValue(Integer... array) {
        // Arrays.asList is backed by the varargs array, so the sort reorders an array the caller
        // passes in directly. An empty call throws IndexOutOfBoundsException and a null element
        // throws NullPointerException.
        List<Integer> list = Arrays.asList(array);
        Collections.sort(list);
        return list.get(list.size() - 1);
    }

    public static int getMinValue(Integer... array) {
        List<Integer> list = Arrays.asList(array);
        Collections.sort(list);
        return list.get(0);
    }

    public static byte[] getPCM16MonoBytesFromPCM16StereoBytes(byte[] pcm16StereoBytes, boolean leftSide, byte[] pcm16MonoBytes) {
        if (pcm16StereoBytes == null || pcm16StereoBytes.length <= 0) {
            return null;
        }
        // The output holds one channel, so half the bytes. The input length should be a multiple
        // of 4: one 16-bit left sample plus one right sample per frame.
        int needBytesLen = pcm16StereoBytes.length / 2;
        if (pcm16MonoBytes == null || pcm16MonoBytes.length < needBytesLen) {
            pcm16MonoBytes = new byte[needBytesLen];
        }
        int channelIndex = 0;
        // i walks output bytes, and each even/odd pair of i copies one sample, so frame k (stereo
        // bytes 4k..4k+3) fills mono bytes 2k and 2k+1. Left: i = 2 copies stereo[4] and stereo[5]
        // into mono[2] and mono[3]. Right: i = 3 copies stereo[6] and stereo[7] into the same
        // slots.
        for (int i = 0; i < needBytesLen; i++) {
            channelIndex = i % 2;
            if (leftSide) {
                if (channelIndex == 0) {
                    pcm16MonoBytes[i] = pcm16StereoBytes[i * 2];
                    pcm16MonoBytes[i + 1] = pcm16StereoBytes[i * 2 + 1];
                }
            } else {
                if (channelIndex != 0) {
                    pcm16MonoBytes[i - 1] = pcm16StereoBytes[i * 2];
                    pcm16MonoBytes[i] = pcm16StereoBytes[i * 2 + 1];
                }
            }
        }
        return pcm16MonoBytes;
    }

    public static byte[] getPCM8MonoBytesFromPCM8StereoBytes(byte[] pcm8StereoBytes, boolean leftSide, byte[] pcm8MonoBytes) {
        if (pcm8StereoBytes == null || pcm8StereoBytes.length <= 0) {
            return null;
        }
        int needBytesLen = pcm8StereoBytes.length / 2;
        if (pcm8MonoBytes == null || pcm8MonoBytes.length < needBytesLen) {
            pcm8MonoBytes = new byte[needBytesLen];
        }
        int channelIndex = 0;
        // The loop stops at needBytesLen * 2, so an odd trailing byte is ignored. Even indices are
        // left samples and odd ones right. Example: [L0, R0, L1, R1] with leftSide false gives
        // [R0, R1].
        for (int i = 0; i < needBytesLen * 2; i++) {
            channelIndex = i % 2;
            if (leftSide) {
                if (channelIndex == 0) {
                    pcm8MonoBytes[i / 2] = pcm8StereoBytes[i];
                }
            } else {
                if (channelIndex != 0) {
                    pcm8MonoBytes[i / 2] = pcm8StereoBytes[i];
                }
            }
        }
        return pcm8MonoBytes;
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The size is in pixels for the default display, as reported by Display.getSize.
        Display display = wm.getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        return outSize;
    }

    /**
     * Reads a little-endian short: low byte at index, high byte at index + 1.
     */
    public static short getShort(byte[] buf, int index) {
        // A null buffer or an index below 0 or at or past the length gives 0.
        if (buf == null || index < 0 || index >= buf.length) {
            return 0;
        }
        // The low byte is masked with 0xff so its sign doesn't spread into the high bits, while
        // the high byte keeps its sign. Example: 0x34, 0x12 gives 0x1234; 0xFF, 0xFF gives -1.
        return (short) (((buf[index + 1] << 8) | buf[index] & 0xff));
    }

    public static float getTwoPointsDistance(PointF pf1, PointF pf2){
        float distanceX = pf2.x - pf1.x;
        float distanceY = pf2.y - pf1.y;
        return (float) Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    /**
     * two PCM mono bytes sources, one is used as left source, and one is used as right source, and merge them into one PCM stereo bytes source
     */
    public static byte[] mergePCM2ChannelMonoBytesToPCMStereoBytes(byte[] leftChannelSource,
                                                                   byte[] rightChannelSource) {
        // Both channels must be non-empty and equally long; otherwise null is returned.
        if (leftChannelSource == null
                || rightChannelSource == null
                || leftChannelSource.length <= 0
                || rightChannelSource.length <= 0
                || leftChannelSource.length != rightChannelSource.length) {
            return null;
        }
        byte[] pcmStereoBytes = new byte[2 * leftChannelSource.length];
        // Each even i copies a 2-byte left sample and each odd i the matching right sample, so the
        // sources need even lengths. Trace: i = 0 puts left[0..1] at out[0..1], i = 1 puts
        // right[0..1] at out[2..3], and i = 2 puts left[2..3] at out[4..5].
        for (int i = 0; i < leftChannelSource.length; i++) {
            if (i % 2 == 0) {
                pcmStereoBytes[2 * i] = leftChannelSource[i];
                pcmStereoBytes[2 * i + 1] = leftChannelSource[i + 1];
            } else {
                pcmStereoBytes[2 * i] = rightChannelSource[i - 1];
                pcmStereoBytes[2 * i + 1] = rightChannelSource[i];
            }
        }
        return pcmStereoBytes;
    }

    public static byte[] pcmMonoToPCMStereo(byte[] monoPcmBytes) {
        if (monoPcmBytes == null || monoPcmBytes.length <= 0) {
            return null;
        }
        byte[] pcmStereoBytes = new byte[2 * monoPcmBytes.length];
        // This is the same interleave as the merge above, with the mono data used for both
        // channels. Each 16-bit sample is therefore written twice: mono[0..1] lands at out[0..1]
        // and out[2..3]. The length must be even.
        for (int i = 0; i < monoPcmBytes.length; i++) {
            if (i % 2 == 0) {
                pcmStereoBytes[2 * i] = monoPcmBytes[i];
                pcmStereoBytes[2 * i + 1] = monoPcmBytes[i + 1];
            } else {
                pcmStereoBytes[2 * i] = monoPcmBytes[i - 1];
                pcmStereoBytes[2 * i + 1] = monoPcmBytes[i];
            }
        }
        return pcmStereoBytes;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding: 55 px at density 2.75 is 20 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static double radianToDegree(double radian) {
        return radian * 180 / Math.PI;
    }

    public static byte[] reversePCMMonoBytes(byte[] pcm8Bytes, int reverseChunkLen, byte[] reversePCM8Bytes) {
        if (pcm8Bytes == null || pcm8Bytes.length <= 0) {
            return null;
        }
        int dataLen = pcm8Bytes.length;
        if (reversePCM8Bytes == null || reversePCM8Bytes.length < dataLen) {
            reversePCM8Bytes = new byte[dataLen];
        }
        // reverseChunkLen must be positive and divide the length. Chunks come out in reverse
        // order, while the bytes inside a chunk keep their order.
        int skipReversedLen = 0;
        for (int i = 0; i < dataLen; i++) {
            if (i != 0 && i % reverseChunkLen == 0) {
                skipReversedLen = skipReversedLen + 2 * reverseChunkLen;
            }
            // Trace with 8 bytes and chunk 2: i = 0 and 1 read 6 and 7; at i = 2 the skip grows to
            // 4 and reads 4 and 5; then come 2, 3 and 0, 1. Chunk 2 thus reverses the order of
            // 16-bit samples.
            reversePCM8Bytes[i] = pcm8Bytes[dataLen - reverseChunkLen - skipReversedLen + i];
        }
        return reversePCM8Bytes;
    }

    //change pcm16Bytes data' volume, each data has two bytes, and is this two bytes presenting volume of this data
    public static boolean setPCM16BytesVolume(byte[] sourceData, byte[] distData, float amplificationFactor) {
        // sourceData and distData must be non-null, and distData must be at least as long as
        // sourceData. The method always returns true.
        for (int i = 0; i < sourceData.length; i += 2) {
            // The int cast truncates the scaled float toward zero.
            int shortVal = (int) (Utils.getShort(sourceData, i) * amplificationFactor);
            // Results are clamped to ±(127 << 8), i.e. ±32512. Sample 20000 with factor 2 becomes
            // 40000 and is stored as 32512, bytes 0x00, 0x7F.
            if (shortVal < (-127 << 8)) {
                shortVal = (-127 << 8);
            } else if (shortVal > 127 << 8) {
                shortVal = 127 << 8;
            }
            // The value is written back low byte first, matching getShort.
            distData[i] = (byte) (shortVal & 0xff);
            distData[i + 1] = (byte) (shortVal >> 8 & 0xff);
        }
        return true;
    }

    /**
     * Converts a short array to a byte array
     */
    public static byte[] toByteArray(short[] src, int count, byte[] dest) {
        // Only src is checked, so count must not exceed src.length. dest is reallocated unless its
        // length is exactly 2 * count.
        if (src == null || src.length <= 0) {
            return null;
        }
        // count here is a number of samples, unlike toShortArray, where it is a number of bytes.
        int byteCount = count << 1;
        if (dest == null || dest.length != byteCount) {
            dest = new byte[byteCount];
        }
        for (int i = 0; i < count; i++) {
            // Low byte first, so the output is little-endian.
            dest[i * 2] = (byte) (src[i] >> 0);
            dest[i * 2 + 1] = (byte) (src[i] >> 8);
        }

        return dest;
    }

    /**
     * Coverts the specified byte array into a short array
     */
    public static short[] toShortArray(byte[] src, int count, short[] dest) {
        if (src == null || count <= 0 || src.length < count) {
            return null;
        }
        // count is in bytes, so an odd count drops its last byte and fewer than two bytes returns
        // null. Example: count 5 gives 2 shorts from src[0..3].
        int destSize = count >> 1;
        if (destSize <= 0) {
            return null;
        } else {
            if (dest == null || dest.length != destSize) {
                dest = new short[destSize];
            }
            // The view starts at src[0] and fills all of dest, which has exactly destSize entries
            // here.
            ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN)
                    .asShortBuffer().get(dest);
            return dest;
        }
    }
}
