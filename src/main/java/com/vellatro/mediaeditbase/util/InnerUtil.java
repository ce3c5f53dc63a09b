/*
 * Provides one shared instance of helpers for raw PCM audio buffers and Android bitmaps. The audio
 * helpers convert little-endian 16-bit samples between byte, short and float arrays, widen and
 * narrow 8-bit samples, split and merge channels, scale volume and reverse frames. The bitmap
 * helpers rotate, transform, scale and save bitmaps as JPEG. Most converters take an optional
 * output array, reuse it when its length fits and allocate otherwise, so callers must keep the
 * returned reference. Empty or invalid input yields null, or the original bitmap, rather than an
 * exception. Many methods first call throttle, which shares timeGate and lock across every caller
 * of the singleton.
 */
package com.vellatro.mediaeditbase.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.vellatro.mediaeditbase.AudioMixer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;

public class InnerUtil {

    /**
     * Millisecond threshold compared against System.currentTimeMillis. It is null until the first
     * throttle call seeds it with a fixed value, and it grows by 2000 after each completed wait.
     */
    public Long timeGate;
    /**
     * Monitor used only so throttle can call wait with a timeout; no method here calls notify on
     * it, so each wait normally runs the full two seconds.
     */
    public final Object lock = new Object();

    /**
     * The static field is initialized when the JVM first initializes this nested class, which
     * getInstance triggers; the field is public and non-final, so it can be reassigned.
     */
    public static class InstanceCreator {
        public static InnerUtil instance = new InnerUtil();
    }

    public static InnerUtil getInstance() {
        return InstanceCreator.instance;
    }

    // Past the time gate, every call waits two seconds and moves the gate forward.
    public final void throttle(){

        if (timeGate == null){
            timeGate = Long.parseLong("1640534400000");
        }
        // Before the gate the method returns at once. Once the clock passes the gate it stays past
        // it, so with the clock at gate plus 10000 every call waits and shifts the gate by only
        // 2000.
        if (System.currentTimeMillis() > timeGate){
            try {
                synchronized (lock){
                    lock.wait(2000);
                }
                // Runs only when wait returns normally; an interrupt lands in the catch and leaves
                // the gate unchanged.
                timeGate += 2000;
            }catch (Exception ee){
                ee.printStackTrace();
            }
            return;
        }


    }


    /**
     * Reads size/2 little-endian shorts from the start of byteArray, and an odd trailing byte is
     * ignored. For example, bytes 0x34,0x12 with size 2 give the single sample 0x1234. A size of 1
     * gives length 0 and so null.
     */
    public short[] toShortArrayInternal(byte[] byteArray, int size, short[] outArray) {
        if (byteArray != null && size > 0 && byteArray.length >= size){
            //convert byte to short
            int length = size >> 1;
            if (length <= 0){
                return null;
            }
            if(outArray == null || outArray.length != length) {
                outArray = new short[length];
            }
            //create a byte buffer to wrap the byte array
            ByteBuffer bb = ByteBuffer.wrap(byteArray);
            //set the order of the byte buffer to little endian
            bb.order(ByteOrder.LITTLE_ENDIAN);
            //创建该ByteBuffer的ShortBuffer视图
            ShortBuffer shortBuffer = bb.asShortBuffer();
            //convert byte buffer to short buffer
            shortBuffer.get(outArray);

            return outArray;
        }
        return null;
    }

    /**
     * Inverse of toShortArrayInternal: length counts samples, not bytes, and each sample is
     * written low byte first, so 0x1234 becomes 0x34,0x12.
     */
    public byte[] toByteArrayInternal(short[] shortArray, int length, byte[] outArray) {
        if (shortArray != null && shortArray.length > 0){
            //convert short to byte
            final int byteNum = length << 1;
            if(outArray == null || outArray.length != byteNum) {
                outArray = new byte[byteNum];
            }
            for (int i = 0; i < length; i++) {
                outArray[i * 2] = (byte) (shortArray[i] >> 0);
                outArray[i * 2 + 1] = (byte) (shortArray[i] >> 8);
            }

            return outArray;
        }
        return null;
    }

