/*
 * Base for share targets with a static factory: create maps one of five TYPE_ constants to a
 * concrete share class built from the Activity and ShareConfig, and the caller then invokes
 * share() on the result.
 */
package com.welvidex.share;

import android.app.Activity;

import com.welvidex.share.qq.QQShare;
import com.welvidex.share.qq.QQZoneShare;
import com.welvidex.share.sinaWeibo.SinaWeiboShare;
import com.welvidex.share.weixin.WeiXinMomentsShare;
import com.welvidex.share.weixin.WeiXinShare;

public abstract class BaseShare {
    
    /**
     * 分享到微信好友
     */
    public final static int TYPE_WEIXIN_FRIENDS=1;
    
    /**
     * 分享到微信朋友圈
     */
    public final static int TYPE_WEIXIN_MOMENTS=2;
    
    
    /**
     * 分享到新浪微博
     */
    public final static int TYPE_SINA_WEIBO= 3;
    
    
    /**
     * 分享到QQ好友
     */
    public final static int TYPE_QQ_FRIENDS= 4;
    
    /**
     * 分享到QQ空间
     */
    public final static int TYPE_QQ_ZONE=5;
    
    //default construction
    protected BaseShare(){
        
    }
    
    
    
    /**
     * Each subclass starts its share from the config it got at construction; the QQ subclasses
     * report the outcome by broadcast rather than by return value.
     */
    public abstract void share();
    public static BaseShare create(Activity activity,int type,ShareConfig shareConfig){
        if(type==TYPE_QQ_FRIENDS){
            return new QQShare(activity, shareConfig);
        }else if(type==TYPE_QQ_ZONE){
            return new QQZoneShare(activity, shareConfig);
        }else if(type==TYPE_SINA_WEIBO){
            return new SinaWeiboShare(activity, shareConfig);
        }else if(type==TYPE_WEIXIN_FRIENDS){
            return new WeiXinShare(activity, shareConfig);
        }else if(type==TYPE_WEIXIN_MOMENTS){
            return new WeiXinMomentsShare(activity, shareConfig);
        }
        // Any unmatched type, including 0, returns null, so callers must check before calling
        // share().
        return null;
    }
}
