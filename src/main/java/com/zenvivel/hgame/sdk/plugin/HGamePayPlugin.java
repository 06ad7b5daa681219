/*
 * Reports which payment channels are available and starts a payment through AliPayHandler or
 * WxPayHandler. pluginInitialize puts checkPay and showPayView into HGamePluginConfig's shared
 * registry. checkPay is answered at once by syncExecute with JSON flags, and showPayView runs
 * through execute. Results reach the page either through the callback context given to
 * AliPayHandler or through onPostResult under the payCallback action.
 */
package com.zenvivel.hgame.sdk.plugin;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.pay.AliPayHandler;
import com.zenvivel.hgame.sdk.plugin.ext.pay.PayArguments;
import com.zenvivel.hgame.sdk.plugin.ext.pay.WxPayHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hgame的支付插件，用于支付校验与业务处理
 *
 */
public class HGamePayPlugin extends HGamePlugin{

	/**
	 * 回调名字
	 */
	public static final String PAY_CALL_BACK = "payCallback";
	
	
    @Override
    public void pluginInitialize() {
        //注册异步执行的action
        ArrayList<String> actionList = new ArrayList<String>();
        actionList.add(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY);
        actionList.add(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_PAY_SERVICE_NAME, actionList);
    }


	@Override
	public Object syncExecute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		Object ret = null;
		
		if (action.equals(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY)) {
			ret = checkPay();
		}else {
			ret = super.syncExecute(action, rawArgs, callbackContext);
		}
		
		
		return ret;
	}



	@Override
	public boolean execute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		boolean ret = false;
		
		if (action.equals(HGamePluginConfig.PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW)) {
			// The callback name is set first, so the context already targets hdJsConn.payCallback
			// when AliPayHandler receives it.
			callbackContext.setCallbackName(HGamePluginConfig.PLUGIN_PAY_CALL_BACK);
			
			Gson gson = new Gson();
			// rawArgs must be JSON that Gson maps onto a non-null PayArguments. payData is passed
			// unchanged to the handler, and payType chooses which handler runs.
			PayArguments payArguments = gson.fromJson(rawArgs, PayArguments.class);
			
			showPayView(payArguments.payData, payArguments.payType,callbackContext);
			ret = true;
		}else {
			ret = super.execute(action, rawArgs, callbackContext);
		}
		return ret;
	}

	@Override
	public Object onPostResult(String action, HGamePluginResult result) {
		Object ret = null;
		// Only a non-null result posted under payCallback is sent on to hdJsConn.payCallback, and
		// the Boolean true marks it handled.
		if (action.equals(PAY_CALL_BACK) && result != null) {
			mWebView.sendPluginResult(result,HGamePluginConfig.PLUGIN_PAY_CALL_BACK,"1");
			ret = true;
		}else {
			ret = super.onPostResult(action, result);
		}
		
		return ret;
	}


	/**
	 * 检查支付
	 * @return 各支付方式是否可用的json
	 */
	private String checkPay(){
		Map<String, Boolean> payImplStates = new HashMap<String, Boolean>();
		
		// alipay_sdk and pay_weixin_sdk are the only channels marked true, and they are the two
		// payType values showPayView acts on. Key order in the JSON text is not fixed.
		payImplStates.put("alipay_sdk", true);
		payImplStates.put("pay_weixin_sdk", true);
		payImplStates.put("pay_weixin", false);
		payImplStates.put("pay_app", false);
		payImplStates.put("pay_yinlian", false);
		payImplStates.put("pay_ipay", false);
		
		JSONObject jsonObj = new JSONObject(payImplStates);
		return jsonObj.toString();
	}
	
	
	/**
	 * 展示支付框
	 * @param orderDataParams 订单参数
	 * @param payType 支付类型
	 * @param callbackContext 执行操作的上下文，用于发送结果
	 */
	private void showPayView(String orderDataParams,String payType,final HGamePluginCallbackContext callbackContext){
		
			// Any other payType starts no handler and sends no result. WxPayHandler is not given
			// the callback context.
			if (payType.equals("alipay_sdk")) {
				AliPayHandler aliPayHandler = new AliPayHandler(mActivityInterface.getActivity(),callbackContext);
				aliPayHandler.pay(orderDataParams);
			}else if (payType.equals("pay_weixin_sdk")) {
				WxPayHandler wxPayHandler = new WxPayHandler(mActivityInterface.getActivity());
				wxPayHandler.pay(orderDataParams);
			}
	}
	
	
}
