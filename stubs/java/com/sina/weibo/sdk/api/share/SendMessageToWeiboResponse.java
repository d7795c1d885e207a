/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse: the
 * Weibo client's answer to a share.
 */
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
