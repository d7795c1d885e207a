/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.TextObject: the text of a post.
 */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