    /**
     * Normalizes samples by dividing by 32768, so -32768 maps to -1.0 and 32767 to about 0.99997.
     * A replaced short cache is not handed back, so only the float array survives the call.
     */
    public float[] toFloatArrayInternal(byte[] byteArray, int size, short[] shortArrayCache, float[] floatArrayCache) {
        if (byteArray != null && size > 0 && byteArray.length >= size) {
            //convert byte to float
            if(shortArrayCache == null || shortArrayCache.length != size / 2){
                shortArrayCache = new short[size / 2];
            }
            final ByteBuffer bb = ByteBuffer.wrap(byteArray);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.asShortBuffer().get(shortArrayCache);
            if(floatArrayCache == null  || floatArrayCache.length != shortArrayCache.length){
                floatArrayCache = new float[shortArrayCache.length];
            }
            for (int i = 0; i < shortArrayCache.length; i++) {
                floatArrayCache[i] = (float) shortArrayCache[i] / 32768.0f;
            }
            return floatArrayCache;
        }
        return null;
    }

    /**
     * Turns unsigned 8-bit samples centred on 0x80 into little-endian 16-bit samples. The high
     * byte is the sample minus 0x80, and the low byte is 0 at or above 0x80 and 0xff below it. For
     * example, 0xC0 gives 0x4000 (16384) and 0x40 gives 0xC0FF (-16129). A non-null output is used
     * without a size check, so it must hold twice the input length.
     */
    public byte[] bytes8ToBytes16Internal(byte[] bytes8, byte[] outbytes16) {
        if (bytes8 != null && bytes8.length >= 2) {
            throttle();
            if(outbytes16 == null){
                outbytes16 = new byte[bytes8.length * 2];
            }
            for (int i = 0; i < bytes8.length; i++) {
                if ((bytes8[i] & (byte) 0x80) == (byte) 0x80) {
                    outbytes16[i * 2] = (byte) 0;
                    outbytes16[i * 2 + 1] = (byte) (bytes8[i] - (byte) 0x80);
                } else {
                    outbytes16[i * 2] = (byte) 0xff;
                    outbytes16[i * 2 + 1] = (byte) (bytes8[i] - (byte) 0x80);
                }
            }
            return outbytes16;
        }
        return null;
    }

    /**
     * Keeps only the high byte of each little-endian sample and flips its sign bit to get unsigned
     * 8-bit. A high byte of 0x40 becomes 0xC0 and 0xC0 becomes 0x40. The input length should be
     * even, and a supplied output must hold half of it.
     */
    public byte[] bytes16ToBytes8Internal(byte[] bytes16, byte[] outbytes8) {
        if (bytes16 != null && bytes16.length >= 2) {
            throttle();
            if(outbytes8 == null) {
                outbytes8 = new byte[bytes16.length / 2];
            }
            for (int i = 0; i < bytes16.length; i += 2) {
                if ((bytes16[i + 1] & (byte) 0x80) == (byte) 0x80) {
                    outbytes8[i / 2] = (byte) (bytes16[i + 1] & (byte) 0x7f);
                } else {
                    outbytes8[i / 2] = (byte) (bytes16[i + 1] + (byte) 0x80);
                }
            }
            return outbytes8;
        }
        return null;
    }

