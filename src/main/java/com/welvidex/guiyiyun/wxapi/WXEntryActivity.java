/*
 * Receives callbacks from the WeChat SDK, turns each response's error code into a numeric status
 * that it broadcasts, and for a successful authorization opens an in-app page with a token request
 * built from the returned code. It handles both the launching intent and any later one delivered
 * through onNewIntent, and finishes itself after every response.
 */
package com.welvidex.guiyiyun.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welvidex.guiyiyun.R;
import com.welvidex.guiyiyun.ui.mycenter.UserAgreementActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.entry);
        // The API object must exist before handleIntent, because onNewIntent reuses this same
        // field for later intents.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.weixin_app_id), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the intent just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Toast.makeText(WXEntryActivity.this, "go", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The status stays 0 when a successful response has type 1 or any type other than 2.
        // Denial sends 999, cancel sends 1001, and a successful type 2 response or any other error
        // code sends 1000.
        int result = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = 999;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = 1001;
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == 2) {
                    result = 1000;
                }
                if (baseResp.getType() == 1) {
                    String code = ((SendAuth.Resp) baseResp).code;
                    Intent intent = new Intent(this, UserAgreementActivity.class);
                    intent.putExtra("url", "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_APP_ID&secret=YOUR_APP_SECRET&code=" + code + "&grant_type=authorization_code");
                    startActivity(intent);
                    Log.e("WEIXIN", "auth code received");
                }
                break;
            default:
                result = 1000;
        }
        sendBroadcast(result);
        finish();
    }

    private void sendBroadcast(int result) {
        // Receivers see key_type fixed at 3, and key_status carries the value chosen in onResp.
        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 3);
        intent.putExtra("key_status", result);
        sendBroadcast(intent);
    }
}
