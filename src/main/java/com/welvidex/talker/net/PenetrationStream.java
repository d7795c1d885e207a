/*
 * Carries audio and video over a RakNet NAT-punchthrough connection to the peer named by targetId,
 * using the server at ip and port. The constructor creates the RakNet object, start() opens the
 * punchthrough and starts a thread running run(), and send() splits a buffer into chunks of up to
 * 1024 bytes, each led by one type byte. The receive loop strips that byte and passes the payload
 * to the callback, with media type 1 for video or 2 for audio. stop() closes the connection and
 * joins the thread, and release() drops the RakNet object.
 */
package com.welvidex.talker.net;

import com.welvidex.raknet.RakNet;

public class PenetrationStream implements MediaStream,Runnable{
	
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
	
	//主机ID
	private final String targetId;
	
	//服务器IP
	private final String ip;
	
	//服务器端口
	private final int port;
	
	//回调对象
	private final StreamDataCallback callback;
	
	//运行标志
	private volatile boolean runFlag;
	
	//接收线程
	private Thread thread;
	
	//连接响应
	private final OnConnectListener onConnectListener;
	
	
	/**
	 * 穿透构造函数  
	 */
	public PenetrationStream(StreamDataCallback callback, String ip, int port, String targetId, OnConnectListener onConnectListener) {
		this.callback = callback;
		this.ip = ip;
		this.port = port;
		this.targetId = targetId;
		this.onConnectListener = onConnectListener;
		// The RakNet object is created here, not in start(), so each instance holds RakNet state
		// until release() is called.
		rakNet.create(0);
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
		// Calling start() again while running returns false and does not reopen the connection.
		if( runFlag ){
			result = false;
		}else{
			rakNet.openNatConnect(targetId, ip, port);
			runFlag = true;
			thread = new Thread(this);
			thread.start();
		}
		return result;
	}

	@Override
	public void stop() {
		if( runFlag ){
			rakNet.closeNatConnect();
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
			// Chunks hold at most 1024 bytes so type byte plus payload fits SEND_SIZE; for
			// example, dataLen 2500 sends payloads of 1024, 1024 and 452, as packets of 1025, 1025
			// and 453 bytes.
			int len = 1024;

			for (int count = 0; count < dataLen; count += nowSendSize) {
				if (count + len > dataLen) {
					len = dataLen - count;
				}
				nowSendSize = len;
				System.arraycopy(data, count, sendUdpPack, 1, nowSendSize);
				rakNet.reliableSend(sendUdpPack, 0, nowSendSize + 1);
			}
			// A dataLen of 0 sends nothing and still returns true, so true means only that the
			// stream was running.
			result = true;
		}
		return result;
	}

	@Override
	public void run() {
		byte[] recvUdpPack = new byte[RECV_SIZE];
		
		while( runFlag ){
			int recvSize = rakNet.reciveData(recvUdpPack, 0, recvUdpPack.length );
			// Results below 1 are RakNet status codes, not lengths; any code other than the two
			// handled here is ignored and the loop polls again at once.
			if( recvSize < 1 ){
				if( recvSize == RakNet.PR_NOT_NEED_UP_DEAL ){
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else if( recvSize == RakNet.PR_PUNCHTHROUGH_FAILURE ){
					//打洞失败
					if(onConnectListener!=null){
						// The loop ends after a punchthrough failure but runFlag stays true, so
						// stop() must still be called before start() can work again.
						onConnectListener.onFail(-1);
					}
					break;
				}
			}else{
				// Packets whose first byte matches neither type are dropped; the offset
				// STREAM_HEAD_SIZE skips the type byte, which is why size is recvSize-1.
				byte type = recvUdpPack[0];
				if( type == UdpHead.DATA_TYPE_AUDIO ){
					callback.onStreamData(recvUdpPack, STREAM_HEAD_SIZE, recvSize-1, 2);
				}else if( type == UdpHead.DATA_TYPE_VIDEO ){
					callback.onStreamData(recvUdpPack, STREAM_HEAD_SIZE, recvSize-1, 1);
				}
			}
		}
	}
	
	/**
	 * 连接结果监听器
	 */
	public interface OnConnectListener{
		/**
		 * 连接失败
		 * @param errno 错误号
		 */
		void onFail(int errno);

		/**
		 * 连接成功
		 */
		void onConnect();

		/**
		 * 对方已接入
		 */
		void onAccept();
	}

}
