/*
 * Holds one request for the worker: a command code, an int value and an optional byte payload
 * whose length is kept in nLen.
 */
package com.welvidex.netclient;

import java.io.UnsupportedEncodingException;

public class Command {
	/** 命令类型 */
	int nCommand;
	/** 命令值 */
	int nValue;
	/** 数据长度 */
	int nLen;
	/** 数据 */
	byte[] bData;

	public int getCommand() {
		return nCommand;
	}

	public void setCommand(int nCommand) {
		this.nCommand = nCommand;
	}

	public int getValue() {
		return nValue;
	}

	public void setValue(int nValue) {
		this.nValue = nValue;
	}

	public int getLen() {
		return nLen;
	}

	public void setLen(int nLen) {
		this.nLen = nLen;
	}

	public byte[] getData() {
		return bData;
	}

	public void setData(byte[] bData) {
		this.bData = bData;
	}
	
	public void setString(String str) {
		try {
			// nLen becomes the UTF-8 byte count, not the character count, so one Chinese character
			// counts as 3. A null string throws NullPointerException, which this catch does not
			// handle.
			bData = str.getBytes("UTF-8");
			nLen = bData.length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
