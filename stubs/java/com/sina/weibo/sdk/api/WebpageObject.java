/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WebpageObject: a link card.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
