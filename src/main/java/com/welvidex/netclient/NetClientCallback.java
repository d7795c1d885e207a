/*
 * Receives server data and the outcomes of sent commands from ClientManager, but only once it has
 * been registered.
 */
package com.welvidex.netclient;

public interface NetClientCallback {
	/**
	 * 收到数据时调用，通知上层数据变化
	 */
	public void onRecvCallback(int command, String data, int value);
	
	/**
	 * 调用网络操作后返回数据，通知上层网络调用结果
	 */
	public void onSendCallback(int command, boolean result, int errcode);
}
