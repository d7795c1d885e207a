package com.welvidex.ftnetclient.talker;

/**
 * 接收媒体流数据的回调类
 * 
 */
public abstract interface MediaStream$Callback{
	/**
	 * 接收到媒体流数据的回调
	 * @param data
	 * @param offset
	 * @param size
	 * @param streamType
	 */
	public abstract void onStreamData(byte[] data, int offset, int size, int streamType);
}
