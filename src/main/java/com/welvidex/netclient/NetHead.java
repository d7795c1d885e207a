/*
 * Models the fixed 20-byte packet header: five little-endian ints, in order client type, flag,
 * command, value and payload length, converted to and from bytes with ByteTool.
 */
package com.welvidex.netclient;

public class NetHead {
	/** 客户端类型 */
	public int nClientType;
	/** 标记 */
	public int nClientFlag;
	/** 操作类型 */
	public int nCmd;
	/** 数值 */
	public int nValue;
	/** 数据长度 */
	public int nLen;
	
	public NetHead() {
		this.nClientType = 0;
		this.nClientFlag = 0;
		this.nCmd = 0;
		this.nValue = 0;
		this.nLen = 0;
	}
	
	/**
	 * 将网络头信息组装到二进制
	 * @return 20字节的网络头，失败时为null
	 */
	public byte[] GetBytes() {
		try {
			byte[] buff = new byte[20];
			ByteTool.setInt(buff, 0, this.nClientType);
			ByteTool.setInt(buff, 4, this.nClientFlag);
			ByteTool.setInt(buff, 8, this.nCmd);
			ByteTool.setInt(buff, 12, this.nValue);
			ByteTool.setInt(buff, 16, this.nLen);
			
			return buff;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 将二进制网络包解析数据出来
	 */
	public void FromBytes(byte[] buff) {
		// Needs at least 20 bytes. With a shorter array the exception is swallowed after the
		// earlier fields are set; for example, 10 bytes update only the type and the flag.
		try {
			this.nClientType = ByteTool.getInt(buff, 0);
			this.nClientFlag = ByteTool.getInt(buff, 4);
			this.nCmd = ByteTool.getInt(buff, 8);
			this.nValue = ByteTool.getInt(buff, 12);
			this.nLen = ByteTool.getInt(buff, 16);
		} catch (Exception e) {
			
		}
	}
}
