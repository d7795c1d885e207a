/*
 * Native encoder wrapper with native setters and getters for bit rate, sample rate, channels and
 * frame size. encode takes an extra nSize value after the output buffer. init receives the
 * mNativeContext field name at class load, create runs for each object, and release runs from
 * finalize.
 */
package com.welvidex.codec;

public class OPUSEncoder extends Codec{

    public native int open(); 
    public native int encode(byte[] in_buf, int in_size, byte[] out_buf, int out_size,int nSize);
    public native void close();

    public native void release();
    public native void setBitRate(int bitrate);
    public native int getBitRate();
    public native void setSampleRate(int sampleRate);
    public native int getSampleRate();
    public native void setChannels(int nChannels);
    public native int getChannels();
    public native void setFrameSize(int nFrameSize);
    public native int getFrameSize();
    public OPUSEncoder() {
        super();
        create();
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    static {
        init("mNativeContext");
    }

    private static native void init(String key);
    private native void create();
}
