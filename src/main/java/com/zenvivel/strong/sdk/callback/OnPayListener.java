package com.zenvivel.strong.sdk.callback;

/**
 * 支付监听
 *
 */
public interface OnPayListener {
	//支付完成
	public void onPayComplete(PayResult payResult);
	//支付失败
	public void onPayFail(PayResult payResult);
	//取消支付
	public void onPayCancel(PayResult payResult);
}
