package com.welvidex.codec;

/**
 * Native encoder wrapper in which encode takes only a frame buffer and its length, with no output
 * buffer. getEncodedData takes a separate caller buffer and size. Resolution, frame rate and bit
 * rate have native setters, and the lifecycle matches the other codecs.
 */
public class VpxEncoder extends Codec {

	public native int open();
	public native int encode(byte[] frame_buf, int Length);
	public native void close();
	public native int getWidth();
	public native int getHeight();
	public native int getBitRate();
	public native int getFrameRate();
	public native int getEncodedData(byte[] data, int size);
	public native int getInBuffSize();
	public native int getMaxOutBuffSize();
	public native void setResolution(int width, int height);
	public native void setFrameRate(int frameRate);
	public native void setBitRate(int bitrate);
	public native void release();
	public VpxEncoder() {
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
