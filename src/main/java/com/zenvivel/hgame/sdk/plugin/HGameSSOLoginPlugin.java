/*
 * Starts a third-party sign-in chosen by the page and returns its result to hdJsConn.ssoLogin.
 * pluginInitialize registers showSSOLoginView in HGamePluginConfig's shared registry, where it is
 * stored as true. execute sets the callback name and treats the raw arguments as the login type.
 * Results arrive through the context given to WxSSOLoginHandler or QQSSOLoginHandler, or through
 * onPostResult under ssoLoginCallback.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.login.QQSSOLoginHandler;
import com.zenvivel.hgame.sdk.plugin.ext.login.WxSSOLoginHandler;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * hgame的SSO登录插件，用于第三方SSO登录校验与业务处理
 *
 */
public class HGameSSOLoginPlugin extends HGamePlugin{
	
	/**
	 * 登录类型
	 */
	private static final String SSO_LOGIN_TYPE_WEIBO = "weibo";
	private static final String SSO_LOGIN_TYPE_QQ = "qq";
	private static final String SSO_LOGIN_TYPE_WEIXIN = "weixin";
	
	
	/**
	 * onPostResult checks for this action name. It is separate from the page callback
	 * hdJsConn.ssoLogin that results are sent to.
	 */
	public static final String SSO_LOGIN_CALL_BACK = "ssoLoginCallback";
	
	
    @Override
    public void pluginInitialize() {
        //注册异步执行的action
        ArrayList<String> showLoginViewActionList = new ArrayList<String>();
        showLoginViewActionList.add(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_NAME, showLoginViewActionList);
    }

	@Override
	public boolean execute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		if (action.equals(HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW)) {
			callbackContext.setCallbackName(HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK);
			// rawArgs is the plain type string "weixin", "qq" or "weibo", not JSON, and must be
			// non-null.
			showSSOLoginView(rawArgs,callbackContext);
			ret = true;
		}else {
			ret = super.execute(action, rawArgs, callbackContext);
		}
		return ret;
	}
	
	@Override
	public Object onPostResult(String action, HGamePluginResult result) {
		Object ret = null;
		// Forwards only a non-null result posted under ssoLoginCallback and returns the Boolean
		// true when it does.
		if (action.equals(SSO_LOGIN_CALL_BACK) && result != null) {
			mWebView.sendPluginResult(result,HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK,"1");
			ret = true;
		}else {
			ret = super.onPostResult(action, result);
		}
		
		return ret;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
			{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void showSSOLoginView(String type,HGamePluginCallbackContext callbackContext){
		// weibo is accepted but starts nothing, and an unknown type also does nothing, so no
		// result is sent in either case.
		if (type.equals(SSO_LOGIN_TYPE_WEIXIN)) {
			WxSSOLoginHandler ssoLoginHandler = new WxSSOLoginHandler(mActivityInterface.getActivity(), callbackContext);
			ssoLoginHandler.login();
			
			
		}else if (type.equals(SSO_LOGIN_TYPE_WEIBO)) {
			//微博登录不做处理
			
		}else if (type.equals(SSO_LOGIN_TYPE_QQ)) {
			QQSSOLoginHandler qqLoginHandler = new QQSSOLoginHandler(mActivityInterface.getActivity(), callbackContext);
			qqLoginHandler.login();
		}
	}

}
