/*
 * Runs QQ login through the Tencent SDK and turns its callbacks into SSO results. login() creates
 * the Tencent instance and starts the flow with a BaseUiListener. That listener routes cancel,
 * complete and error to the onSSOLogin methods, and each of these builds an HGameSSOLoginResult
 * and posts it under the "ssoLoginCallback" name.
 */
package com.zenvivel.hgame.sdk.plugin.ext.login;

import android.app.Activity;
import android.content.Context;

import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.util.LOG;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQSSOLoginHandler extends SSOLoginHandler {
	private Tencent mTencent;

	
	private HGamePluginCallbackContext mCallbackContext;
	
	public QQSSOLoginHandler(Context context,HGamePluginCallbackContext callbackContext) {
		super(context);
		mCallbackContext = callbackContext;
	}
	
	@Override
	public void login() {
		super.login();
		// The instance is recreated on every login call from the configured QQ app id; mContext
		// must be an Activity for the cast on the next line.
		mTencent = Tencent.createInstance(HGameSDKAndroid.gethGameQQAppId(),mContext);
		mTencent.login((Activity)mContext, HGameSDKAndroid.gethGameQQScope(),new BaseUiListener());
	}


	/**
	 * QQ results reach this handler through BaseUiListener, so this hook does nothing.
	 */
	@Override
	public void onHandleAuthResponse(Object AuthResp) {
	}
	
	class BaseUiListener implements IUiListener{

		@Override
		public void onCancel() {
			onSSOLoginCancel("");
		}

		@Override
		public void onComplete(Object obj) {
			// Only a JSONObject response is mapped: openid becomes the uid, expires_in the expiry
			// time, and unionId is passed as an empty string.
			if(obj instanceof JSONObject){
				JSONObject response = (JSONObject)obj;
				try {
					String uid  = response.getString("openid");
					String expiretime = response.getString("expires_in");
					String accessTokenStr = response.getString("access_token");
					onSSOLoginSuccess(expiretime, uid, accessTokenStr,"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void onError(UiError e) {
			onSSOLoginFail(e.errorMessage);
		}
		
	}

	@Override
	public void onSSOLoginSuccess(String expiretime,
			String uid, String accessToken,String unionId) {
		
		HGameSSOLoginResult.HGameSSOLoginResultData resultData = new HGameSSOLoginResult.HGameSSOLoginResultData();
		resultData.setAccesstoken(accessToken);
		resultData.setExpiretime(expiretime);
		resultData.setUid(uid);
		resultData.setPlatform(SSOLoginHandler.SSO_QQ);
		resultData.setUnionid(unionId);
		resultData.setCode(HGamePluginResult.RESULT_CODE_SUCCESS);
		HGameSSOLoginResult result = new HGameSSOLoginResult(HGamePluginResult.Status.SUCCESS,resultData);
		LOG.d("sso", "onSSOLoginSuccess");
		// Success, fail and cancel all post under the same callback name, so the receiver tells
		// them apart by status and code.
		HGameSDKAndroid.onPostResult("ssoLoginCallback", result);
	}

	@Override
	public void onSSOLoginFail(String errorMsg) {
		// Failure carries the "h5app" source tag and RESULT_CODE_FAIL, with status ERROR.
		HGameSSOLoginResult.HGameSSOLoginFailData resultData = new HGameSSOLoginResult.HGameSSOLoginFailData("h5app", HGamePluginResult.RESULT_CODE_FAIL);
		HGameSSOLoginResult result = new HGameSSOLoginResult(HGamePluginResult.Status.ERROR,resultData);
		HGameSDKAndroid.onPostResult("ssoLoginCallback", result);
	}

	@Override
	public void onSSOLoginCancel(String errorMsg) {
		HGameSSOLoginResult.HGameSSOLoginFailData resultData = new HGameSSOLoginResult.HGameSSOLoginFailData("h5app", HGamePluginResult.RESULT_CODE_CANCEL);
		HGameSSOLoginResult result = new HGameSSOLoginResult(HGamePluginResult.Status.CANCEL,resultData);
		HGameSDKAndroid.onPostResult("ssoLoginCallback", result);
	}
	
	
	

}
