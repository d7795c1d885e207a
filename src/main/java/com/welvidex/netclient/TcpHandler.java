/*
 * Wraps one blocking TCP socket that exchanges NetHead headers, each optionally followed by a
 * payload. The caller connects and then sets the connected flag itself with IsConnect(true),
 * because connect never sets it; disconnect only closes the streams while that flag is true.
 * Outgoing data is always a header followed by its payload through sendData. Incoming data is read
 * with recvCommand for headers and recvData for a byte count the caller chooses, and both give
 * null on failure.
 */
package com.welvidex.netclient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpHandler
{
	private static final String TAG = "TcpHandler";
	//Socket对象
	InputStream is = null;
	/**
	 * The socket is created once with the handler, so every connect call works on this same
	 * instance.
	 */
	Socket socket = new Socket();
	OutputStream os = null;
	//连接标志
	volatile boolean bConnect = false;

	/**
	 * bConnect is volatile so the worker thread and its callers read the same value.
	 */
	public void IsConnect(boolean bConnet)
	{
		bConnect = bConnet;
	}

	public boolean IsConnect()
	{

		return bConnect;
	}
	//连接到服务器
	public void connect(String sIp ,int nPort) throws Exception
	{
		try
		{
			

			InetSocketAddress socketAddress = new InetSocketAddress(sIp, nPort);
			
			socket.connect(socketAddress);

			is = socket.getInputStream();
			os = socket.getOutputStream();

			
		}
		catch(Exception e)
		{
			throw e;
		}
		
	}
	//断开连接
	public void disconnect()
	{
		try
		{
			// If a close throws, the exception is swallowed before the flag is cleared, so the
			// handler stays flagged connected.
			if (bConnect)
			{
				is.close();
				os.close();
				socket.close();

				bConnect = false;
			}
		}
		catch(Exception e)
		{}
		
	}
	//发送命令
	private void sendCommand(int command,int value,int len)throws Exception
	{
		try
		{
			NetHead head = new NetHead();
			// Every header gets client type 1001 and flag 0; the command, value and length come
			// from the caller.
			head.nClientType = 1001;
			head.nClientFlag = 0;
			head.nCmd = command;
			head.nValue = value;
			head.nLen = len;
			byte[] buffer = head.GetBytes();
			os.write(buffer);
			os.flush();

		}
		catch(Exception e)
		{
			throw e;
		}

	}
	//接收命令
	public NetHead recvCommand()
	{
		NetHead head;
		try
		{

			head = new NetHead();
			// Every header is 20 bytes; reads repeat until the header is complete, and a stream
			// that ends before that gives null and marks the connection lost.
			byte[] bTemp = new byte[20];
			int nread = 0;
			while (nread < 20)
			{
				int n = is.read(bTemp, nread, 20 - nread);
				if (n < 0)
				{
					break;
				}
				nread += n;
			}
			if( nread != 20)
			{
				head = null;
				disconnect();
			}
			else
			{
				head.FromBytes(bTemp);
			}
		}
		catch (Exception e)
		{
			head = null;
			disconnect();
		}

		return head;
	}
	//发送数据
	public void sendData(int command,int value,int len,byte[] buffer) throws Exception
	{
		try
		{
			sendCommand( command, value, len);
			// When len is 0 only the header is sent; when buffer is null sendBytes writes nothing
			// after the header.
			if (len > 0)
			{
				sendBytes(buffer, len);
			}
		}
		catch(Exception e)
		{
			throw e;
		}

	}
	
	//发送字节码
	private void sendBytes(byte[] data ,int len)throws Exception
	{
		if (data != null )
		{
			try
			{
				os.write(data, 0, len);
				os.flush();
			}
			catch(Exception e)
			{
				throw e;	
			}
		}
	}
	public byte[] recvData(int nLen)
	{
		try
		{
			byte[] bs = new byte[nLen];
			// Reads repeat until nLen bytes arrive; a stream that ends first gives null like an
			// error does.
			int nread = 0;
			while (nread < nLen)
			{
				int n = is.read(bs, nread, nLen - nread);
				if (n < 0)
				{
					break;
				}
				nread += n;
			}
			if (nread == nLen)
			{
				return bs;
			}
		}
		catch(Exception e)
		{}

		return null;
	}
}
