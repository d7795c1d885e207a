package com.welvidex.codec;

/**
 * Native decoder wrapper whose open takes a sample rate, unlike the other codecs. decode also
 * takes an option value alongside the two buffers. Loading the class passes the mNativeContext
 * field name to init, constructors call create, and finalize calls release.
 */
public class OPUSDecoder extends Codec{

    public native int open(int nSampleRate);
    public native int decode(byte[] in_buf, int in_size, int option, byte[] out_buf, int out_size);
    public native void close();

    public native void release();
    public native void setSampleRate(int nSampleRate);
    public native int getSampleRate();
    public native void setChannels(int nChannels);
    public native int getChannels();
    public native void setFrameSize(int nFrameSize);
    public native int getFrameSize();
    public OPUSDecoder() {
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
