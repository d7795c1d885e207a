/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: a post with text,
 * picture and media objects (Weibo clients from API level 10351).
 */
package com.sina.weibo.sdk.api;

public final class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
