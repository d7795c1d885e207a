/*
 * Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. The Weibo app is
 * not installed here: the API says so (isWeiboAppSupportAPI false, support level -1), registers
 * nothing and sends no request or response (false). handleWeiboResponse reads an answer in the
 * SDK's intent extras (_weibo_resp_errcode, _weibo_resp_errstr, _weibo_transaction) and hands it
 * to the handler; an intent without one is not Weibo's (false). No Weibo client can ask the app
 * for a message, so handleWeiboRequest finds none (false).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new NotInstalledApi();
    }

    private static final class NotInstalledApi implements IWeiboShareAPI {

        @Override
        public boolean registerApp() {
            return false;
        }

        @Override
        public boolean isWeiboAppSupportAPI() {
            return false;
        }

        @Override
        public int getWeiboAppSupportAPI() {
            return -1;
        }

        @Override
        public boolean sendRequest(Activity activity, BaseRequest request) {
            return false;
        }

        @Override
        public boolean sendResponse(BaseResponse response) {
            return false;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
            response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            response.transaction = intent.getStringExtra("_weibo_transaction");
            handler.onResponse(response);
            return true;
        }

        @Override
        public boolean handleWeiboRequest(Intent intent, IWeiboHandler.Request handler) {
            return false;
        }
    }
}
