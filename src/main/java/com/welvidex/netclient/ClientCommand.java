/*
 * Exposes the client's network operations as a thin front over one ClientManager. It forwards each
 * call, and gates login and talk requests on the manager's current task status. Init must run
 * first, because it creates the worker threads that queued commands depend on; UnInit stops them.
 * Server data and send results arrive asynchronously through the callback registered with
 * SetCallBack.
 */
package com.welvidex.netclient;

import java.util.List;

public class ClientCommand {
	/** 数据管理者 */
	public ClientManager manager = new ClientManager();
	
	/**
	 * 初始化
	 * @return true：成功，false：失败
	 */
	public boolean Init() {
		return manager.startWorkThread();
	}
	
	public void UnInit() {
		manager.stopWorkThread();
	}
	
	public void SetCallBack(NetClientCallback call) {
		manager.setCallBack(call);
	}
	
	/**
	 * 客户通过手机端登录呼叫中心
	 * @param ip 中心IP地址
	 * @param port 中心端口
	 * @param type 登录类型
	 */
	public void login(String ip, int port, int type, String account) {
		// Login is silently ignored unless no task is in progress, meaning the status is
		// TaskHaveFinish, which is also the initial status.
		if (OperateType.TaskHaveFinish == manager.GetStatus()) {
			manager.login(ip, port, type, account);
		}
	}

	/**
	 * 客户通过手机端登录呼叫中心
	 * @param ip 中心IP地址
	 * @param port 中心端口
	 * @param type 登录类型
	 * @param account 账号
	 * @param pharmacistAccount 药师账号
	 */
	public void login(String ip, int port, int type, String account, String pharmacistAccount) {
		if (OperateType.TaskHaveFinish == manager.GetStatus()) {
			manager.login(ip, port, type, account, pharmacistAccount);
		}
	}

	/**
	 * 账号退出登录
	 */
	public void logout() {
		manager.logout();
	}
	
	/**
	 * 开始通话
	 */
	public int startTalk(int nAngle) {
		// Returns -1 without queuing anything until the server has reported PharmacistCome;
		// otherwise it returns the manager's current clientFlag.
		if (OperateType.PharmacistCome != manager.GetStatus())
			return -1;
		return manager.startTalk(nAngle);
	}
	
	/**
	 * 开始通话
	 */
	public int startTalk(int nAngle, int width, int height) {
		if (OperateType.PharmacistCome != manager.GetStatus())
			return -1;
		return manager.startTalk(nAngle, width, height);
	}
	
	/**
	 * 开始通话
	 * @param type 类型，只能为0或1
	 */
	public int startTalk(int nAngle, int width, int height, int type) {
		if (OperateType.PharmacistCome != manager.GetStatus())
			return -1;
		return manager.startTalk(nAngle, width, height, type);
	}
	
	/**
	 * 开始通话
	 * @param type 类型，只能为0或1
	 * @param codec 编码
	 */
	public int startTalk(int nAngle, int width, int height, int type, String codec) {
		if (OperateType.PharmacistCome != manager.GetStatus())
			return -1;
		return manager.startTalk(nAngle, width, height, type, codec);
	}
	
	/**
	 * 停止通话
	 */
	public void stopTalk() {
		manager.stopTalk();
	}
	
	/**
	 * 打开视频
	 */
	public void openVideo() {
		manager.openVideo();
	}
	
	/**
	 * 关闭视频
	 */
	public void closeVideo() {
		manager.closeVideo();
	}
	
	/**
	 * 上传图片
	 */
	public void uploadPictures(List<String> files) {
		manager.uploadPictures(files);
	}
	
	/**
	 * 发送心跳包
	 */
	public void Heart() {
		manager.Heart();
	}

	/**
	 * 取消文件上传
	 */
	public void cancelUploadPictures() {
		// The manager does not catch exceptions for this call, so calling it before Init throws
		// NullPointerException.
		manager.cancelUploadPictures();
	}

	/**
	 * 通知中心坐标
	 */
	public void sendCoordinate(double longitude, double latitude, String address) {
		manager.sendCoordinate(longitude, latitude, address);
	}

	/**
	 * 通知中心坐标
	 */
	public void sendCoordinate(double longitude, double latitude, String address, String storeId) {
		manager.sendCoordinate(longitude, latitude, address, storeId);
	}

	/**
	 * 请求服务器转发
	 */
	public void requestProxy() {
		manager.requestProxy();
	}
}
