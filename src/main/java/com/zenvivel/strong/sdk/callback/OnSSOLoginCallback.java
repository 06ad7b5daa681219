package com.zenvivel.strong.sdk.callback;

/**
 * Implemented by the app to get SSO token results through SSOLoginEvent.
 */
public interface OnSSOLoginCallback {
	/**
	 * 登录完成
	 * @param ssoTokenResult
	 * 返回值SSOLoginResult
	 */
	public void onSSOLoginComplete(SSOLoginResult ssoTokenResult);
	/**
	 * 登录取消
	 * @param ssoTokenResult
	 * 返回值SSOLoginResult
	 */
	public void onSSOLoginCancel(SSOLoginResult ssoTokenResult);
	/**
	 * 登录失败
	 * @param ssoTokenResult
	 * 返回值SSOLoginResult
	 */
	public void onSSOLoginFail(SSOLoginResult ssoTokenResult);
}
