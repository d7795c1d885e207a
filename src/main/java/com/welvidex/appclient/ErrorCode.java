/*
 * Maps the numeric result codes returned by the backend to fixed Chinese messages. The constants
 * hold the codes, and toString turns a code into the text that becomes an exception message.
 * Because screens match on that text, the strings here behave as part of the contract and not only
 * as display text.
 */
package com.welvidex.appclient;

/**
 * 后台服务返回的错误码。
 * AppClient把非0的resultCode换成这里的固定文字作为异常信息，界面按文字比较
 * （验证码界面比较-11、-16，推广界面比较"用户已被绑定"）。
 */
public class ErrorCode {
    /**
     * Zero is the only success value; every other constant is negative.
     */
    public static final int SUCC = 0;
    public static final int FAIL = -1;              //操作失败
    public static final int NO_REG = -2;            //用户未注册
    public static final int NO_PARAM = -3;          //缺少参数
    public static final int ACCOUNT_EXIST = -4;     //手机号码已注册
    public static final int CODE_ERROR = -5;        //验证码错误
    public static final int PASSWORD_ERROR = -6;    //密码错误
    public static final int NO_LOGIN = -7;          //未登录或登录已失效
    public static final int NO_RECORD = -8;         //记录不存在
    public static final int CODE_EXPIRED = -9;      //验证码已过期
    public static final int STATUS_ERROR = -10;     //当前状态不允许该操作
    public static final int CODE_SENT = -11;        //验证码已发送，稍后再试
    public static final int NO_STORE = -12;         //没有找到该药店
    public static final int NO_DRUG = -13;          //药店没有该药品
    public static final int USER_BOUND = -14;       //用户已被绑定（推广）
    public static final int BIND_SELF = -15;        //不能推广自己
    public static final int CODE_LIMIT = -16;       //今日验证码发送次数已达上限
    public static final int SIGN_EXIST = -17;       //已签约该医生（或有未支付的签约）
    public static final int ERROR = -999;           //系统错误

    /**
     * Returns the message for a code. SUCC maps to 成功, and any value without a case, positive or
     * negative, falls to the default 未知错误. Rewording the texts for -11, -16 or -14 changes what
     * the text comparisons in those screens match.
     */
    public static String toString(int code) {
        switch (code) {
        case SUCC:
            return "成功";
        case FAIL:
            return "操作失败";
        case NO_REG:
            return "该手机号码未注册";
        case NO_PARAM:
            return "缺少参数";
        case ACCOUNT_EXIST:
            return "该手机号码已注册";
        case CODE_ERROR:
            return "验证码错误";
        case PASSWORD_ERROR:
            return "密码错误";
        case NO_LOGIN:
            return "未登录或登录已失效";
        case NO_RECORD:
            return "记录不存在";
        case CODE_EXPIRED:
            return "验证码已过期";
        case STATUS_ERROR:
            return "当前状态不允许该操作";
        case CODE_SENT:
            return "验证码已发送，请稍后再试";
        case NO_STORE:
            return "没有找到该药店";
        case NO_DRUG:
            return "该药店没有此药品";
        case USER_BOUND:
            return "用户已被绑定";
        case BIND_SELF:
            return "不能推广自己";
        case CODE_LIMIT:
            return "今日验证码发送次数已达上限";
        case SIGN_EXIST:
            return "已签约该医生";
        case ERROR:
            return "系统错误";
        default:
            return "未知错误";
        }
    }
}
