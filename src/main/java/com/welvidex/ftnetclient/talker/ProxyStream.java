/*
 * Exchanges media packets through a RakNet connection to ip:port identified by clientId. start
 * connects and launches a worker running run(), which polls RakNet, reconnects after a failed
 * connect and passes audio and video packets to the callback. stop clears the volatile runFlag the
 * worker reads and then joins it. release frees the RakNet handle and comes after stop.
 */
package com.welvidex.ftnetclient.talker;

import android.util.Log;

import com.welvidex.ftcodec.CodecType;
import com.welvidex.ftcodec.MediaType;
import com.welvidex.ftnetclient.raknet.RakNet;

/**
 * 收发媒体的流（代理模式）
 *
 */
public class ProxyStream implements MediaStream, Runnable {

	private static final String TAG = "ProxyStream";

	private RakNet rakNet = new RakNet();
	private final MediaStream$Callback callback;

	private final String ip;
	private final int port;
	private final int clientId;
	private volatile boolean runFlag;
	private Thread thread;

	public ProxyStream(MediaStream$Callback callback, String ip, int port, int clientId) {
		rakNet.create(0);
		this.callback = callback;
		this.ip = ip;
		this.port = port;
		this.clientId = clientId;
	}

	@Override
	public void release() {
		if (rakNet != null) {
			rakNet.release();
			rakNet = null;
		}
	}

	@Override
	public void run() {
		int recvSize = 0, errCount = 0;
		byte[] recvBuf = new byte[100 * 1024];
		while (runFlag) {
			recvSize =  rakNet.reciveData(recvBuf, 0, recvBuf.length);
			if (recvSize == RakNet.PR_NOT_NEED_UP_DEAL) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			} else if (recvSize == RakNet.PR_CONNECT_FAILED) {
				// A failed connect is retried only while the stream is running and ip is set. A
				// lost connection, by contrast, is only logged and not retried.
				if (runFlag && ip != null)
					rakNet.connect(ip, port, clientId);
				Log.e(TAG, String.format("connect udp %s:%d failed", ip, port));
			} else if (recvSize == RakNet.PR_CONNECT_SUCCEED) {
				Log.e(TAG, String.format("connect udp %s:%d success", ip, port));
			} else if (recvSize == RakNet.PR_CONNECT_LOST) {
				Log.e(TAG, String.format("connect udp %s:%d lost", ip, port));
			} else if (recvSize > 4) {
				// Byte 1 holds the codec id: OPUS maps to audio and VP8 to video. errCount resets
				// on every good packet and limits logging to ten lines per run of bad ones.
				if (recvBuf[1] == CodecType.OPUS) {
					errCount = 0;
					if (callback != null)
						callback.onStreamData(recvBuf, 0, recvSize, MediaType.AUDIO);
				} else if (recvBuf[1] == CodecType.VP8) {
					errCount = 0;
					if (callback != null)
						callback.onStreamData(recvBuf, 0, recvSize, MediaType.VIDEO);
				} else {
					if (errCount++ < 10) {
						Log.e(TAG, String.format("接收udp数据错误，codecType%d", recvBuf[1]));
					}
				}
			} else {
				if (errCount++ < 10) {
					Log.e(TAG, String.format("接收udp数据错误，recvSize%d", recvSize));
				}
			}
		}
	}

	@Override
	public boolean send(byte[] data, int offset, int size, int streamType) {
		if (!runFlag)
			return false;
		// Here streamType is a MediaType, not a codec id as in PenetrationStream. Audio is sent
		// unreliably and video partly reliably.
		if (streamType == MediaType.AUDIO) {
			return rakNet.unreliableSend(data, offset, size) != 0;
		} else if (streamType == MediaType.VIDEO) {
			return rakNet.partReliableSend(data, offset, size) != 0;
		}
		return false;
	}

	@Override
	public boolean start() {
		if (runFlag)
			return false;
		rakNet.connect(ip, port, clientId);
		Log.e("connect", Integer.toString(clientId));
		runFlag = true;
		thread = new Thread(this);
		thread.start();
		return true;
	}

	@Override
	public void stop() {
		if (runFlag) {
			// The connection is closed while runFlag is still true, and join then waits for the
			// worker to notice the cleared flag and leave its loop.
			rakNet.closeConnect();
			runFlag = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}
}
