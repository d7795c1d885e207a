/*
 * Turns client requests into Command objects queued on a WorkThread, and turns packets delivered
 * by a RecvThread into status updates and callbacks. The TcpHandler is created in the constructor,
 * but both threads are created only by startWorkThread, so every queuing method relies on that
 * having run. Most queuing methods swallow their own exceptions, so calls made too early fail
 * silently. nStatus and clientFlag are volatile because the receiving thread writes them while
 * callers read them. HandleOperateData and HandleTcpData both report to the NetClientCallback,
 * when one is registered.
 */
package com.welvidex.netclient;

import java.util.List;

public class ClientManager {
	/**
	 * Sent as the payload of the VERSION command that both login methods queue after the login
	 * command.
	 */
	static final String VERSION = "11601141105";
	/** 事件回调函数 */
	NetClientCallback dataCallBack = null;
	/** 和服务器连接的Tcp连接句柄 */
	TcpHandler tcpHandler = null;
	/** 工作线程：控制模块 */
	WorkThread worker = null;
	/** 工作线程：接收模块 */
	RecvThread recvor = null;
	/** 上次收到数据包的时间 */
	private long lastDataTime = 0;
	/** 标记数据 */
	volatile int clientFlag = 0;
	/** 当前任务状态。请参考OperateType */
	volatile int nStatus = OperateType.TaskHaveFinish;
	
	public ClientManager() {
		tcpHandler = new TcpHandler();
	}
	
	/**
	 * 获取上次接收到数据包的时间，单位：毫秒
	 */
	public long getLastDataTime() {
		return this.lastDataTime;
	}
	
	/**
	 * 启动工作线程
	 * @return true：成功，false：失败
	 */
	public boolean startWorkThread() {
		boolean bRet = false;
		try {
			worker = new WorkThread(this);
			worker.start();
			
	    	recvor = new RecvThread(this);
	    	recvor.start();
	    	
	    	bRet = true;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * 关闭工作线程
	 */
	public void stopWorkThread() {
		// If startWorkThread never ran, worker is null and the resulting NullPointerException is
		// swallowed, so nothing is stopped.
		try {
	    	worker.Stop();
	    	recvor.Stop();
		} catch (Exception e) {

		}
	}
	
	/**
	 * 设置当前状态
	 * @param st
	 */
	public void SetStatus(int st) {
		// Written by the receiving thread through HandleTcpData, and read by ClientCommand before
		// login and talk requests.
		this.nStatus = st;
	}
	
	public int GetStatus() {
		return this.nStatus;
	}

	public TcpHandler GetTcpHandler() {
		return this.tcpHandler;
	}
	
	public int GetClientFlag() {
		return this.clientFlag;
	}
	
	public void setCallBack(NetClientCallback call) {
		dataCallBack = call;
	}

	/**
	 * 顾客登录
	 * @param ip
	 * @param port
	 */
	public void login(String ip, int port, int type, String account) {
		try {
			// The login command carries the login type as its value and the account as its UTF-8
			// payload. The server address is set on the worker before the command is queued.
			Command cmd = new Command();
			cmd.setCommand(OperateType.Phone_LoginDispatchingServer);
        	cmd.setValue(type);
        	cmd.setString(account);
        	worker.SetServerAddr(ip, port);
        	worker.AddCommand(cmd);
		} catch (Exception e) {

		}
		
		// Kept in a separate try, so a failure in the login block does not by itself skip queuing
		// the version.
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.VERSION);
        	cmd.setValue(0);
        	cmd.setString(VERSION);
        	worker.AddCommand(cmd);
		} catch (Exception e) {

		}
	}

