/*
 * Exchanges media packets with the peer named by targetId over a RakNet NAT punch-through
 * connection, using ip and port. start opens the connection and launches a worker running run(),
 * which polls RakNet and hands packets to the callback. The worker shares the volatile runFlag
 * with the caller; stop clears it and joins. release frees the RakNet handle, so it belongs after
 * stop.
 */
package com.welvidex.ftnetclient.talker;

import android.util.Log;

import com.welvidex.ftcodec.CodecType;
import com.welvidex.ftcodec.MediaType;
import com.welvidex.ftnetclient.raknet.RakNet;

/**
 * 收发媒体的流（穿透模式）
 * 
 */
public class PenetrationStream implements MediaStream, Runnable {

	private static final String TAG = "PenetrationStream";
	private final MediaStream$Callback callback;
	private final PenetrationStream$OnConnectListener onConnectListener;
	private final String ip;
	private final int port;
	private final String targetId;
	private volatile boolean runFlag;
	private RakNet rakNet = new RakNet();
	private Thread thread;

	public PenetrationStream(MediaStream$Callback cb, String ip, int port,
			String targetId, PenetrationStream$OnConnectListener listener) {
		callback = cb;
		this.ip = ip;
		this.port = port;
		this.targetId = targetId;
		onConnectListener = listener;
		rakNet.create(0);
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
			recvSize = rakNet.reciveData(recvBuf, 0, recvBuf.length);
			// On punch-through failure the loop exits but runFlag stays true, so stop() still
			// calls closeNatConnect, and its join returns at once.
			if (recvSize == RakNet.PR_PUNCHTHROUGH_FAILURE) {
				// 穿透失败，通知后结束接收
				if (onConnectListener != null)
					onConnectListener.onFail(-1);
				break;
			} else if (recvSize == RakNet.PR_NOT_NEED_UP_DEAL) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (recvSize > 4) {
				// Byte 1 of a packet is read as the codec id: OPUS goes to the callback as audio,
				// VP8 as video, and anything else counts as an error. errCount resets on each good
				// packet, so a run of bad packets logs at most ten lines.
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
	} // end of run()

	/**
	 * 发送媒体数据，streamType 按编解码类型区分
	 */
	@Override
	public boolean send(byte[] data, int offset, int size, int streamType) {
		if (!runFlag)
			return false;
		// streamType is compared with codec ids here, while received data is labelled with
		// MediaType values. Audio is sent unreliably and video partly reliably, and a zero result
		// from RakNet counts as failure.
		if (streamType == CodecType.OPUS) {
			return rakNet.unreliableSend(data, offset, size) != 0;
		} else if (streamType == CodecType.VP8) {
			return rakNet.partReliableSend(data, offset, size) != 0;
		}
		return false;
	}

	@Override
	public boolean start() {
		boolean bool = true;
		if (runFlag) {
			bool = false;
		} else {
			rakNet.openNatConnect(targetId, ip, port);
			// runFlag is set before the thread starts, so the loop's first check sees true.
			runFlag = true;
			thread = new Thread(this);
			thread.start();
		}
		return bool;
	}

	@Override
	public void stop() {
		if (runFlag) {
			rakNet.closeNatConnect();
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
