package com.welvidex.codec;

/**
 * Native decoder wrapper that also reports width and height. init gets the mNativeContext field
 * name on class load, the constructor calls create, and finalize calls release.
 */
public class VpxDecoder extends Codec {

	public native int open();
	public native int decode(byte[] in_buf, int in_size, byte[] out_buf, int out_size);
	public native void close();
	public native int getMaxInBuffSize();
	public native int getMaxOutBuffSize();
	public native int getWidth();
	public native int getHeight();
	public native void release();
	public VpxDecoder() {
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
