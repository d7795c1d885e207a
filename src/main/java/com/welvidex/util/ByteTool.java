package com.welvidex.util;

public class ByteTool {

	/**
	 * Writes n into buff at offset as four little-endian bytes.
	 */
	public static void setInt(byte[] buff, int offset, int n) {
		// Lowest byte goes first; the mask keeps one byte, e.g. 0x01020304 is written as 04 03 02
		// 01.
		buff[offset + 0] = (byte) (n & 0x0ff);
		buff[offset + 1] = (byte) (n >> 8 & 0x0ff);
		buff[offset + 2] = (byte) (n >> 16 & 0x0ff);
		buff[offset + 3] = (byte) (n >>24 & 0x0ff);
	}

	/**
	 * Reads a little-endian int from four bytes of buff starting at offset.
	 */
	public static int getInt(byte[] buff, int offset) {
		// Masking with 0xff stops sign extension of negative bytes before shifting.
		return (buff[offset + 0] & 0xff) | ((buff[offset + 1] & 0xff) << 8)
				| ((buff[offset + 2] & 0xff) << 16)
				| ((buff[offset + 3] & 0xff) << 24);
	}
}
