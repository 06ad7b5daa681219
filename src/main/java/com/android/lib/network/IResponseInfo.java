package com.android.lib.network;

/**
 * <p>
 * Description: 网络请求默认返回数据结构
 * </p>
 *
 */
public interface IResponseInfo {
	/**
	 * <p>
	 * Description: 获取返回码
	 * </p>
	 */
	int getCode();

	/**
	 * <p>
	 * Description: 获取返回信息
	 * </p>
	 */
	String getMessage();
}
