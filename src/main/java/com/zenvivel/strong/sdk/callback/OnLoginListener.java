package com.zenvivel.strong.sdk.callback;

/**
 * 登录监听
 *
 */
public interface OnLoginListener {
	/**
	 * 登录完成
	 * @param loginResult
	 * 返回值LoginResult
	 */
	public void onLoginComplete(LoginResult loginResult);
	/**
	 * 登录取消
	 * @param loginResult
	 * 返回值LoginResult
	 */
	public void onLoginCancel(LoginResult loginResult);
	/**
	 * 登录失败
	 * @param loginResult
	 * 返回值LoginResult
	 */
	public void onLoginFail(LoginResult loginResult);
}
