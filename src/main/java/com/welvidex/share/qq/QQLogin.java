/*
 * QQ login through the Tencent SDK: the constructor makes a Tencent client from the qq_app_id
 * string, login opens the SDK login only when no valid session exists, and a completed login
 * triggers a user info request whose result goes to BaseUIListener. The context must be an
 * Activity, since login casts it.
 */
package com.welvidex.share.qq;

import android.app.Activity;
import android.content.Context;

import com.welvidex.share.BaseLogin;
import com.welvidex.share.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin extends BaseLogin{
    private Context context;
    private Tencent mTencent;
    public QQLogin(Context context){
        this.context=context;
        // mTencent is an instance field, so it is always null here and each QQLogin creates its
        // own client.
        if(mTencent==null){
            mTencent=Tencent.createInstance(context.getResources().getString(R.string.qq_app_id), context);
        }
    }
    @Override
    public void login() {
        if (!mTencent.isSessionValid()){
            mTencent.login((Activity) context, "all", qqShareListener);
        }

        
    }

    @Override
    public void logout() {
        mTencent.logout(context);
    }
    
    /**
     * 获取QQ用户信息
     */
    private void getUserInfo(){
        UserInfo info=new UserInfo(context, mTencent.getQQToken());
        info.getUserInfo(new BaseUIListener(context, "get_simple_userinfo"));
    }
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
            JSONObject obj = (JSONObject)response;
            String openId = obj.optString("openid");
            getUserInfo();
        }
        @Override
        public void onError(UiError error) { 
            
        }
    };

}
