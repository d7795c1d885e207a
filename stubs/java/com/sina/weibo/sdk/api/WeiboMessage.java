/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WeiboMessage: a post with one content
 * object (older Weibo clients).
 */
package com.sina.weibo.sdk.api;

public final class WeiboMessage {
    public BaseMediaObject mediaObject;
}
