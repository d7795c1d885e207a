/*
 * An exception that carries the integer result code returned by the message service. The
 * constructor takes its message text from codeToMessage, and getCode exposes the raw number to
 * callers.
 */
package com.welvidex.appclient.message;

/**
 * 消息客户端操作结果异常类
 */
public class MessageClientException extends Exception {
    public static final int SUCC = 0;
    public static final int FAIL = -1;
    public static final int NO_REG = -2;	//没有注册
    public static final int NO_PARAM = -3;	//没有参数
    public static final int NO_USER=-4;		//未找到用户信息
    public static final int NO_OBJ = -5;	//没有传入对象
    public static final int SAVEMSG_FAIL = -6; //保存消息失败
    public static final int UPDATEUNREADMSG_FAIL = -7;	//更新用户未读消息失败
    public static final int NO_STORE = -8;		//没有找到该药店
    public static final int GETURL_FAIL = -9;	//获取AppService Url地址失败
    public static final int EXECUTEMETHOD_FAIL = -10; //方法执行失败
    public static final int ERROR = -999;		//系统错误

	/**
	 * Keeps the exact code passed in, even when codeToMessage falls back to the generic text.
	 */
	private int code;
	
	public MessageClientException(int code) {
		super(codeToMessage(code));
		this.code = code;
	}
	
	/**
	 * Maps each named constant to its text. Any other value, for example -11, yields "其他错误". SUCC
	 * also has a text, although ClientMessageClient only creates this exception for nonzero codes.
	 */
	public static String codeToMessage(int code) {
		String message = null;
		switch (code) {
		case SUCC:
			message = "成功";
			break;
		case FAIL:
			message = "失败";
			break;
		case NO_REG:
			message = "没有注册";
			break;
		case NO_PARAM:
			message = "缺少参数";
			break;
		case NO_USER:
			message = "未找到该用户信息";
			break;
		case NO_OBJ:
			message = "没有传入对象";
			break;
		case SAVEMSG_FAIL:
			message = "保存消息失败";
			break;
		case UPDATEUNREADMSG_FAIL:
			message = "更新用户未读消息失败";
			break;
		case NO_STORE:
			message = "没有找到该药店";
			break;
		case GETURL_FAIL:
			message = "获取AppService Url地址失败";
			break;
		case EXECUTEMETHOD_FAIL:
			message = "方法执行失败";
			break;
		case ERROR:
			message = "系统错误";
			break;
		default:
			message = "其他错误";
			break;
		}
		return message;
	}
	
	public int getCode() {
		return code;
	}
}
