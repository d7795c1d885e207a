package com.welvidex.netclient;

/**
 * Command codes shared with the server; the values go on the wire and must not change.
 */
public class OperateType {
	/************************************************************************
	 * 手机 <-> 派发服务器
	 ***********************************************************************/
	/** 心跳包 */
	public static final int ServerHeartTell = 100;
	/** 注册中药服务器 1000 */
	public static final int TypeDruggist = 1000;
	/** 注册手机客户端 1001 */
	public static final int TypeClient = 1001;
	/** 登录派发服务器1002 */
	public static final int LoginDispatchingServer = 1002;
	/** 登录成功标记 */
	public static final int LoginFlag = 1003;
	/** 客户从手机端登录派发服务器 5000 */
	public static final int Phone_LoginDispatchingServer = 5000;
	/** 关闭视频 5001 */
	public static final int Phone_CloseVideo = 5001;
	/** 打开视频 5002 */
	public static final int Phone_OpenVideo = 5002;
	/** 请求服务器转发 5022 */
	public static final int RequestThroughProxy = 5022;
	/** 通知返回服务器转发消息 5023 */
	public static final int NotifyThroughProxy = 5023;
	
	/** 中药师上线 4000 派发->手机（服务器发数据给手机） 中药师上线 */
	public static final int PharmacistOnLine = 4000;
	/** 中药师接受任务 4001 药师客户端->派发服务器 中药师接受任务 */
	public static final int PharmacistReciveTask = 4001;
	/** 中药师开始工作 4002 药师客户端->派发服务器 中药师开始工作 */
	public static final int PharmacistOnWork = 4002;
	/** 中药师到岗 4003 手机->派发服务器 派发服务器->手机 中药师到岗 */
	public static final int Client_WaitPharmacistReciveTask = 4003;
	/** 续连时的状态 4004 派发->手机（服务器发数据给手机） 等待中药师 */
	public static final int Client_WaitPharmacist = 4004;
	/** 新匹配的中药师 4005 派发->手机（服务器发数据给手机） 新匹配的中药师 */
	public static final int NewAssignPharmacist = 4005;
	/** 中药师来了 4006 派发->手机（服务器发数据给手机） 中药师来了 */
	public static final int PharmacistCome = 4006;
	/** 排队人数 4007 派发->手机（服务器发数据给手机） 排队人数 */
	public static final int CustomerWaitCount = 4007;
	/** 上班中药师数目 4008 派发->手机（服务器发数据给手机） 上班中药师数目 */
	public static final int PharmacistWorkCount = 4008;
	/** 空闲中药师数目 4009 派发->手机（服务器发数据给手机） 空闲中药师数目 */
	public static final int PharmacistFreeCount = 4009;
	/** 数据传输完成 4010 派发->手机（服务器发数据给手机） 数据传输完成 */
	public static final int TaskHaveFinish = 4010;
	/** 中药师通话中 4011 派发->手机（服务器发数据给手机） 中药师通话中 */
	public static final int PharmacistTalk = 4011;

	/** 中药师下线 4012 派发->手机（服务器发数据给手机） 门店没有到岗中药师 */
	public static final int PharmacistLogout= 4012;
	/** 顾客下线 4013 */
	public static final int CustomerLogout= 4013;

	/** 选择的中药师离开 4100 派发->手机（服务器发数据给手机） 选择的中药师离开 */
	public static final int PharmacistLeave = 4100;
	/** 选择的中药师正在分配 4101 派发->手机（服务器发数据给手机） 选择的中药师正在分配 */
	public static final int PharmacistOnAssign= 4101;
	/** 中药师已工作时间 4102 派发->手机（服务器发数据给手机） 中药师已工作时间 */
	public static final int PharmacistWorkTime= 4102;
	/** 中药师传的某个文件大小 4103 派发->手机（服务器发数据给手机） */
	public static final int CurrentPicFile= 4103;
	/** M500文件大小 4104 派发->手机（服务器发数据给手机） */
	public static final int M500PicFile= 4104;
	/** 没有中药师 4105 派发->手机（服务器发数据给手机） 没有可接单的中药师 */
	public static final int NoDruggist= 4105;
	/** 已经进入识药 4106 派发->手机（服务器发数据给手机） 已经进入识药 */
	public static final int InCompany= 4106;

	/**Customer获取视频文件**/
	/**Customer开始获取***/
	public static final int GetVideoFile = 4110;
	/**Customer获取视频文件描述***/
	public static final int GetVideoFile_Head = 4111;
	/**Customer获取视频文件内容***/
	public static final int GetVideoFile_Data = 4112;
	/**Customer获取视频文件完成***/
	public static final int GetVideoFile_Finish = 4113;
	/**Customer获取视频文件服务器忙***/
	public static final int GetVideoFile_ServerBus = 4114;
	/**Customer获取视频文件没文件***/
	public static final int GetVideoFile_NoFile = 4115;
	/**中药师有接单任务 4116 */
	public static final int PharmacistHaveClient = 4116;
	
	/**视频数据传输***/
	public static final int TransVideoDataHead = 4107;
	/**
	 * Video codes 4107 to 4109 sit between 4106 and 4110 even though they are listed after 4116.
	 */
	public static final int TransVideoData = 4108;
	public static final int TransVideoDataFinish = 4109;
	/** 中药师申请可否通话请求 4117 中药师客户端->派发服务器 */
	public static final int PharmacistRequestTalk = 4117;

	/**获取用户终端现在位置***/
	public static final int CusomerPosInfo = 5018;
	/**获取推荐药品***/
	public static final int RecommendedDrug = 5019;
	/**更新版本号***/
	public static final int VERSION = 5014;
	
	/**
	 * Kinds of staff, not commands; these small values overlap no command code.
	 */
	public static final int Druggist_ZY = 0;
	public static final int Druggist_XY = 1;
	public static final int DoctorType = 2;
		
	/**视频输往数据************************************************************************/
	/**发送视频数据标记***/
	public static final int CB_VideoData = 2000;
	/**发送音频数据标记***/
	public static final int CB_SoundData = 2001;
	/**发送音频数据头标记***/
	public static final int AllSoundFileName = 2002;
	/**发送视频数据开始标记***/
	public static final int CB_VideoStart = 2003;
	/**发送视频数据结束标记***/
	public static final int CB_VideoDataFinish = 2004;
	
	/**发送处方数据标记***/
	public static final int CB_SheetIndex = 3002;
	/**发送出现网络异常***/
	public static final int CB_SheetDataError = 3005;
	/**发送处方数据开始标记***/
	public static final int CB_SheetCount = 3001;
	/**发送处方数据描述信息***/
	public static final int CB_SheetDataHead = 3000;
	/**发送处方数据开始标记***/
	public static final int CB_SheetData = 3003;
	/**发送处方接收数据完成标记***/
	public static final int CB_SheetDataFinish = 3004;
	/**网络连接异常***/
	public static final int DisConnect = 3009;
	/**发送处方数据接收成功状态切换***/
	public static final int CB_SheetResultOK = 3007;
	/**发送处方数据接收失败状态切换***/
	public static final int CB_SheetResultError = 3008;
	/**发送处方已接收数**/
	public static final int CB_SheetDataOK = 3006;
	/**发送处方总数**/
	public static final int CB_SheetTotalCount = 3010;
}
