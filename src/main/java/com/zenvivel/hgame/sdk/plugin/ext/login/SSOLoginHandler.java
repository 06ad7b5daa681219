/*
 * Base for SSO login handlers: holds the Context, shows a short toast when login starts, and
 * declares the auth-response and success, fail and cancel hooks that subclasses implement.
 */
package com.zenvivel.hgame.sdk.plugin.ext.login;

import android.content.Context;
import android.widget.Toast;

public abstract class SSOLoginHandler {
	
	public static final String SSO_TENCENT = "TENCENT";
	public static final String SSO_WEIXIN = "WEIXIN";
	public static final String SSO_WEIBO = "WEIBO_APP";
	/**
	 * Platform tags written into the success payload's platform field; the handlers here use
	 * SSO_QQ and SSO_WEIXIN.
	 */
	public static final String SSO_QQ = "QQ_APP";
	
	
	public Context mContext;
	public SSOLoginHandler(Context context){
		mContext = context;
	}
	
	public void login(){
		Toast.makeText(mContext, "正在跳转至第三方应用登录", Toast.LENGTH_SHORT).show();
	}
	public abstract void onHandleAuthResponse(Object AuthResp);
	
	public abstract void  onSSOLoginSuccess(String expiretime,String uid,String accessToken,String unionId);
	public abstract void  onSSOLoginFail(String errorMsg);
	public abstract void  onSSOLoginCancel(String errorMsg);
	
	
}
