/*
 * Static facade for PCM audio conversions, channel splitting and merging, frame reversal, volume
 * scaling and track mixing. Every method forwards its arguments unchanged to the matching method
 * on the single object returned by InnerUtil.getInstance() and returns that result. All behavior,
 * buffer reuse and error handling therefore lives in that object. The class keeps no state of its
 * own, so calls need no particular order.
 */
package com.vellatro.mediaeditbase.util;

import com.vellatro.mediaeditbase.AudioMixer;

import java.util.List;

public class AudioUtil {
    /**
     * Arguments are passed through as given, so whether the second array is filled and returned or
     * a new one is made is decided by the internal method.
     */
    public static byte[] bytes16ToBytes8(byte[] pcm16Bytes, byte[] pcm8Bytes) {
        return InnerUtil.getInstance().bytes16ToBytes8Internal(pcm16Bytes, pcm8Bytes);
    }

    public static byte[] bytes8ToBytes16(byte[] pcm8Bytes, byte[] pcm16Bytes) {
        return InnerUtil.getInstance().bytes8ToBytes16Internal(pcm8Bytes, pcm16Bytes);
    }

    public static byte[] getPCM16MonoBytesFromPCM16StereoBytes(byte[] PCM16StereoBytes, boolean toLeft, byte[] PCM16MonoBytesRet) {
        return InnerUtil.getInstance().getPCM16MonoBytesFromPCM16StereoBytesInternal(PCM16StereoBytes, toLeft, PCM16MonoBytesRet);
    }

    public static byte[] getPCM8MonoBytesFromPCM8StereoBytes(byte[] PCM8StereoBytes, boolean toLeft, byte[] PCM8MonoBytesRet) {
        return InnerUtil.getInstance().getPCM8MonoBytesFromPCM8StereoBytesInternal(PCM8StereoBytes, toLeft, PCM8MonoBytesRet);
    }

    public static short getShort(byte[] bytes, int index) {
        return InnerUtil.getInstance().getShortInternal(bytes, index);
    }

    public static byte[] mergePCMMonoBytesToPCMStereoBytes(byte[] leftChannelPCMMonoBytes, byte[] rightChannelPCMMonoBytes, byte[] PCMStereoBytes) {
        return InnerUtil.getInstance().mergePCMMonoBytesToPCMStereoBytesInternal(leftChannelPCMMonoBytes, rightChannelPCMMonoBytes, PCMStereoBytes);
    }

    /**
     * The list of mixer track data goes to the internal mixer as one object; nothing here copies
     * it or checks it for null or emptiness.
     */
    public static byte[] mixAudios(List<AudioMixer.AudioTrackData> audioTrackDatas) {
        return InnerUtil.getInstance().mixAudiosInternal(audioTrackDatas);
    }

    public static byte[] pcmMonoToPCMStereo(byte[] pcmMonoBytes) {
        return InnerUtil.getInstance().pcmMonoToPCMStereoInternal(pcmMonoBytes);
    }

    /**
     * Despite the mono name, this reverses the order of frames of bytesPerFrame bytes each, of any
     * channel count; the bytes inside a frame keep their order.
     */
    public static byte[] reversePCMMonoBytes(byte[] PCM16MonoInputBytes, int bytesPerFrame, byte[] PCM16MonoOutputBytes) {
        return InnerUtil.getInstance().reversePCMMonoBytesInternal(PCM16MonoInputBytes, bytesPerFrame, PCM16MonoOutputBytes);
    }

    /**
     * Unlike setPCMVolume, this takes separate source and destination arrays and returns a boolean
     * rather than a byte array.
     */
    public static boolean setPCM16BytesVolume(byte[] srcBytes, byte[] destBytes, float volume) {
        return InnerUtil.getInstance().setPCM16BytesVolumeInternal(srcBytes, destBytes, volume);
    }

    public static byte[] setPCMVolume(byte[] PCMBytes, float multiplier) {
        return InnerUtil.getInstance().setPCMVolumeInternal(PCMBytes, multiplier);
    }

    public static byte[] toByteArray(short[] src, int length, byte[] bytBuffer) {
        return InnerUtil.getInstance().toByteArrayInternal(src, length, bytBuffer);
    }

    public static float[] toFloatArrayInternal(byte[] arrayBytes, int size, short[]
            shortTemp, float[] floatBuffer) {
        return InnerUtil.getInstance().toFloatArrayInternal(arrayBytes, size, shortTemp, floatBuffer);
    }

    public static short[] toShortArray(byte[] src, int count, short[] shortBufferArray) {
        return InnerUtil.getInstance().toShortArrayInternal(src, count, shortBufferArray);
    }
}
