/*
 * Shares a web link to the WeChat timeline through the WeChat SDK. The constructor creates the API
 * handle from the app id string resource and keeps the context and share settings. share() sends a
 * webpage request carrying the configured URL, summary text and a logo thumbnail; if the installed
 * client does not support the API, it broadcasts a status intent instead.
 */
package com.welvidex.share.weixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeiXinMomentsShare extends BaseShare {

    private ShareConfig shareConfig;
    private IWXAPI api;

    private Context mcontext;

    public WeiXinMomentsShare(Context context, ShareConfig shareConfig) {
        this.shareConfig = shareConfig;
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_app_id));

        mcontext = context;
    }

    @Override
    public void share() {
        // When the client check fails, no request is built and the app learns of it only through
        // the broadcast below.
        if (api.isWXAppSupportAPI()) {

            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareConfig.getTargetUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // The title and the description both come from the summary, so the configured title is
            // not shown in this scene.
            msg.title = shareConfig.getSummary();

            msg.description = shareConfig.getSummary();
            Bitmap thumb = BitmapFactory.decodeResource(mcontext.getResources(), shareConfig.getLogo());
            msg.thumbData = Util.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction tag is "webpage" plus the current milliseconds; a clock value of
            // 1234 gives "webpage1234".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The timeline scene is the only difference from the chat share in the sibling class.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            api.sendReq(req);
        } else {
            Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
            // Receivers of this action read these two fixed extras.
            intent.putExtra("key_type", 3);
            intent.putExtra("key_status", 998);
            mcontext.sendBroadcast(intent);
        }
    }

    private String buildTransaction(String type) {
        // A null type yields only the millisecond string.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
