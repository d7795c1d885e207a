/*
 * Wraps a DatagramSocket connected to one host and port. open() creates the socket with 100 KiB
 * buffers and connects it, send() and recv() move single datagrams, and close() releases the
 * socket. isOpen keeps errors raised after close() from being logged, and sendedSendError limits
 * send-failure logging to the first failure.
 */
package com.welvidex.talker.net;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient {
	static final String TAG = "UdpClient";
	boolean isOpen    = false;
	/**
	 * Once set it is never cleared, so only the first send failure of this client is logged.
	 */
	boolean sendedSendError = false;
	private String ip;
	private int port;
	private DatagramSocket socket;
	
	public UdpClient( String ip, int port ) {
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * 打开socket
	 * @return 成功返回TRUE，失败FALSE
	 */
	public boolean open(){
		boolean result = true;
		try {
			socket = new DatagramSocket();
			socket.setReceiveBufferSize(1024 * 100);
			socket.setSendBufferSize(1024 * 100);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		try {
			InetAddress ia = InetAddress.getByName(ip);
			// Connecting fixes the peer, so send() can build packets without an address and
			// receive() accepts datagrams only from this host and port.
			socket.connect(ia,port);
			isOpen = true;
		} catch (Exception e) {
			e.printStackTrace();
			// The socket is closed and cleared so a failed open() leaves no half-open socket
			// behind.
			socket.close();
			socket = null;
			result = false;
		}
		return result;
	}
	
	/**
	 * 关闭Socket
	 */
	public void close(){
		if( socket != null ){
			// Cleared before closing so that a recv() blocked in another thread, which fails when
			// the socket closes, does not log an error.
			isOpen = false;
			socket.close();
			socket = null;
		}
	}
	
	/**
	 * 发送数据
	 * @param buff 要发送的数据的内存区域
	 * @param size 要发送的数据的大小，不能超过buff的大小
	 * @return 成功返回TRUE，失败FALSE
	 */
	public boolean send( byte[] buff, int size ) {
		boolean bret = true;
		try {
			// With no offset given, the datagram takes the first size bytes of buff.
			DatagramPacket dp = new DatagramPacket( buff, size );
			socket.send( dp );
		} catch (Exception e) {
			if(isOpen && !sendedSendError){
				Log.e(TAG,"socket.send失败");
			}
			sendedSendError = true;
			bret = false;
		}
		
		return bret;
	}
	
	/**
	 * 接收数据
	 * @param buff 要接收的数据的内存区域
	 * @param size 缓冲区的大小，不能超过buff的大小
	 * @return 已接收的数据大小，失败返回0
	 */
	public int recv( byte[] buff, int size ){
		int ret = 0;
		DatagramPacket dp = new DatagramPacket( buff, size );
		// The local copy means a close() that nulls the field after the check cannot cause a null
		// dereference here.
		DatagramSocket s = socket;
		if( s == null ){
			return ret;
		}
		try {
			s.receive( dp );
			// A datagram longer than size is cut off, so the length never exceeds size; 0 is
			// returned on error or when no socket is open.
			ret = dp.getLength();
		} catch (IOException e) {
			if(isOpen ){
				Log.e(TAG,"socket.receive失败");
			}
		}
		
		return ret;
	}
}
