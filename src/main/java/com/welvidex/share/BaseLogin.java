/*
 * Factory base for login providers: create maps LOGIN_TYPE_QQ to QQLogin and LOGIN_TYPE_WEIXIN to
 * WXLogin, both built from the given Context, and returns null for any other type.
 */
package com.welvidex.share;

import android.content.Context;

import com.welvidex.share.qq.QQLogin;
import com.welvidex.share.weixin.WXLogin;

public abstract class BaseLogin {
	
	public final static int LOGIN_TYPE_QQ=1;
	public final static int LOGIN_TYPE_WEIXIN=2;
	protected BaseLogin(){}
	public abstract void login();
	public abstract void logout();
	public static BaseLogin create(Context context,int loginType){
		if(loginType==LOGIN_TYPE_QQ){
			return new QQLogin(context);
		}else if(loginType==LOGIN_TYPE_WEIXIN){
			return new WXLogin(context);
		}
		return null;
		
	}
	
	
}
