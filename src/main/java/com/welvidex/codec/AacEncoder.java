/*
 * Java wrapper for a native encoder with the same lifecycle as the decoder. init receives the
 * mNativeContext field name once per class load, create runs in each constructor, and release runs
 * from finalize. Bit rate and sample rate have native setters and getters.
 */
package com.welvidex.codec;

public class AacEncoder extends Codec {
    
    public native int open(); 
    public native int encode(byte[] in_buf, int insize, byte[] out_buf, int outsize);
    public native void close();
    public native int getInBuffSize();
    public native int getMaxOutBuffSize();
    public native void release();
    public native void setBitRate(int bitrate);
    public native int getBitRate();
    public native void setSampleRate(int sampleRate);
    public native int getSampleRate();

    public AacEncoder() {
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