	public void login(String ip, int port, int type, String account, String pharmacistAccount) {
		// Both accounts must be non-empty. These checks throw IllegalArgumentException to the
		// caller instead of being swallowed.
		if (account == null || (account != null && account.length() <= 0)) {
			throw  new IllegalArgumentException("account empty");
		}
		if (pharmacistAccount == null || (pharmacistAccount != null && pharmacistAccount.length() <= 0)) {
			throw  new IllegalArgumentException("pharmacistAccount empty");
		}
		try {
			// The two accounts are joined with #, so alice and bob become alice#bob.
			String text = account + "#"  + pharmacistAccount;
			Command cmd = new Command();
			cmd.setCommand(OperateType.Phone_LoginDispatchingServer);
			cmd.setValue(type);
			cmd.setString(text);
			worker.SetServerAddr(ip, port);
			worker.AddCommand(cmd);
		} catch (Exception e) {

		}
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.VERSION);
			cmd.setValue(0);
			cmd.setString(VERSION);
			worker.AddCommand(cmd);
		} catch (Exception e) {

		}
	}

	/**
	 * 账号退出登录
	 */
	public void logout() {
		try {
			Command cmd = new Command();
			// Logout reuses the TaskHaveFinish command code and sends no payload.
			cmd.setCommand(OperateType.TaskHaveFinish);
        	cmd.setValue(0);
        	cmd.setLen(0);
        	cmd.setData(null);
        	worker.AddCommand(cmd);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 开始通话
	 * @return < 0：开启失败，否则返回当前的clientFlag
	 */
	public int startTalk(int nAngle) {
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.CB_VideoStart);
			cmd.setValue(nAngle);
			cmd.setLen(0);
			worker.AddCommand(cmd);

	    	// Returns the clientFlag known at queue time, not a result of the queued command; it
	    	// stays 0 until a received header carries a nonzero flag.
	    	return clientFlag;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * 开始通话
	 * @return < 0：开启失败，否则返回当前的clientFlag
	 */
	public int startTalk(int nAngle, int width, int height) {
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.CB_VideoStart);
			cmd.setValue(nAngle);
			String data = new StringBuilder().append(width).append("|").append(height).toString();
			cmd.setString(data);
			worker.AddCommand(cmd);

	    	return clientFlag;
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * 开始通话
	 * @param type 类型，只能为0或1
	 * @return < 0：开启失败，否则返回当前的clientFlag
	 */
	public int startTalk(int nAngle, int width, int height, int type) {
		// A type other than 0 or 1 returns -1 without queuing anything. Otherwise the payload is
		// width|height|type, for example 640|480|1.
		if (type == 0 || type == 1) {
			try {
				Command cmd = new Command();
				cmd.setCommand(OperateType.CB_VideoStart);
				cmd.setValue(nAngle);
				String data = new StringBuilder().append(width).append("|").append(height).append("|").append(type).toString();
				cmd.setString(data);
				worker.AddCommand(cmd);

		    	return clientFlag;
			} catch (Exception e) {
				return -1;
			}
		}
		else {
			return -1;
		}
	}
	
	/**
	 * 开始通话
	 * @param type 类型，只能为0或1
	 * @param codec 编码
	 * @return < 0：开启失败，否则返回当前的clientFlag
	 */
	public int startTalk(int nAngle, int width, int height, int type, String codec) {
		if (type == 0 || type == 1) {
			try {
				Command cmd = new Command();
				cmd.setCommand(OperateType.CB_VideoStart);
				cmd.setValue(nAngle);
				// The codec is added as a fourth field, for example 640|480|0|name; a null codec
				// is appended as the text null.
				String data = new StringBuilder().append(width).append("|").append(height).append("|").append(type).append("|").append(codec).toString();
				cmd.setString(data);
				worker.AddCommand(cmd);

				return clientFlag;
			} catch (Exception e) {
				return -1;
			}
		}
		else {
			return -1;
		}
	}
	
	/**
	 * 停止通话
	 */
	public void stopTalk() {
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.CB_VideoDataFinish);
        	cmd.setValue(0);
        	cmd.setLen(0);
        	cmd.setData(null);
        	worker.AddCommand(cmd);
		} catch (Exception e) {
			
		}
	}

	/**
	 * 打开视频
	 */
	public void openVideo() {
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.Phone_OpenVideo);
        	cmd.setValue(0);
        	cmd.setLen(0);
        	cmd.setData(null);
        	worker.AddCommand(cmd);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 关闭视频
	 */
	public void closeVideo() {
		try {
			Command cmd = new Command();
			cmd.setCommand(OperateType.Phone_CloseVideo);
        	cmd.setValue(0);
        	cmd.setLen(0);
        	cmd.setData(null);
        	worker.AddCommand(cmd);
		} catch (Exception e) {
			
		}
	}

	/**
	 * 上传文件
	 * @param files 文件列表
	 */
	public void uploadPictures(List<String> files) {
		try {
			// The file list is handed to the worker before the CB_SheetDataHead command is queued,
			// so the list is already registered when that command enters the queue.
			worker.addTransportFiles(files);
			
			Command cmd = new Command();
			cmd.setCommand(OperateType.CB_SheetDataHead);
        	cmd.setValue(0);
        	cmd.setLen(0);
        	cmd.setData(null);
        	worker.AddCommand(cmd);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 判断是否处于任务状态
	 * @return true：处于状态，false：未处于任务状态
	 */
	public boolean isInTask() {
		return OperateType.TaskHaveFinish != nStatus;
	}
	
	/**
	 * 处理Tcp网络数据
	 * @param head
	 * @param data
	 */
	public void HandleTcpData(NetHead head, byte[] data) {
		// 记录收到数据的时间
		lastDataTime = System.currentTimeMillis();
		
		try {
			// A header flag of 0 leaves the stored clientFlag unchanged, so the last nonzero flag
			// persists across later packets.
			if(head.nClientFlag != 0)
				clientFlag = head.nClientFlag;
		
	    	String sData = null;
	    	// sData stays null for packets without a payload, and the callback then receives null
	    	// data.
	    	if(data != null)
	    		sData = new String(data, "UTF-8");
	    	// Only the four listed commands change nStatus, but every packet still reaches
	    	// callRecvBackData below.
	    	switch(head.nCmd) {
	    	case OperateType.Client_WaitPharmacistReciveTask:
	    	case OperateType.NewAssignPharmacist:
	    	case OperateType.TaskHaveFinish:
	    		SetStatus(head.nCmd);
	    		break;
	    	case OperateType.PharmacistCome:
	    		SetStatus(head.nCmd);
	    		// The PharmacistCome acknowledgment goes straight through tcpHandler on the
	    		// receiving thread, not through the worker's queue.
	    		tcpHandler.sendData(OperateType.PharmacistCome, 0, 0, null);
	    		break;
	    	default:
	    		break;
	    	}
	    	// Any exception here, including one thrown by the callback, is caught and dropped, so
	    	// RecvThread keeps running.
	    	callRecvBackData(head.nCmd, sData, head.nValue);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 发送心跳包
	 */
	public void Heart() {
		try {
			// Heartbeats use the TypeClient command code and are queued only while the connection
			// reports connected.
			if(tcpHandler.IsConnect()) { 
				Command cmd = new Command();
				cmd.setCommand(OperateType.TypeClient);
	        	cmd.setValue(0);
	        	cmd.setLen(0);
	        	cmd.setData(null);
	        	worker.AddCommand(cmd);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 处理事件调用后返回的函数
	 * @param cmd 已执行的命令
	 */
	public void HandleOperateData(Command cmd, boolean result, int errcode) {
		try {
			// Only the command code is reported; the executed command's value and payload are not
			// passed to the callback.
			callSendBackData(cmd.getCommand(), result, errcode);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 收到数据时调用，通知上层数据变化
	 */
	public void callRecvBackData(int command, String data, int value) {
		if(dataCallBack != null) {
			dataCallBack.onRecvCallback(command, data, value);
		}
	}
	
	/**
	 * 调用网络操作后返回数据，通知上层网络调用结果
	 */
	public void callSendBackData(int command, boolean result, int errcode) {
		if(dataCallBack != null) {
			dataCallBack.onSendCallback(command, result, errcode);
		}
	}
	
	/**
	 * 取消文件传输操作
	 */
	public void cancelUploadPictures() {
		worker.cancelUploadPictures();
	}

	/**
	 * 通知客户坐标
	 */
	public void sendCoordinate(double longitude, double latitude, String address) {
		try {
			// Fields are joined with |, and coordinates use Double.toString, for example
			// 113.25|23.12|address; the four-argument overload appends the store id as a fourth
			// field.
			String data = new StringBuilder().append(longitude).append("|").append(latitude).append("|").append(address).toString();
        	Command cmd = new Command();
			cmd.setCommand(OperateType.CusomerPosInfo);
        	cmd.setValue(0);
        	cmd.setString(data);
        	worker.AddCommand(cmd);
		} catch (Exception e) {
			
		}
	}

	/**
	 * 通知客户坐标
	 */
	public void sendCoordinate(double longitude, double latitude, String address, String storeId) {
		try {
			String data = new StringBuilder().append(longitude).append("|").append(latitude).append("|").append(address).append("|").append(storeId).toString();
        	Command cmd = new Command();
			cmd.setCommand(OperateType.CusomerPosInfo);
        	cmd.setValue(0);
        	cmd.setString(data);
        	worker.AddCommand(cmd);
		} catch (Exception e) {

		}
	}

	/**
	 * 请求服务器转发
	 */
	public void requestProxy() {
		try {
			// As in Heart, the request is queued only while connected; otherwise the call does
			// nothing.
			if(tcpHandler.IsConnect()) {
				Command cmd = new Command();
				cmd.setCommand(OperateType.RequestThroughProxy);
				cmd.setValue(0);
				cmd.setLen(0);
				cmd.setData(null);
				worker.AddCommand(cmd);
			}
		} catch (Exception e) {

		}
	}
}
