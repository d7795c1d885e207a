package com.welvidex.ftnetclient.talker;

/**
 * 媒体数据流，还用来接收、发送媒体数据
 */
public abstract interface MediaStream
{
	/**
	 * 启动
	 * @return
	 */
	public abstract boolean start();
	
	/**
	 * 停止
	 */
	public abstract void stop();
	
	/**
	 * 释放
	 */
	public abstract void release();
	
	/**
	 * 发送流数据
	 * @param data
	 * @param offset
	 * @param size
	 * @param streamType
	 * @return
	 */
	public abstract boolean send(byte[] data, int offset, int size, int streamType);
}
