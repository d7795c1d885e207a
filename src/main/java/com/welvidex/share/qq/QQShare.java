/*
 * Shares a link card to a QQ friend through the Tencent SDK. share() builds a parameter Bundle
 * from the ShareConfig and calls shareToQQ when the SDK reports QQ SSO support; otherwise it
 * broadcasts STATUS_UNSHARE. The SDK callbacks map complete, cancel and error to broadcasts on
 * SHARE_STATUS_ACTION tagged with ShareActivity.TYPE_QQ.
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

public class QQShare extends BaseShare{
    private Tencent mTencent;
    /**
     * 分享额外选项，默认不勾选
     */
    private int mExtarFlag = 0;
    private int shareType = 1;
    private Activity mcontext;
    private ShareConfig shareConfig;
    public QQShare(Activity context,ShareConfig shareConfig){
        this.mcontext=context;
        this.shareConfig=shareConfig;
        // mTencent is an instance field, so it is null here and every QQShare creates its own
        // client.
        if(mTencent==null){
            mTencent=Tencent.createInstance(context.getResources().getString(R.string.qq_app_id), context);
        }
    }

    @Override
    public void share() {
        
        //判断是否安装腾讯QQ
        if (mTencent.isSupportSSOLogin(mcontext))  {  
            Bundle params = new Bundle();
            
            params.putString("title", shareConfig.getTitle());
            params.putString("targetUrl",shareConfig.getTargetUrl());
            params.putString("summary",shareConfig.getSummary());
            //如果是以http://或https://开头
            String imgUrl = shareConfig.getImgUrl().trim();
            if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")){
                params.putString("imageUrl",shareConfig.getImgUrl());
            }else{
              params.putString("imageLocalUrl", shareConfig.getImgUrl());  
            }
            
            
            params.putString("appName", shareConfig.getAppName());  
            params.putInt("req_type",  1);
            
            // 分享额外选项（默认都不勾选）
            params.putInt("cflag", mExtarFlag);  
             
            doShareToQQ(params);  
        } else {
            sendBroadcast(ShareActivity.STATUS_UNSHARE);
        }  
    }


    /** 
     * 执行分享到QQ 
     * @param params 
     */  
    private void doShareToQQ(Bundle params) {  
        mTencent.shareToQQ(mcontext, params, qqShareListener);  
    } 
    private void sendBroadcast(int status){
        Intent it = new Intent(ShareActivity.SHARE_STATUS_ACTION);
        it.putExtra(ShareActivity.KEY_TYPE, ShareActivity.TYPE_QQ);
        it.putExtra(ShareActivity.KEY_STATUS, status);
        mcontext.sendBroadcast(it);
    }
    
    
    IUiListener qqShareListener = new IUiListener() {  
        @Override  
        public void onCancel() {  
            // shareType is fixed at 1 in this class, so the check always passes and every cancel
            // is broadcast.
            if(shareType != 5)  
                sendBroadcast(ShareActivity.STATUS_ONCANCLE);
        }  
        @Override  
        public void onComplete(Object response) {  
            sendBroadcast(ShareActivity.STATUS_ONCOMPLETE);
            
        }  
        @Override  
        public void onError(UiError e) {  
            sendBroadcast(ShareActivity.STATUS_ONERROR);
        }  

    }; 
   
}
