/*
 * Shares a web link into a WeChat chat through the WeChat SDK. The API handle is created once in
 * the constructor from the app id string resource. share() builds a webpage message from the
 * shared settings: the target URL, the title, the summary used as both description and extra data,
 * and a thumbnail decoded from the logo resource. It then sends the message to the session scene,
 * or broadcasts a status intent when the installed client does not support the API.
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

public class WeiXinShare extends BaseShare {

    private ShareConfig shareConfig;
    private IWXAPI api;
    private Context mcontext;

    public WeiXinShare(Context context, ShareConfig shareConfig) {
        this.shareConfig = shareConfig;
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_app_id));

        mcontext = context;
    }

    @Override
    public void share() {
        // No message is built unless the installed client reports API support.
        if (api.isWXAppSupportAPI()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareConfig.getTargetUrl();
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareConfig.getTitle();
            // The summary goes into both messageExt and description.
            msg.messageExt = shareConfig.getSummary();

            msg.description = shareConfig.getSummary();
            // 处理缩略图
            Bitmap thumb = BitmapFactory.decodeResource(mcontext.getResources(), shareConfig.getLogo());
            // The decoded logo bitmap becomes the byte array carried as thumbData.
            msg.thumbData = Util.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The tag is "webpage" followed by the current milliseconds; for example, 1234 gives
            // "webpage1234".
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // The session scene sends the link to a chat instead of the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        } else {
            Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
            // These fixed extras are what receivers of the share action read.
            intent.putExtra("key_type", 3);
            intent.putExtra("key_status", 998);
            mcontext.sendBroadcast(intent);
        }
    }

    private String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
