/*
 * Starts WeChat login. The constructor creates the API object with the app id from resources and
 * registers it. login then sends a SendAuth request asking for the snsapi_userinfo scope together
 * with a fixed state string, and logout does nothing.
 */
package com.welvidex.share.weixin;

import android.content.Context;

import com.welvidex.share.BaseLogin;
import com.welvidex.share.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信客户端发送授权请求，结果由wxapi.WXEntryActivity接收（SendAuth.Resp的code）。
 */
public class WXLogin extends BaseLogin {
    private IWXAPI api;

    public WXLogin(Context context) {
        String appId = context.getResources().getString(R.string.weixin_app_id);
        api = WXAPIFactory.createWXAPI(context, appId);
        // Registration happens once per instance, before any login request can be sent.
        api.registerApp(appId);
    }

    @Override
    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "welvidex_wx_login";
        api.sendReq(req);
    }

    @Override
    public void logout() {
        // 微信授权不在本地保存会话，无需注销
    }
}
