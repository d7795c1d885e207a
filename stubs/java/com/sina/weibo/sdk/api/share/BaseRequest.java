/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.BaseRequest.
 */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
    public String packageName;
}
