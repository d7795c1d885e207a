/*
 * Connects to one ip and port over a non-blocking SocketChannel and runs a background thread that
 * waits on a Selector. open() checks the settings, starts the connect and launches the thread.
 * run() finishes the connect and reports the result through onStatus. It then calls onRecv after
 * each wakeup until the thread is interrupted or an exception ends the loop. The callback pulls
 * data with recv(), and send() writes straight to the channel. close() interrupts and joins the
 * thread, then releases the selector and channel.
 */
package com.welvidex.ftnetclient.client;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * tcp客户端
 * 
 */
public class TcpClient implements Runnable {
	private static final String TAG = "TcpClient";
	public static int STATUS_CONNECTING = 0;
	public static int STATUS_CONNECT_SUCCESS = 1;
	public static int STATUS_CONNECT_FAIL = 2;
	public static int STATUS_DISCONNECTED = 3;
	private final String ip;
	private final int port;
	private TcpClient$Callback callback;
	private Thread thread;
	private SocketChannel socketChannel;
    private Selector selector;

	/**
	 * Written by the worker thread and read through getStatus() from other threads, hence
	 * volatile; it stays STATUS_CONNECTING until run() reports a result.
	 */
	private volatile int status = STATUS_CONNECTING;

	public TcpClient(String ip, int port, TcpClient$Callback callback) {
		this.ip = ip;
		this.port = port;
		this.callback = callback;
	}

	/**
	 * Closes the selector before the channel and swallows any exception; each field is set to null
	 * only if its close did not throw.
	 */
	private void clear(){
		try{
			if(selector != null){
				selector.close();
			}
			selector = null;
		}catch (Exception e){}

		try{
			if(socketChannel != null){
				socketChannel.close();
			}
			socketChannel = null;
		}catch (Exception e){}
	}

	/**
	 * Interrupting the thread wakes it from select(), so the loop in run() sees the interrupt and
	 * exits; join waits for that before clear() closes what the thread was using.
	 */
	public void close() {
		if (thread == null)
			return;

		thread.interrupt();
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = null;

		clear();
	}

	public int getStatus(){
		return status;
	}

	/**
	 * 开启
	 * 
	 * @return true
	 *         已开始建立连接（连接结果参考callback的onStatus），false 建立连接失败
	 */
	public boolean open() {
		if (TextUtils.isEmpty(ip) || port <= 0) {
			Log.e(TAG, String.format("open fail ip:%s, port:%d", ip, port));
			return false;
		}
		if (callback == null) {
			Log.e(TAG, "open callback==null");
			return false;
		}
		// A second open() while a thread exists returns true without reconnecting. After run()
		// ends on its own the thread field is still set, so close() is needed before a new open()
		// can connect.
		if (thread != null)
			return true;
		
		try {
			// 创建非阻塞的客户端socket
			this.socketChannel = SocketChannel.open();
			this.socketChannel.configureBlocking(false);
			this.socketChannel.socket().setSendBufferSize(50*1024);
			this.socketChannel.socket().setReceiveBufferSize(50*1024);
			this.socketChannel.socket().setSoTimeout(10*1000);
			this.socketChannel.connect(new InetSocketAddress(ip, port));
            this.selector = Selector.open();
		} catch (Exception e) {
			clear();
			Log.e(TAG, String.format("open connect fail ip:%s, port:%d", ip, port), e);
			return false;
		}

		thread = new Thread(this);
		thread.start();
		return true;
	}

	/**
	 * Reads what is available into the buffer's remaining space; on this non-blocking channel that
	 * can be 0 bytes, and -1 means end of stream or no channel or buffer.
	 */
	public int recv(ByteBuffer data) throws IOException {
		if (socketChannel != null && data != null) {
			return socketChannel.read(data);
		}
		return -1;
	}

	@Override
	public void run() {
        try {
            // The first select waits for the connect to finish or data to arrive; any exception in
            // this block is reported as STATUS_CONNECT_FAIL and ends the thread.
            socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
            int connectResult = selector.select();
            if(connectResult <= 0){
				Log.e(TAG, "wait connect select:"+ connectResult);
			}

			if(!socketChannel.finishConnect()){
				Log.e(TAG, "wait connect finishConnect:false");
			}
        } catch (Exception e) {
            Log.e(TAG, String.format("connect fail ip:%s,port:%d", ip, port), e);
			status = STATUS_CONNECT_FAIL;
			callback.onStatus(STATUS_CONNECT_FAIL);
            return;
        }

		Log.e(TAG, String.format("connect success ip:%s,port:%d", ip, port));
		status = STATUS_CONNECT_SUCCESS;
		callback.onStatus(STATUS_CONNECT_SUCCESS);

		try {
			//读取服务器返回的数据
			socketChannel.register(selector, SelectionKey.OP_READ);
			while (!this.thread.isInterrupted()) {
                int recvResult = selector.select();

                if(recvResult >= 0){
					// Runs on this thread; any exception it or select() throws ends the loop and
					// is reported as STATUS_DISCONNECTED.
					callback.onRecv();
				}else{
					if (!this.thread.isInterrupted()) {
						Thread.sleep(10);
					}
				}
            }
		} catch (Exception e) {
			Log.e(TAG, String.format("recv data fail may be disconnect ip:%s,port:%d ", ip, port) + e.getMessage());
			status = STATUS_DISCONNECTED;
			callback.onStatus(STATUS_DISCONNECTED);
		}
	}

	public int send(byte[] data) {
		if (data == null)
			return -1;
		return send(data, 0, data.length);
	}

	/**
	 * Writes once without looping, so on the non-blocking channel it may send fewer than len
	 * bytes, even 0, and returns that count. It returns -1 for bad arguments, no channel or an
	 * IOException. If pos plus len runs past the array, ByteBuffer.wrap throws
	 * IndexOutOfBoundsException, which is not caught.
	 */
	public int send(byte[] data, int pos, int len) {
		int result = -1;
		if (data != null && pos >= 0 && len > 0 && socketChannel != null) {
			try {
				ByteBuffer outBuf = ByteBuffer.wrap(data, pos, len);
				result = socketChannel.write(outBuf);
				if(result < 0){
					Log.e(TAG, "send "+ result);
				}
			} catch (IOException e) {
				Log.e(TAG, "send fail " + e.getMessage());
			}
		}
		return result;
	}
}
