/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Unlike the SDK's interface, this one has no isWeiboAppInstalled method.
 */
public interface IWeiboShareAPI {
    boolean registerApp();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    boolean sendRequest(Activity activity, BaseRequest request);

    boolean sendResponse(BaseResponse response);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler);
}
