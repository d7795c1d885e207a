package com.welvidex.share.sinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

/**
 * Passes the Weibo client's share result back to the app as a broadcast. onCreate rebuilds the
 * sharer from the ShareConfig extra and starts the share. The client's reply arrives later through
 * onNewIntent, which hands it to the same API handle. onResponse then maps the error code to a
 * status, broadcasts it and finishes.
 */
public class WBResposeActivity extends Activity implements IWeiboHandler.Response {

    public IWeiboShareAPI mWeiboShareAPI = null;

    private BaseShare baseShare;
    private ShareConfig shareConfig;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbrespose_activity);

        shareConfig = (ShareConfig)getIntent().getSerializableExtra("shareConfig");
        baseShare = BaseShare.create(this, 3, shareConfig);
        baseShare.share();

        // Only a recreated activity treats its launch intent as a response; after a fresh launch
        // the share is still pending.
        if (savedInstanceState != null) {
            mWeiboShareAPI = ((SinaWeiboShare)baseShare).getmWeiboShareAPI();
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The cast relies on the object built in onCreate being a SinaWeiboShare.
        mWeiboShareAPI = ((SinaWeiboShare)baseShare).getmWeiboShareAPI();
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        int status = 0;
        // 将微博返回的错误码转换为分享结果状态
        switch (baseResponse.errCode) {
            // Codes 0, 1 and 2 map to 1000, 1001 and 999; any other code leaves status at 0.
            case 0:
                status = 1000;
                break;
            case 1:
                status = 1001;
                break;
            case 2:
                status = 999;
                break;
            default:
                break;
        }
        sendBroadcast(status);
        finish();
    }

    private void sendBroadcast(int status) {
        Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
        intent.putExtra("key_type", 4);
        intent.putExtra("key_status", status);
        sendBroadcast(intent);
    }
}
