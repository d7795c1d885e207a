/*
 * Carries audio and video through a RakNet connection to a proxy server at ip and port, identified
 * by clientId. The constructor creates the RakNet object, start() connects and starts a thread
 * running run(), and send() splits a buffer into chunks of up to 1024 bytes, each led by one type
 * byte. The receive loop strips that byte and passes the payload to the callback as media type 1
 * for video or 2 for audio, and it reconnects whenever RakNet reports a proxy connection failure.
 * stop() closes the connection and joins the thread, and release() drops the RakNet object.
 */
package com.welvidex.talker.net;

import android.util.Log;

import com.welvidex.raknet.RakNet;

public class ProxyStream implements MediaStream,Runnable{
	
	//流头大小
	private static final int STREAM_HEAD_SIZE = 1;
	
	//发送缓冲区大小
	private static final int SEND_SIZE = 1024 + STREAM_HEAD_SIZE;
	
	//发送包缓冲
	private byte[] sendUdpPack = new byte[SEND_SIZE];
	
	//接收缓冲区大小
	private static final int RECV_SIZE = 1496;
	
	//RakNet对象
	private RakNet rakNet = new RakNet();
	
	//客户端Id
	private final int clientId;
	
	//代理服务器IP
	private final String ip;
	
	//代理服务器端口
	private final int port;
	
	//回调对象
	private final StreamDataCallback callback;
	
	//运行标志
	private volatile boolean runFlag;
	
	//接收线程
	private Thread thread;
	
	/**
	 * 构造函数
	 * @param callback 数据处理回调对象
	 * @param ip       代理服务器IP
	 * @param port     代理服务器端口
	 * @param clientId 客户端Id
	 */
	public ProxyStream(StreamDataCallback callback, String ip, int port, int clientId) {
		// Created at construction, so each instance holds RakNet state until release() is called.
		rakNet.create(0);
		this.callback = callback;
		this.ip = ip;
		this.port = port;
		this.clientId = clientId;
	}

	@Override
	public void release() {
		if( rakNet != null ){
			rakNet.release();
			rakNet = null;
		}
	}

	@Override
	public boolean start() {
		boolean result = true;
		// A second start() while running returns false and does not connect again.
		if( runFlag ){
			result = false;
		}else{
			rakNet.connect(ip, port, clientId);
			Log.e("connect", Integer.toString(clientId));
			runFlag = true;
			thread = new Thread(this);
			thread.start();
		}
		return result;
	}

	@Override
	public void stop() {
		if( runFlag ){
			rakNet.closeConnect();
			runFlag = false;
			try {
				// join() waits until run() sees runFlag cleared, so no callback fires after stop()
				// returns.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}

	@Override
	public boolean send(byte[] data, int dataLen, int channelType, int mediaType) {
		boolean result = false;
		if( runFlag ){
			
			//数据类型在第一个字节
			if( 1 == channelType ){
				sendUdpPack[0] = UdpHead.DATA_TYPE_VIDEO;
			}else{
				sendUdpPack[0] = UdpHead.DATA_TYPE_AUDIO;
			}
			int nowSendSize = 0;
			// Chunks hold at most 1024 bytes so each packet fits SEND_SIZE; for example, dataLen
			// 1300 sends payloads of 1024 and 276, as packets of 1025 and 277 bytes. A dataLen of
			// 0 sends nothing and returns true.
			int len = 1024;

			for (int count = 0; count < dataLen; count += nowSendSize) {
				if (count + len > dataLen) {
					len = dataLen - count;
				}
				nowSendSize = len;
				System.arraycopy(data, count, sendUdpPack, 1, nowSendSize);
				rakNet.reliableSend(sendUdpPack, 0, nowSendSize + 1);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void run() {
		byte[] recvUdpPack = new byte[RECV_SIZE];
		
		while( runFlag ){
			int recvSize = rakNet.reciveData(recvUdpPack, 0, recvUdpPack.length );
			// Results below 1 are RakNet status codes; codes other than the two handled here are
			// ignored and polling resumes.
			if( recvSize < 1 ){
				if( recvSize == RakNet.PR_NOT_NEED_UP_DEAL ){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else if( recvSize == RakNet.PR_PROXY_CONNECT_FAILURE ){
					// Reconnects only while running, so a failure reported during stop() does not
					// reopen the link; unlike a failed punchthrough, this keeps the loop alive.
					if( runFlag ){
						if( ip != null ){
							rakNet.connect(ip, port, clientId );
						}
					}
				}
			}else{
				// The offset skips the one type byte; packets of any other type are dropped.
				byte type = recvUdpPack[0];
				if( type == UdpHead.DATA_TYPE_AUDIO ){
					callback.onStreamData(recvUdpPack, STREAM_HEAD_SIZE, recvSize-1, 2);
				}else if( type == UdpHead.DATA_TYPE_VIDEO ){
					callback.onStreamData(recvUdpPack, STREAM_HEAD_SIZE, recvSize-1, 1);
				}
			}
		}
	}

}
