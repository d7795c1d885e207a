/*
 * Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject: a link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
