/*
 * Wraps a DatagramSocket connected to one remote ip and port, giving UdpStream open, blocking
 * recv, send and close.
 */
package com.welvidex.ftnetclient.talker;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 用java实现的一个UDP客户端
 * 
 */
public class UdpClient {

	private DatagramSocket socket;
	private String ip;
	private int port;
	boolean isOpen = false;
	boolean sendedSendError = false;
	static final String TAG = "UdpClient";

	public UdpClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public void close() {
		if (socket != null) {
			isOpen = false;
			socket.close();
			socket = null;
		}

	}

	public boolean open() {
		try {
			// The local socket binds to the same port number as the remote one, with 100 KB
			// buffers. If connect fails, the socket is closed and open returns false.
			socket = new DatagramSocket(port);
			socket.setReceiveBufferSize(100 * 1024);
			socket.setSendBufferSize(100 * 1024);
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			InetAddress srvIp = InetAddress.getByName(ip);
			socket.connect(srvIp, port);
			isOpen = true;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			socket.close();
			socket = null;
			return false;	
		}

	}

	public int recv(byte[] data, int offset, int size) {
		DatagramPacket receivePacket = new DatagramPacket(data, offset, size);
		try {
			// No timeout is set, so this blocks until a datagram arrives or close() makes it
			// throw. The throw is returned as 0.
			socket.receive(receivePacket);
			return receivePacket.getLength();
		} catch (IOException e) {
		}
		return 0;
	}

	public boolean send(byte[] data, int offset, int size) {
		DatagramPacket sendPacket = null;
		try {
			sendPacket = new DatagramPacket(data, offset, size);
			socket.send(sendPacket);
			return true;

		} catch (Exception e) {
			// Only the first failure while open is logged. sendedSendError is never reset, so
			// later failures stay silent.
			if (isOpen && !sendedSendError) {
				Log.e(TAG, "socket.send失败");
			} 
			sendedSendError = true;
			return false;
		}

		
	}
}
