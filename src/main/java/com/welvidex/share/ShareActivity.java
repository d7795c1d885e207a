/*
 * Screen offering five share buttons for one ShareConfig received as a Serializable intent extra.
 * Sina Weibo is handed to WBResposeActivity with the same config, while the other four buttons map
 * to a BaseShare type, create that share and run it. The activity finishes right after either
 * path. Outcomes from the QQ share classes come back as broadcasts on SHARE_STATUS_ACTION carrying
 * KEY_TYPE and KEY_STATUS.
 */
package com.welvidex.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.welvidex.share.sinaWeibo.WBResposeActivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class ShareActivity extends Activity implements OnClickListener{
   public static final  int SHARE_CLIENT = 1;
   public static IWeiboShareAPI  mWeiboShareAPI = null; 

  
    /**配置文件*/
    public static final String KEY_CONFIG = "shareConfig";
    /**
     * Share classes broadcast with this action; receivers read KEY_TYPE (the TYPE_ values below)
     * and KEY_STATUS (the STATUS_ values above).
     */
    public static final String SHARE_STATUS_ACTION = "com.welvidex.gophar.SHARE_ACTION";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_STATUS =  "key_status";

    /**分享状态*/
    public static final int STATUS_ONCOMPLETE = 1000;
    public static final int STATUS_ONCANCLE = 1001;
    public static final int STATUS_ONERROR = 999;
    
    public static final int STATUS_UNSHARE = 998;
    
    /**分享类型*/
    public static final int TYPE_QQ = 1;
    /**
     * These TYPE_ values differ from BaseShare's: QQ is 1 here but TYPE_QQ_FRIENDS is 4 there, so
     * the two sets must not be mixed.
     */
    public static final int TYPE_QQZONE = 2;
    public static final int TYPE_WEIXIN = 3;
    public static final int TYPE_SINA = 4;

    private ShareConfig shareConfig;
    
    /**微信分享*/
    private Button shareToFriends;
    
    /**微信朋友圈*/
    private Button shareToMoments;
    
    /**QQ分享*/
    private Button shareToQQFriends;
    
    /**QQ空间分享*/
    private Button shareToQQZone;
    
    /**新浪微博分享*/
    private Button shareToSina;
    
    private BaseShare baseShare;
    
    
    private int mShareType = SHARE_CLIENT;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        shareConfig = (ShareConfig) getIntent().getSerializableExtra(KEY_CONFIG);
        // The config is required; without it onCreate throws before any view is bound, so the
        // launch fails.
        if(null==shareConfig){
            throw new IllegalArgumentException("noshareConfig");
        }
        shareToFriends = (Button) findViewById(R.id.shareToWeixinFriends);
        shareToMoments = (Button) findViewById(R.id.shareToWeixinMoments);
        shareToQQFriends = (Button) findViewById(R.id.shareToQQFriends);
        shareToQQZone = (Button) findViewById(R.id.shareToQQZone);
        shareToSina = (Button) findViewById(R.id.shareToSina);
        shareToFriends.setOnClickListener(this);;
        shareToMoments.setOnClickListener(this);
        shareToQQFriends.setOnClickListener(this);
        shareToQQZone.setOnClickListener(this);
        shareToSina.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Stays 0 if the clicked view matches none of the four ids below, and BaseShare.create
        // returns null for 0.
        int type = 0;
        // Sina is checked first and returns early, so it never reaches BaseShare.create; the
        // config goes on under the same KEY_CONFIG key.
        if(v.getId()==R.id.shareToSina){
            Intent it = new Intent(this, WBResposeActivity.class);
            it.putExtra(KEY_CONFIG, shareConfig);
            startActivity(it);
            finish();
            return;
        }
        if(v.getId()==R.id.shareToWeixinFriends){
            type = BaseShare.TYPE_WEIXIN_FRIENDS;
        }
        if(v.getId()==R.id.shareToWeixinMoments){
            type = BaseShare.TYPE_WEIXIN_MOMENTS;
        }
        if(v.getId()==R.id.shareToQQFriends){
            type = BaseShare.TYPE_QQ_FRIENDS;
        }
        if(v.getId()==R.id.shareToQQZone){
            type = BaseShare.TYPE_QQ_ZONE;
        }
        // share() only starts the provider flow and finish() closes this screen at once; the QQ
        // classes report results later by broadcast.
        baseShare = BaseShare.create(this, type,shareConfig);
        baseShare.share();
        finish();
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    
}
