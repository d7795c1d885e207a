/*
 * Writes and reads 32-bit ints least significant byte first, so 0x12345678 is stored as 78 56 34
 * 12; both methods need offset + 4 <= buff.length.
 */
package com.welvidex.netclient;

public class ByteTool {
	public static void setInt(byte[] buff, int offset, int n) {
		buff[offset + 0] = (byte) (n & 0xFF);
		buff[offset + 1] = (byte) ((n >> 8) & 0xFF);
		buff[offset + 2] = (byte) ((n >> 16) & 0xFF);
		buff[offset + 3] = (byte) ((n >> 24) & 0xFF);
	}
	
	public static int getInt(byte[] buff, int offset) {
		// Masking with 0xFF stops negative bytes from sign-extending into the upper bits.
		return (buff[offset + 0] & 0xFF)
            |  ((buff[offset + 1] & 0xFF) << 8)
            |  ((buff[offset + 2] & 0xFF) << 16)
            |  ((buff[offset + 3] & 0xFF) << 24);
	}
}
