package com.zenvivel.strong.sdk.callback;

/**
 * 分享监听
 *
 */
public interface OnShareListener {

	//分享完成
	public void onShareComplete(ShareResult shareResult);
	//分享失败
	public void onShareFail(ShareResult shareResult);
	//取消分享
	public void onShareCancel(ShareResult shareResult);

}