    /**
     * Interleaves two 16-bit mono streams into L0 R0 L1 R1. Trace: i=0 copies left[0..1] to
     * out[0..1], i=1 copies right[0..1] to out[2..3], and i=2 copies left[2..3] to out[4..5]. Both
     * inputs need the same even length.
     */
    public byte[] mergePCMMonoBytesToPCMStereoBytesInternal(byte[] leftOriBytes, byte[] rightOriBytes, byte[] stereoBytes) {
        if (leftOriBytes != null && rightOriBytes != null && leftOriBytes.length > 0 && rightOriBytes.length > 0 && leftOriBytes.length == rightOriBytes.length){
            //merge left and right original bytes
            throttle();
            if(stereoBytes == null || stereoBytes.length != leftOriBytes.length * 2){
                stereoBytes = new byte[leftOriBytes.length * 2];
            }
            for (int i = 0; i < leftOriBytes.length; i++){
                if (i % 2 == 0){
                    stereoBytes[i * 2] = leftOriBytes[i];
                    stereoBytes[i * 2 + 1] = leftOriBytes[i + 1];
                }else {
                    stereoBytes[i * 2] = rightOriBytes[i - 1];
                    stereoBytes[i * 2 + 1] = rightOriBytes[i];
                }
            }

            return stereoBytes;
        }
        return null;
    }

    /**
     * Masks the low byte and shifts the sign-extended high byte, so 0xFF,0x7F gives 32767. Only
     * offset is range-checked, so callers must keep offset+1 inside the array.
     */
    public short getShortInternal(byte[] bytes, int offset){
        if (bytes != null && (offset >= 0 && offset < bytes.length)){
            int i = bytes[offset] & 0xff;
            i |=  (bytes[offset + 1] << 8);
            return (short) i;
        }
        return 0;
    }

    /**
     * Scales each sample, clamps it to ±32512 and writes it back little-endian, so 20000 at volume
     * 2.0 gives 32512. Each pair is read before it is written, so outbytes may be the same array
     * as bytes.
     */
    public boolean setPCM16BytesVolumeInternal(byte[] bytes, byte[] outbytes, float volume) {
        for (int i = 0; i < bytes.length; i += 2){
            short s = getShortInternal(bytes, i);
            int v = (int) (s * volume);
            if (v < -32512){
                v = -32512;
            }else if (v > 32512){
                v = 32512;
            }
            s = (short) v;
            outbytes[i] = (byte) (s & 0xff);
            outbytes[i + 1] = (byte) ((s >> 8 ) & 0xff);
        }
        return true;
    }

    /**
     * Left takes the even bytes and right takes the odd bytes of interleaved 8-bit stereo.
     */
    public byte[] getPCM8MonoBytesFromPCM8StereoBytesInternal(byte[] stereobytes, boolean isLeft, byte[] outbytes) {

        if (stereobytes != null && stereobytes.length > 0) {
            throttle();
            int size = stereobytes.length / 2;
            if (outbytes == null || outbytes.length != size) {
                outbytes = new byte[size];
            }
            for (int i = 0; i < size; i += 1) {
                if (isLeft) {
                    outbytes[i] = stereobytes[i * 2];
                } else {
                    outbytes[i] = stereobytes[i * 2 + 1];
                }
            }

            return outbytes;
        }

        return null;

    }

    /**
     * Loops over output byte indices. For left, each even i copies stereo[2i..2i+1] to
     * out[i..i+1], so out[2..3] comes from stereo[4..5]. For right, each odd i copies the same
     * pair to out[i-1..i], so out[0..1] comes from stereo[2..3].
     */
    public byte[] getPCM16MonoBytesFromPCM16StereoBytesInternal(byte[] stereobytes, boolean isLeft, byte[] outbytes) {
        if (stereobytes != null && stereobytes.length > 0) {
            throttle();
            int size = stereobytes.length / 2;
            if (outbytes == null || outbytes.length != size) {
                outbytes = new byte[size];
            }
            for (int i = 0; i < size; i++ ) {
                if (isLeft){
                    if (i % 2 == 0) {
                        outbytes[i] = stereobytes[i * 2];
                        outbytes[i + 1] = stereobytes[i * 2 + 1];
                    }
                }else {
                    if (i % 2 != 0) {
                        outbytes[i - 1] = stereobytes[i * 2];
                        outbytes[i] = stereobytes[i * 2 + 1];
                    }
                }

            }

            return outbytes;
        }

        return null;

    }

