package com.welvidex.share.sinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welvidex.share.R;
import com.welvidex.share.ShareConfig;
import com.welvidex.share.util.ImageUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.ProvideMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.ProvideMultiMessageForWeiboResponse;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * Answers a share request that the Weibo client starts, rather than one the app starts. The
 * client's intent is parsed in onCreate or onNewIntent, and onRequest stores the request. Pressing
 * the share button builds a message from shareConfig and sends it back as a response tagged with
 * the request's transaction and package name, and then the activity closes. The message format
 * follows the client's API level as in SinaWeiboShare, with 10351 as the threshold. mBaseRequest
 * is the shared state: without it, a click only shows a failure toast and finishes.
 */
public class WBShareResponseActivity extends Activity implements View.OnClickListener ,IWeiboHandler.Request {

    private static final String TAG = "WBShareResponseActivity";

    private Button mSharedBtn;
    private IWeiboShareAPI mShareWeiboAPI = null;
    private BaseRequest mBaseRequest = null;
    private ShareConfig shareConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        initViews();

        mShareWeiboAPI = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_app_id));
        // onRequest only stores the request and shows a toast, so shareConfig, created just below,
        // is in place before any click builds a message from it.
        mShareWeiboAPI.handleWeiboRequest(getIntent(), this);

        shareConfig = new ShareConfig();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest request.
        setIntent(intent);

        mShareWeiboAPI.handleWeiboRequest(intent, this);
    }

    @Override
    public void onRequest(BaseRequest baseRequest) {
        // A null request is stored as well, and onClick treats it as a failure.
        mBaseRequest = baseRequest;

        Toast.makeText(this, (mBaseRequest != null ? R.string.weibosdk_demo_toast_share_response_args_success
                : R.string.weibosdk_demo_toast_share_response_args_failed), Toast.LENGTH_LONG).show();
    }



    @Override
    public void onClick(View v) {
        if (mBaseRequest == null) {
            Toast.makeText(this, R.string.weibosdk_demo_toast_share_response_args_failed, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Clicks from any other view are ignored while a request is pending.
            if (R.id.share_to_btn == v.getId()) {
                responseMessage();
                finish();
            }
        }
    }


    private void initViews() {
        mSharedBtn = (Button) findViewById(R.id.share_to_btn);
        mSharedBtn.setOnClickListener(this);
    }

    /**
     * 根据微博客户端支持的API版本回应分享消息
     */
    private void responseMessage() {
        if (mShareWeiboAPI.isWeiboAppSupportAPI()) {
            int supportApi = mShareWeiboAPI.getWeiboAppSupportAPI();
            if (supportApi >= 10351) {
                responseMultiMessage();
            } else {
                responseSingleMessage();
            }
        } else {
            // No response is sent on this path, yet onClick still finishes the activity after this
            // returns.
            Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
        }
    }

    private void responseMultiMessage() {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化回应微博的消息
        ProvideMultiMessageForWeiboResponse response = new ProvideMultiMessageForWeiboResponse();
        // Copying the request's transaction and package name ties this response to the request
        // that asked for it.
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.multiMessage = weiboMessage;

        // 3. 发送回应消息
        mShareWeiboAPI.sendResponse(response);
    }

    private void responseSingleMessage() {

        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();

        // 2. 初始化回应微博的消息
        ProvideMessageForWeiboResponse response = new ProvideMessageForWeiboResponse();
        response.transaction = mBaseRequest.transaction;
        response.reqPackageName = mBaseRequest.packageName;
        response.message = weiboMessage;

        // 3. 发送回应消息
        mShareWeiboAPI.sendResponse(response);
    }


    /**
     * 获取分享的网页文本。
     *
     * @return 分享的网页文本
     */
    private String getSharedText() {
        int formatId = R.string.weibosdk_demo_share_text_template;
        String format = getString(formatId);
        String demoUrl = getString(R.string.weibosdk_demo_app_url);
        format = getString(R.string.weibosdk_demo_share_webpage_template);
        // Only the webpage template is used: its first placeholder gets the demo text and its
        // second gets the app URL.
        return String.format(format, getString(R.string.weibosdk_demo_share_webpage_demo),
                demoUrl);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // shareConfig is not null-checked here, because onCreate always assigns it.
        textObject.text = shareConfig.getContent();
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
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareConfig.getTitle();
        mediaObject.description = shareConfig.getSummary();

        // 设置缩略图
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_sina_logo)).getBitmap();
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareConfig.getTargetUrl();
        mediaObject.defaultText = shareConfig.getWbDefaultText();
        return mediaObject;
    }
}
