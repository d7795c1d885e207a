/*
 * Exchanges media packets directly over a UdpClient with ip:port. start opens the socket and
 * launches a worker running run(), which reads datagrams and passes audio and video to the
 * callback by the codec id in byte 1. stop clears runFlag, closes the socket and joins the worker.
 */
package com.welvidex.ftnetclient.talker;

import android.util.Log;

import com.welvidex.ftcodec.CodecType;
import com.welvidex.ftcodec.MediaType;

/**
 * 收发媒体的流（直接UDP）
 * 
 */
public class UdpStream implements MediaStream, Runnable {

	private static final String TAG = "UdpStream";
	private MediaStream$Callback callback;
	private UdpClient client;
	private volatile boolean runFlag;
	private int sendErrorCount = 0;
	private Thread thread;

	public UdpStream(MediaStream$Callback cb, String ip, int port) {
		this.callback = cb;
		client = new UdpClient(ip, port);
	}

	@Override
	public void release() {
	}

	@Override
	public void run() {
		int recvSize = 0, errCount = 0;
		byte[] recvBuf = new byte[100 * 1024];
		while (runFlag) {
			recvSize = client.recv(recvBuf, 0, recvBuf.length);
			// A result of 0 comes from a receive error, such as stop closing the socket, so the
			// loop pauses 10 ms and then re-checks runFlag.
			if (recvSize <= 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (recvSize > 4) {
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
		// streamType is ignored, so every packet goes out on the one socket. sendErrorCount logs
		// the first ten consecutive failures and resets on success.
		boolean ret = client.send(data, offset, size);
		if (!ret) {
			if (sendErrorCount++ < 10) {
				Log.e(TAG, String.format("发送数据错误:%d，seize%d", sendErrorCount, size));
			}
		} else {
			sendErrorCount = 0;
		}
		return ret;
	}

	@Override
	public boolean start() {
		// runFlag is set only after the socket opens, so a failed start leaves the stream stopped
		// and thread unset.
		boolean ret = client.open();
		if (!ret) {
			Log.e(TAG, String.format("打开udp失败"));
		} else {
			runFlag = true;
			sendErrorCount = 0;
			thread = new Thread(this);
			thread.start();
		}
		return ret;
	}

	@Override
	public void stop() {
		// Closing the socket unblocks receive in the worker. stop() before a successful start
		// leaves thread null, and the join is then skipped.
		runFlag = false;
		client.close();
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		thread = null;
	}
}
