/*
 * Describes the fixed 9-byte header that comes before a command body and converts it to and from
 * bytes. Byte 0 holds the command code. Bytes 1 to 4 are written as zero and ignored on read.
 * Bytes 5 to 8 hold the body size in big-endian order. getCommandString maps a code back to its
 * constant's name.
 */
package com.welvidex.ftnetclient.client;

/**
 * 命令头
 */
public class CommandHead {
	/**
	 * Codes are sparse: 14 to 19, 22 to 24 and 29 have no constant, so getCommandString returns
	 * "other" for them.
	 */
	public static final int FT_PROTO_CLIENT_LOGIN = 1;
	public static final int FT_PROTO_MOBILE_LOGIN = 2;
	public static final int FT_PROTO_DRUGGIST_LOGIN = 3;
	public static final int FT_PROTO_DOCTOR_LOGIN = 4;
	public static final int FT_PROTO_MONITOR_LOGIN = 5;
	public static final int FT_PROTO_PROXY_LOGIN = 6;
	public static final int FT_PROTO_HEARTBEAT = 7;
	public static final int FT_PROTO_LOGOUT = 8;
	public static final int FT_PROTO_DISCONNECT = 9;
	public static final int FT_PROTO_MATCH_WAIT = 10;
	public static final int FT_PROTO_MATCH_SUCCESS = 11;
	public static final int FT_PROTO_MATCH_FAILURE = 12;
	public static final int FT_PROTO_FREE = 13;
	public static final int FT_PROTO_AV_START = 20;
	public static final int FT_PROTO_AV_CONTROL = 21;
	public static final int FT_PROTO_FILE = 25;
	public static final int FT_PROTO_PUSH_DRUG = 26;
	public static final int FT_PROTO_END_BUSINESS = 27;
	public static final int FT_PROTO_GPS_INFO = 28;
	public static final int FT_PROTO_LEAVE = 30;
	public static final int FT_PROTO_MATCHER_OFFLINE = 31;

	// 头大小，不包括命令内容
	public static final int SIZE = 9;

	private int command; // 命令，取值参考FT_PROTO_*常量
	private int bodySize; // 命令内容大小

	/**
	 * Values are stored as given. Only the low 8 bits of command survive getBytes, so a code must
	 * lie in 0 to 127 to read back unchanged through the byte-array constructor.
	 */
	public CommandHead(int command, int bodySize) {
		this.command = command;
		this.bodySize = bodySize;
	}

	/**
	 * 
	 * @param bytes
	 *            长度至少为SIZE
	 */
	public CommandHead(byte[] bytes) {
		// The assert runs only when assertions are enabled; otherwise a null array throws
		// NullPointerException and a short one throws ArrayIndexOutOfBoundsException.
		assert (bytes != null && bytes.length >= SIZE);

		// bytes[0] is sign-extended, so a stored byte of 0xC8 reads back as -56, not 200.
		this.command = bytes[0];
		// Masking each byte with 0xFF stops sign extension before shifting; for bytes 00 00 01 2C
		// the size is 0x12C = 300. A byte 5 of 0x80 or more makes the size negative.
		this.bodySize = ((bytes[5] & 0xFF) << 24)
				| ((bytes[6] & 0xFF) << 16) | ((bytes[7] & 0xFF) << 8)
				| (bytes[8] & 0xFF);
	}

	public int getBodySize() {
		return bodySize;
	}

	/**
	 * The new array starts zeroed, so bytes 1 to 4 stay zero; for a bodySize of 300 it writes 00
	 * 00 01 2C into bytes 5 to 8.
	 */
	public byte[] getBytes() {
		byte[] data = new byte[SIZE];

		data[0] = (byte) command;
		data[5] = (byte) ((bodySize >> 24) & 0xFF);
		data[6] = (byte) ((bodySize >> 16) & 0xFF);
		data[7] = (byte) ((bodySize >> 8) & 0xFF);
		data[8] = (byte) (bodySize & 0xFF);

		return data;
	}

	public int getCommand() {
		return command;
	}

	/**
	 * Compares the code with each constant in turn and keeps "other" when none matches.
	 */
	public static String getCommandString(int command){
		String cmdStr = "other";
		if(command == FT_PROTO_CLIENT_LOGIN)
			cmdStr = "FT_PROTO_CLIENT_LOGIN";
		else if (command == FT_PROTO_MOBILE_LOGIN)
			cmdStr = "FT_PROTO_MOBILE_LOGIN";
		else if (command == FT_PROTO_DRUGGIST_LOGIN)
			cmdStr = "FT_PROTO_DRUGGIST_LOGIN";
		else if (command == FT_PROTO_DOCTOR_LOGIN)
			cmdStr = "FT_PROTO_DOCTOR_LOGIN";
		else if (command == FT_PROTO_MONITOR_LOGIN)
			cmdStr = "FT_PROTO_MONITOR_LOGIN";
		else if (command == FT_PROTO_PROXY_LOGIN)
			cmdStr = "FT_PROTO_PROXY_LOGIN";
		else if (command == FT_PROTO_HEARTBEAT)
			cmdStr = "FT_PROTO_HEARTBEAT";
		else if (command == FT_PROTO_LOGOUT)
			cmdStr = "FT_PROTO_LOGOUT";
		else if (command == FT_PROTO_DISCONNECT)
			cmdStr = "FT_PROTO_DISCONNECT";
		else if (command == FT_PROTO_MATCH_WAIT)
			cmdStr = "FT_PROTO_MATCH_WAIT";
		else if (command == FT_PROTO_MATCH_SUCCESS)
			cmdStr = "FT_PROTO_MATCH_SUCCESS";
		else if (command == FT_PROTO_MATCH_FAILURE)
			cmdStr = "FT_PROTO_MATCH_FAILURE";
		else if (command == FT_PROTO_FREE)
			cmdStr = "FT_PROTO_FREE";
		else if (command == FT_PROTO_AV_START)
			cmdStr = "FT_PROTO_AV_START";
		else if (command == FT_PROTO_AV_CONTROL)
			cmdStr = "FT_PROTO_AV_CONTROL";
		else if (command == FT_PROTO_FILE)
			cmdStr = "FT_PROTO_FILE";
		else if (command == FT_PROTO_PUSH_DRUG)
			cmdStr = "FT_PROTO_PUSH_DRUG";
		else if (command == FT_PROTO_END_BUSINESS)
			cmdStr = "FT_PROTO_END_BUSINESS";
		else if (command == FT_PROTO_GPS_INFO)
			cmdStr = "FT_PROTO_GPS_INFO";
		else if (command == FT_PROTO_LEAVE)
			cmdStr = "FT_PROTO_LEAVE";
		else if (command == FT_PROTO_MATCHER_OFFLINE)
			cmdStr = "FT_PROTO_MATCHER_OFFLINE";

		return  cmdStr;
	}
}
