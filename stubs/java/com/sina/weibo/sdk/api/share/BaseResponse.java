/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.BaseResponse: errCode 0 done,
 * 1 cancelled, 2 failed.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
    public String reqPackageName;
}
