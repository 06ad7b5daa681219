/*
 * Runs Weixin login. login() sends an auth request carrying a fresh random state. The auth
 * response is passed into onHandleAuthResponse, which checks that state and exchanges the returned
 * code for a token with requestWXAccessToken. The token reply, a failure or a cancel becomes an
 * HGameSSOLoginResult posted under "ssoLoginCallback". The pending state is static, so every
 * instance of this handler shares it.
 */
package com.zenvivel.hgame.sdk.plugin.ext.login;

import android.content.Context;
import android.text.TextUtils;

import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.util.ApiRequest;
import com.zenvivel.hgame.sdk.util.Config;
import com.zenvivel.hgame.sdk.util.LOG;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WxSSOLoginHandler extends SSOLoginHandler {

	private IWXAPI mWXApi;
	private static final String AUTH_STATE = "chuanqih5";
	private static final SecureRandom AUTH_STATE_RANDOM = new SecureRandom();
	/**
	 * Set by login() and read-and-cleared by onHandleAuthResponse; volatile so the write is
	 * visible to whichever thread handles the response.
	 */
	private static volatile String sPendingAuthState;

	
	private HGamePluginCallbackContext mCallbackContext;

	public WxSSOLoginHandler(Context context,HGamePluginCallbackContext callbackContext) {
		super(context);
		mWXApi = WXAPIFactory.createWXAPI(context,HGameSDKAndroid.gethGameWXAppKey());
		mCallbackContext = callbackContext;
	}
	public WxSSOLoginHandler(Context context) {
		super(context);
		// Same setup as the two-argument constructor but leaves mCallbackContext null.
		mWXApi = WXAPIFactory.createWXAPI(context,HGameSDKAndroid.gethGameWXAppKey());
	}
	

	@Override
	public void login() {
		super.login();
		// With no API instance or an empty app key, login() stops after the toast and posts no
		// result.
		if (mWXApi != null && !TextUtils.isEmpty(HGameSDKAndroid.gethGameWXAppKey())) {
			mWXApi.registerApp(HGameSDKAndroid.gethGameWXAppKey());
			
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			String state = newAuthState();
			// Recorded before sendReq so it is in place whenever the response comes back; a new
			// login replaces any earlier pending state.
			sPendingAuthState = state;
			req.state = state;
			if (!mWXApi.sendReq(req)) {
				onSSOLoginFail("weixin sso login error");
			}
		}
	}

	/**
	 * Fixed prefix plus 16 random bytes as lowercase hex, 32 characters; a byte of -1 masks to 255
	 * and appends "ff".
	 */
	private static String newAuthState() {
		byte[] bytes = new byte[16];
		AUTH_STATE_RANDOM.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(AUTH_STATE);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	@Override
	public void onHandleAuthResponse(Object AuthResp) {
		// Any non-BaseResp argument fails this cast; responses of other command types fall through
		// with nothing posted.
		BaseResp resp = (BaseResp) AuthResp;
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			String expectedState = sPendingAuthState;
			// Cleared before the errCode check so each state is accepted once; a repeated response
			// with the same state then fails as a mismatch.
			sPendingAuthState = null;
			if (authResp.errCode == BaseResp.ErrCode.ERR_OK) {
				// Only successful responses are state-checked; a null pending state, such as after
				// an earlier response, counts as a mismatch.
				if (expectedState == null || !expectedState.equals(authResp.state)) {
					LOG.d("sso", "weixin sso login state mismatch");
					onSSOLoginFail("weixin sso login error");
					return;
				}
				LOG.d("sso", "send auth success");

				String resultData = authResp.code;
				requestWXAccessToken(resultData);
			}else if(authResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED){
				LOG.d("sso", "weixin sso login error");
				onSSOLoginFail("weixin sso login error");
			}else if(authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
				LOG.d("sso", "weixin sso login cancel");
				onSSOLoginCancel("weixin sso login cancel");
			}else{
				LOG.d("sso", "weixin sso login error");
				onSSOLoginFail("weixin sso login error");
			}
		}
	}

	@Override
	public void onSSOLoginSuccess(String expiretime, String uid,
			String accessToken,String unionId) {
		HGameSSOLoginResult.HGameSSOLoginResultData resultData = new HGameSSOLoginResult.HGameSSOLoginResultData();
		resultData.setAccesstoken(accessToken);
		resultData.setExpiretime(expiretime);
		resultData.setUid(uid);
		resultData.setPlatform(SSOLoginHandler.SSO_WEIXIN);
		resultData.setUnionid(unionId);
		resultData.setCode(HGamePluginResult.RESULT_CODE_SUCCESS);
		HGameSSOLoginResult result = new HGameSSOLoginResult(HGamePluginResult.Status.SUCCESS,resultData);
		LOG.d("sso", "onSSOLoginSuccess");
		HGameSDKAndroid.onPostResult("ssoLoginCallback", result);
	}

	@Override
	public void onSSOLoginFail(String errorMsg) {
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

	public void requestWXAccessToken(String code) {
		// A null or empty code returns without a request or a result.
		if (!TextUtils.isEmpty(code)) {
			ApiRequest<WXAuthToken> request = new ApiRequest<WXAuthToken>(mContext, new ApiRequest.WXTokenParser()) {

				/**
				 * 请求成功的回调
				 */
				@Override
				protected void onSuccess(WXAuthToken responseData) {
					super.onSuccess(responseData);
					// openid maps to the uid and expires_in to the expiry time passed on to
					// onSSOLoginSuccess.
					String accessToken = responseData.getAccess_token();
					String openId = responseData.getOpenid();
					String expire = responseData.getExpires_in();
					String unionId = responseData.getUnionid();
					onSSOLoginSuccess(expire, openId, accessToken,unionId);
				}

				/**
				 * 请求失败的回调
				 */
				@Override
				protected void onFail(int resCode, String resMsg,String resData) {
					super.onFail(resCode, resMsg,resData);
					onSSOLoginFail("weixin sso login error");
				}
			};

			// The form body is sent as appid, secret, code, grant_type, whatever the setter order.
			WXAuthToken.Input input = new WXAuthToken.Input();
			input.setAppid(HGameSDKAndroid.gethGameWXAppKey());
			input.setSecret(HGameSDKAndroid.gethGameWXAppSecret());
			input.setGrant_type("authorization_code");
			input.setCode(code);
			request.callApi(Config.APP_WEIXIN_CALLBACK_URL, input, WXAuthToken.class);
		}

	}

}
