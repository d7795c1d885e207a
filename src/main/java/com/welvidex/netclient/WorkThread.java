/*
 * Runs one background loop that polls a shared command queue and sends each command through the
 * manager's TcpHandler, reporting every outcome through HandleOperateData. Other threads feed it
 * with AddCommand and addTransportFiles, which lock their own collections, and stop it or cancel
 * an upload through volatile flags. The command code picks the handler, and codes not listed in
 * run are dropped without a report. An upload sends a snapshot of the pending paths as a framed
 * sequence of messages with progress callbacks.
 */
package com.welvidex.netclient;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class WorkThread extends Thread
{
	static String TAG = "ClientCommand";
	
	/**
	 * SetServerAddr must be called before a 5000 command is handled, because HandleLogin connects
	 * to this address.
	 */
	String sServerIp;
	int nServerPort;
	volatile boolean bRun = true;
	ClientManager manager = null;
	
	List<String> files = new ArrayList<String>();
	
	volatile boolean bSendFile = true;

	Queue<Command> cmdQueue = new LinkedList<Command>();


	public WorkThread(ClientManager man)
	{
		manager = man;
	}
	
	//添加命令
	public boolean AddCommand(Command cmd)
	{
		synchronized (cmdQueue) {
			
			return cmdQueue.offer(cmd);
		}
	}
	
	//弹出命令
	private Command PopCommand()
	{
		synchronized (cmdQueue) {
			
			return cmdQueue.poll();
		}
	}
	
	public void SetServerAddr(String sIp,int nPort)
	{
		sServerIp  = sIp;
		nServerPort = nPort;
	}

	public void addTransportFiles(List<String> files) {
		
		synchronized (this.files) {
			
			this.files.addAll(this.files.size(), files);
		}
	}
	
	@Override
	public void run(){

		while(bRun)
		{
			try
			{
				//循环处理命令队列
				Command cmd = PopCommand();
				if (cmd != null )
				{
					if(5000 == cmd.getCommand())
					{
						HandleLogin(cmd);
					}
					else if (4010 == cmd.getCommand())
					{
						HandleLogout(cmd);
					}
					else if (3000 == cmd.getCommand())
					{
						HandleFilesUpload(cmd);
					}
					else if (1001 == cmd.getCommand())
					{
						HandleHeart(cmd);
					}
					else if (2003 == cmd.getCommand()||
							 2004 == cmd.getCommand()||
							 5002 == cmd.getCommand()||
							 5001 == cmd.getCommand()||
							 5014 == cmd.getCommand()||
							 5018 == cmd.getCommand()||
							 5022 == cmd.getCommand())
					{
						HandleStanderdCommand(cmd);
					}
				}
				else
				{
					// An empty queue makes the thread wait 200 ms before polling again; handler
					// exceptions are swallowed, so the loop runs until Stop clears bRun.
					sleep(200);
				}
			}
			catch(Exception e)
			{}


		}



	}
	//处理登录
	private void HandleLogin(Command cmd)
	{
		try
		{
			// When the handler is already flagged connected, nothing is sent or reported. Status
			// 4004 and the flag are set only after connect and the send succeed.
			if (!manager.GetTcpHandler().IsConnect())
			{
				manager.GetTcpHandler().connect(sServerIp, nServerPort);
				manager.GetTcpHandler().sendData(cmd.getCommand(),cmd.getValue(),cmd.getLen(),cmd.getData());
				manager.SetStatus(4004);
				manager.GetTcpHandler().IsConnect(true);
				manager.HandleOperateData(cmd, true, 0);
			}
		}
		catch(Exception e)
		{
			manager.HandleOperateData(cmd, false, -1);
			Log.e(TAG,"发送登录命令失败", e);
		}
		
	}
	//处理注销
	private void HandleLogout(Command cmd)
	{
		try
		{
			if (manager.GetTcpHandler().IsConnect())
			{
				manager.SetStatus(4010);
				try
				{
					manager.GetTcpHandler().sendData(cmd.getCommand(),cmd.getValue(),cmd.getLen(),cmd.getData());
				}
				finally
				{
					// The socket is closed even when the send throws, because the flag is still
					// true here; that exception then reaches the outer catch and is reported as a
					// failure.
					manager.GetTcpHandler().disconnect();
				}
				manager.HandleOperateData(cmd, true, 0);

			}
		}
		catch(Exception e)
		{
			manager.HandleOperateData(cmd, false, -1);
			Log.e(TAG,"发送登出命令失败", e);
		}
		
	}
	//处理普通命令
	private void HandleStanderdCommand(Command cmd)
	{
		try
		{
			manager.GetTcpHandler().sendData(cmd.getCommand(),cmd.getValue(),cmd.getLen(),cmd.getData());
			manager.HandleOperateData(cmd, true, 0);

		}
		catch(Exception e)
		{
			manager.HandleOperateData(cmd, false, -1);
			Log.e(TAG,"发送命令失败", e);
		}
		
	}
	//处理心跳
	private void HandleHeart(Command cmd)
	{
		try
		{
			// The command field carries the manager's current status instead of the queued code,
			// for example 4004 after a login.
			manager.GetTcpHandler().sendData(manager.GetStatus(), cmd.getValue(), cmd.getLen(), cmd.getData());
			manager.HandleOperateData(cmd, true, 0);
		}
		catch(Exception e)
		{
			manager.HandleOperateData(cmd, false, -1);
			Log.e(TAG,"发送心跳失败");
		}

	}

	/**
	 * 上传文件处理
	 */
	private void HandleFilesUpload(Command cmd)
	{
		int nPicCount = 1;
		bSendFile = true;
		int nPerCur = 0;
		int nPerLast = 0;
		try
		{
			Object[] files;
			// Paths are copied and cleared under the lock, so files added during this upload wait
			// for the next 3000 command.
			synchronized(this.files)
			{
				files = this.files.toArray();
				this.files.clear();
			}



			//发送图片数量标识
			manager.GetTcpHandler().sendData(3001,files.length,0,null);

			//循环发送图片
			byte[] bData = new byte[1024];
			for (Object fileName : files)
			{
				//发送图片开始
				manager.GetTcpHandler().sendData(3002, nPicCount, 0, null);

				File file = new File(fileName.toString());
				FileInputStream in = new FileInputStream(file);
				DataInputStream dis = new DataInputStream(in);
				try
				{
				int nread;
				int totalSend = 0;


				manager.GetTcpHandler().sendData(3000,(int)file.length(), "jpg".length(),"jpg".getBytes());
				while ((nread = in.read(bData)) != -1 && bSendFile)
				{
					manager.GetTcpHandler().sendData(3003, nPerCur, nread, bData);
					totalSend += nread;
					// Worked example: 512 of 2048 bytes sent gives 25, and each 3003 chunk carries
					// the percent reached before that chunk.
					nPerCur = totalSend *100 / (int)file.length();
					if (nPerCur != nPerLast)
					{
						manager.callRecvBackData(3003,fileName.toString(),nPerCur);
						nPerLast = nPerCur;
						// Each finished file counts as 100: the second of four files at 50 gives
						// (1*100+50)/4 = 37.
						int percentAll = ((nPicCount -1)*100 +nPerLast)/files.length;
						manager.callRecvBackData(3003,null,percentAll);
					}
					// While the manager's last data time is more than 6000 ms old, each chunk is
					// followed by a 1 s pause.
					if ((System.currentTimeMillis() - manager.getLastDataTime()) > 6000L)
					{
						sleep(1000);
					}

				}


				//发送图片结束
				manager.GetTcpHandler().sendData(3004,0,0,null);

				}
				finally
				{
					in.close();
					dis.close();
				}

				nPicCount++;

				// After a cancel, the current file still gets its 3004 message and the upload is
				// reported as successful.
				if (!bSendFile)
				{
					break;
				}
			}

			manager.HandleOperateData(cmd, true, 0);
		}
		catch(Exception e)
		{
			manager.HandleOperateData(cmd, false, -1);
			manager.callRecvBackData(3003,null,-1);
			Log.e(TAG,"上传文件失败", e);
		}


	}

	//停止
	public void Stop()
	{
		try
		{
			bRun = false;
			bSendFile = false;
			manager.GetTcpHandler().disconnect();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void cancelUploadPictures() {
		
		bSendFile = false;
	}

}
