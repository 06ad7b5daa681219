package com.android.lib.network;

import java.util.ArrayList;

/**
 * <p>
 * Description: 网络请求封装接口
 * </p>
 * 
 */
public interface IRequest<T> {
	/**
	 * <p>
	 * Description: 调用API接口
	 * </p>
	 * 
	 * @param urlApi
	 * @param builder
	 * @param clazz
	 */
	void callApi(String urlApi, InputBuilder builder, Class clazz);

	/**
	 * message is passed to onPreRequest, where a subclass may show it while the request is in
	 * flight.
	 */
	void callApi(String urlApi, InputBuilder builder, Class clazz,
			String message);
	

	/**
	 * isSSL only picks the https or http scheme that goes before the base URL.
	 */
	void callApi(String urlApi, InputBuilder builder, Class clazz,
			String message, boolean isSSL);

	/**
	 * <p>
	 * Description: 获取连接地址前缀
	 * </p>
	 */
	String getBaseUrl();

	/**
	 * <p>
	 * Description: 额外通用请求参数封装，为null时不附加
	 * </p>
	 * 
	 * @return 参数为Name-Value的列表
	 */
	ArrayList<InputBuilder.NameValueObj> getExtraCommonParams();

	/**
	 * <p>
	 * Description: 接口请求成功回调
	 * </p>
	 * 
	 * @param response
	 */
	void onSuccess(T response);

	/**
	 * <p>
	 * Description: 接口请求异常回调
	 * </p>
	 * 
	 * @param e 网络异常
	 * @param response
	 *            返回数据实例
	 * @param code
	 *            业务错误码
	 * @param message
	 *            错误描述信息
	 */
	void onFail(Exception e, T response, int code, String message);

	/**
	 * <p>
	 * Description: 接口请求异常回调
	 * </p>
	 * 
	 * @param e 网络异常
	 * @param code
	 * @param message
	 */
	void onFail(Exception e, int code, String message);
}
