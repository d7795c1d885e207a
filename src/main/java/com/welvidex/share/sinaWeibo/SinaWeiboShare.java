/*
 * Shares the configured content to the Weibo client app. The constructor creates and registers a
 * share API handle, and share() picks a message format from the API level that the installed
 * client reports. A client at level 10351 or above gets a multi-message with both a text object
 * and a webpage object; any other supported client gets a single message. When no supported client
 * is found, a result broadcast with status 998 is sent and the hosting activity is finished.
 * Content comes from the ShareConfig passed in, and the API handle is exposed so that a response
 * activity can route the client's reply through it.
 */
package com.welvidex.share.sinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.util.ImageUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWeiboShare extends BaseShare {
    private Activity activity;
    private ShareConfig shareConfig;

    public IWeiboShareAPI getmWeiboShareAPI() {
        return mWeiboShareAPI;
    }

    /**
     * Created once in the constructor and handed to the response activity through
     * getmWeiboShareAPI, so replies are handled by the same registered handle that sent the
     * request.
     */
    public IWeiboShareAPI mWeiboShareAPI = null;       // 微博客户端分享
    public static final int SHARE_CLIENT = 1;
    /**
     * Never reassigned in this class, so sendMultiMessage always sends through the client app.
     */
    private int mShareType = SHARE_CLIENT;

    public SinaWeiboShare(Activity activity, ShareConfig shareConfig) {
        this.activity = activity;
        this.shareConfig = shareConfig;
        // The app id is read from a string resource, and registerApp must run before any request
        // is sent.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, activity.getResources().getString(R.string.sina_app_id));
        mWeiboShareAPI.registerApp();
    }

    @Override
    public void share() {
        if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
            int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
            // Clients at 10351 or above take a WeiboMultiMessage with separate text and media
            // slots; older clients take a WeiboMessage with a single media slot.
            if (supportApi >= 10351) {
                sendMultiMessage();
            } else {
                sendSingleMessage();
            }
        }else {
            // 未安装微博客户端，广播通知分享结果
            Intent intent = new Intent("com.welvidex.gophar.SHARE_ACTION");
            // Same action and extras as the broadcast in WBResposeActivity, so one receiver
            // handles both this case and real client responses; the activity is finished because
            // no response will come back.
            intent.putExtra("key_type", 4);
            intent.putExtra("key_status", 998);
            activity.sendBroadcast(intent);
            activity.finish();
        }
    }

    private void sendMultiMessage() {
        // 客户端
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds is the transaction id that tags this request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        if (mShareType == SHARE_CLIENT) {
            mWeiboShareAPI.sendRequest(activity, request);
        }
    }


    private void sendSingleMessage() {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(activity, request);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // A null config leaves the text unset instead of failing.
        if (shareConfig != null) {
            textObject.text = shareConfig.getContent();
        }
        return textObject;
    }

    private Bitmap getBitmap(String filepath) {
        return ImageUtil.getLocalBitmap(filepath);
    }

    private ImageObject getImageObj(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated on every call, so each share carries a fresh identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareConfig.getTitle();
        mediaObject.description = shareConfig.getSummary();

        // 设置缩略图
        Bitmap bitmap = ((BitmapDrawable) activity.getResources().getDrawable(shareConfig.getLogo())).getBitmap();
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareConfig.getTargetUrl();
        mediaObject.defaultText = shareConfig.getWbDefaultText();
        return mediaObject;
    }
}
