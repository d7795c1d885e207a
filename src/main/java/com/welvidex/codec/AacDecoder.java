/*
 * Java wrapper for a native decoder in which every working method is native. Loading the class
 * hands init the name of the inherited mNativeContext field, each constructor calls create, and
 * finalize calls release.
 */
package com.welvidex.codec;

public class AacDecoder extends Codec {

    public native int open(); 
    public native int decode(byte[] in_buf, int insize, byte[] out_buf, int outsize);
    public native void close();
    public native int getMaxInBuffSize();
    public native int getMaxOutBuffSize();
    public native void release();
    public native int getSampleRate();
    public native int getBitRate();
    
    public AacDecoder() {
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
