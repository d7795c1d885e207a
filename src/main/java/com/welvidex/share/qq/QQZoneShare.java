/*
 * Shares to QQ Zone through the Tencent SDK. When QQ SSO is supported, share() puts shareType,
 * title, summary, target URL and a one-item image list into a Bundle and calls shareToQzone on a
 * new thread; otherwise it broadcasts STATUS_UNSHARE. Listener callbacks broadcast complete,
 * cancel or error on SHARE_STATUS_ACTION tagged with ShareActivity.TYPE_QQZONE.
 */
package com.welvidex.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvidex.share.BaseShare;
import com.welvidex.share.R;
import com.welvidex.share.ShareActivity;
import com.welvidex.share.ShareConfig;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQZoneShare extends BaseShare{
    private Activity mActivity;
    private int shareType = 1;
    private Tencent mTencent;
    private ShareConfig shareConfig;
    public QQZoneShare(Activity context,ShareConfig shareConfig){
        mActivity=context;
        this.shareConfig=shareConfig;
        // mTencent is an instance field, so it is null here and every QQZoneShare creates its own
        // client.
        if (null == mTencent) {  
            mTencent = Tencent.createInstance(context.getString(R.string.qq_app_id),  
                     context);  
        } 
    }

    @Override
    public void share() {
        if (mTencent.isSupportSSOLogin(mActivity)) {
            Bundle params = new Bundle();
            params.putInt("req_type", shareType);
            params.putString("title", shareConfig.getTitle());// 标题
            params.putString("summary", shareConfig.getSummary());// 摘要
            params.putString("targetUrl", shareConfig.getTargetUrl());// 内容地址
            ArrayList<String> imageUrls = new ArrayList<String>();
            // With requestCount 1 the list holds exactly one entry, the config's image URL, added
            // as is whether it is a web URL or a local path.
            int requestCount = 1;
            for (int i = 0; i < requestCount; i++) {
                imageUrls.add(shareConfig.getImgUrl());
            }
            // 图片链接ArrayList
            params.putStringArrayList("imageUrl", imageUrls);
            doShareToQzone(params);
        } else {
            sendBroadcast(ShareActivity.STATUS_UNSHARE);
        }
    }

    private void sendBroadcast(int status){
        Intent it = new Intent(ShareActivity.SHARE_STATUS_ACTION);
        it.putExtra(ShareActivity.KEY_TYPE, ShareActivity.TYPE_QQZONE);
        it.putExtra(ShareActivity.KEY_STATUS, status);
        mActivity.sendBroadcast(it);
    }
    private void doShareToQzone(final Bundle params) {
        // 在新线程中发起QQ空间分享
        final Activity activity = mActivity;
        new Thread(new Runnable() {

            @Override
            public void run() {
                mTencent.shareToQzone(activity, params, qZoneShareListener);
            }
        }).start();
    }
    
    IUiListener qZoneShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            sendBroadcast(ShareActivity.STATUS_ONCANCLE);
        }

        @Override
        public void onError(UiError e) {
            sendBroadcast(ShareActivity.STATUS_ONERROR);
        }

        @Override
        public void onComplete(Object response) {
            sendBroadcast(ShareActivity.STATUS_ONCOMPLETE);
        }

    };

}
