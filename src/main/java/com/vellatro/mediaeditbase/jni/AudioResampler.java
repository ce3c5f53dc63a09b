package com.vellatro.mediaeditbase.jni;

import java.nio.ByteBuffer;

/**
 * Java bind audio resample native implements.
 */
public class AudioResampler {
    static {
        System.loadLibrary("smitengine");
    }

    public long nativeHandle;

    //---------------------------public method--------------------------------//

    /**
     * Create resample handler
     *
     * @param sampleRate
     * @param sampleRateOut
     * @param nbChannels
     * @return true create resamle suc, false create failed
     */
    public boolean create(int sampleRate, int sampleRateOut, int nbChannels) {
        // nativeHandle stays 0 when creation fails. Callers should check the result before calling
        // resample.
        this.nativeHandle = initNative(sampleRate, sampleRateOut, nbChannels);
        return (this.nativeHandle != 0) ? true : false;
    }

    /**
     * Free all resampler native resource
     *
     */
    public void destroy() {
        // destroy() resets nativeHandle, so a later call does not reuse a closed handle.
        if (nativeHandle != 0) {
            closeNative(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * Resample one time
     *
     * @param in
     * @param inLen
     * @param out
     * @return
     */
    public int resample(ByteBuffer in, ByteBuffer out, int inLen) {
        // This call reads the factor from the handle, then passes only the factor to native code.
        // resampleEx passes the handle itself instead.
        double factor = getFactorNative(nativeHandle);
        return resampleNative(factor, in, out, inLen);
    }

    public int resampleEx(ByteBuffer in, ByteBuffer out, int inLen) {
        return resampleExNative(nativeHandle, in, out, inLen);
    }


    public double getFactor() {
        return getFactorNative(nativeHandle);
    }

    //---------------------------native method--------------------------------//

    public final native long initNative(int sampleRate, int sampleRateOut, int nbChannels);

    public final native int resampleNative(double factor, ByteBuffer in, ByteBuffer out, int inLen);

    public final native int resampleExNative(long handle, ByteBuffer in, ByteBuffer out, int inLen);

    public final native double getFactorNative(long handle);

    public final native void closeNative(long handle);
}
