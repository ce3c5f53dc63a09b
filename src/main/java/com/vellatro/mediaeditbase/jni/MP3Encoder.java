package com.vellatro.mediaeditbase.jni;

public class MP3Encoder {
    static {
        System.loadLibrary("smitengine");
    }

    // The native encoder this object drives; set by init and cleared by close.
    public long nativeHandle;

    public native void init(int sampleRate, int numChannels, int bitRate, int quality);

    /**
     * The return value is the count of MP3 bytes written into mp3buf.
     */
    public native int encode(short[] buffer_l, byte[] mp3buf, int samples);

    /**
     * flush() writes any remaining encoded bytes. Call it before close().
     */
    public native int flush(byte[] mp3buf);

    //close mp3 encoder
    public native void close();
}
