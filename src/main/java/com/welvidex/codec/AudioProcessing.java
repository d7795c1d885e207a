/*
 * Native audio processing object with the same lifecycle as the codecs: init gets the
 * mNativeContext field name when the class loads, create runs in the constructor, and release runs
 * in finalize. capture takes an input and an output buffer, while playback takes only an input
 * buffer.
 */
package com.welvidex.codec;

public class AudioProcessing extends Codec {

    public native int open(boolean enable, int nSampleRate, int nNumberOfChannels);
    public native void capture(byte[] in_buf, int insize, byte[] out_buf, int outsize);
    public native void playback(byte[] in_buf, int insize);
    public native void close();
    public native void release();
    public native void setSampleRate(int nSampleRate);
    public native int getSampleRate();
    public native void setChannels(int nChannels);
    public native int getChannels();
    public native void setFrameSize(int nFrameSize);
    public native int getFrameSize();
    public AudioProcessing() {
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