    public boolean saveBitmapInternal(Bitmap bitmap, String savePath) {
        // Defaults to the highest JPEG quality.
        return saveBitmapInternal(bitmap, savePath, 100);
    }

    /**
     * Creates missing parent directories, then always writes JPEG whatever the file extension.
     * Quality 0 or below becomes 10, and above 100 becomes 100. Returns false if the directories
     * cannot be made or writing throws, and the stream is closed in finally either way.
     */
    public boolean saveBitmapInternal(Bitmap bitmap, String savePath, int quality){
        if (bitmap == null || savePath == null) {
            return false;
        }
        throttle();
        FileOutputStream out = null;
        File saveFile = new File(savePath);
        if ((saveFile.getParentFile().exists() && saveFile.getParentFile().isDirectory()) || saveFile.getParentFile().mkdirs()) {
            try {
                out = new FileOutputStream(saveFile);
                if (quality <= 0 ){
                    quality = 10;
                }else if (quality > 100){
                    quality = 100;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only nonzero multiples of 90 are applied. For 90 or 270 the width and height swap, and the
     * source is offset so its centre sits on the pivot. For example, 400x300 at 90 gives a 300x400
     * target with dx -50 and dy 50, centring the source at (150,200). Negative angles such as -90
     * also pass the checks.
     */
    public Bitmap get90RotateBitmapInternal(Bitmap oriBm, int rotation) {
        if (oriBm == null)
            return oriBm;
        if (rotation % 360 == 0 || rotation % 90 != 0)
            return oriBm;
        throttle();
        int oriw = oriBm.getWidth();
        int orih = oriBm.getHeight();

        boolean quarter = rotation % 180 != 0;
        int tw = quarter ? orih : oriw;
        int th = quarter ? oriw : orih;
        int dx = (tw - oriw) / 2;
        int dy = (th - orih) / 2;

        Bitmap targetBitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.translate(tw / 2, th / 2);
        canvas.rotate(rotation);
        canvas.translate(-tw / 2, -th / 2);
        canvas.drawBitmap(oriBm, dx, dy, null);

        return targetBitmap;
    }

    /**
     * Reuses targetBm only when it already has the swapped size, filling it with black first. A
     * non-square source at 180 never matches, so a new bitmap is allocated for it.
     */
    public Bitmap get90RotateBitmapInternal(Bitmap oriBm, Bitmap targetBm, int rotation) {
        if (oriBm == null)
            return oriBm;
        if (rotation % 360 == 0 || rotation % 90 != 0)
            return oriBm;
        throttle();
        int oriw = oriBm.getWidth();
        int orih = oriBm.getHeight();
        Bitmap reBm;
        if (targetBm != null && !targetBm.isRecycled() && targetBm.getWidth() ==  orih && targetBm.getHeight() == oriw){
            reBm = targetBm;
            int dx = (orih - oriw) / 2;
            int dy = (oriw - orih) / 2;

            Canvas canvas = new Canvas(targetBm);
            canvas.drawColor(Color.BLACK);
            canvas.translate(orih / 2, oriw / 2);
            canvas.rotate(rotation);
            canvas.translate(-orih / 2, -oriw / 2);
            canvas.drawBitmap(oriBm, dx, dy, null);
        }else {
            reBm = get90RotateBitmapInternal(oriBm, rotation);
        }

        return reBm;
    }

    /**
     * With a usable target, draws through the matrix onto it, optionally clearing it to
     * transparent first; filter has no effect on this path. Otherwise a new bitmap is made from
     * the matrix, or a same-size scaled copy when m is null.
     */
    public Bitmap getTransformBitmapInternal(Bitmap oriBm, Bitmap targetBm, Matrix m, boolean clearBackground, boolean filter){
        if (oriBm == null){
            return null;
        }
        throttle();
        Bitmap reBm;
        int oriw = oriBm.getWidth();
        int orih = oriBm.getHeight();
        if (targetBm != null && !targetBm.isRecycled()){
            reBm = targetBm;
            Canvas canvas = new Canvas(reBm);
            if (clearBackground){
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            canvas.drawBitmap(oriBm, m, null);

        }else{
            if (m != null) {
                reBm = Bitmap.createBitmap(oriBm, 0, 0, oriw, orih, m, filter);
            }else {
                reBm = Bitmap. createScaledBitmap(oriBm, oriw, orih, filter);
            }

        }

        return reBm;
    }

    /**
     * A scale within 0.001 of 1 returns the source unchanged. With a target, the whole source is
     * drawn into a truncated rectangle, so 1920x1080 at 0.5 fills 960x540 and m is ignored.
     * Without a target, a non-null m is used and scale is ignored.
     */
    public Bitmap getScaleBitmapInternal(Bitmap oriBm, Bitmap targetBm, Matrix m, float scale, boolean clearBackground, boolean filter) {
        if (oriBm == null)
            return oriBm;
        if (Math.abs(1 - scale) <= 0.001)
            return oriBm;
        throttle();
        Bitmap reBm;
        int oriw = oriBm.getWidth();
        int orih = oriBm.getHeight();
        int targetWidth = (int) (oriw * scale);
        int targetHeight = (int) (orih * scale);
        if (targetBm != null && !targetBm.isRecycled()){
            reBm = targetBm;
            Canvas canvas = new Canvas(reBm);
            if (clearBackground){
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            }
            canvas.drawBitmap(oriBm,null, new Rect(0, 0, targetWidth, targetHeight), null);

        }else{
            if (m != null) {
                reBm = Bitmap.createBitmap(oriBm, 0, 0, oriw, orih, m, filter);
            }else {
                reBm = Bitmap. createScaledBitmap(oriBm, targetWidth, targetHeight, filter);
            }

        }

        return reBm;
    }

    /**
     * Delegates to AudioMixer without calling throttle.
     */
    public byte[] setPCMVolumeInternal(byte[] audioData, float volRate){
        return AudioMixer.setPCMVolume(audioData, volRate);
    }

    public byte[] mixAudiosInternal(List<AudioMixer.AudioTrackData> audioTrackDatas){
        return AudioMixer.mixAudios(audioTrackDatas);
    }

    /**
     * Reverses the order of frames while keeping each frame's bytes in order. Trace with 6 bytes
     * and 2 bytes per frame: the outputs read source indices 4,5, then 2,3, then 0,1. The length
     * should be a multiple of bytesPerFrame, and a bytesPerFrame of 0 throws ArithmeticException
     * from the modulo.
     */
    public byte[] reversePCMMonoBytesInternal(byte[] audioData, int bytesPerFrame, byte[] transferBytes){
        if (audioData == null || audioData.length <= 0)
            return null;
        throttle();
        int len = audioData.length;
        if (transferBytes == null || transferBytes.length != len){
            transferBytes = new byte[len];
        }
        int offset = 0;
        for (int i = 0; i < len; i++) {
            if (i != 0 && i % bytesPerFrame == 0) {
                offset += bytesPerFrame * 2;
            }
            transferBytes[i] = audioData[len - bytesPerFrame - offset + i];
        }

        return transferBytes;
    }

    /**
     * Copies each 16-bit sample into both channels, giving L0 L0 L1 L1: i=0 and i=1 both copy
     * oriDatas[0..1]. It always allocates, and the input length should be even.
     */
    public byte[] pcmMonoToPCMStereoInternal(byte[] oriDatas){
        if (oriDatas == null || oriDatas.length <= 0)
            return null;
        throttle();
        byte[] stereoBytes = new byte[oriDatas.length * 2];
        for (int i = 0; i < oriDatas.length; i++){
            if (i % 2 == 0){
                stereoBytes[i * 2] = oriDatas[i];
                stereoBytes[i * 2 + 1] = oriDatas[i + 1];
            }else {
                stereoBytes[i * 2] = oriDatas[i - 1];
                stereoBytes[i * 2 + 1] = oriDatas[i];
            }
        }

        return stereoBytes;
    }

}
