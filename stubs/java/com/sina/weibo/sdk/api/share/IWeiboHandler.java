/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboHandler.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Request {
        void onRequest(BaseRequest request);
    }

    interface Response {
        void onResponse(BaseResponse response);
    }
}
