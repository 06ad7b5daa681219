/*
 * Share outcome serialised as a flat JSON object of string values.
 */
package com.zenvivel.strong.sdk.callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享返回结果对象
 *
 */
public class ShareResult implements IEventResult {

	/**
	 * Field initialisers run before this body, so the -1 and null defaults declared below are
	 * overwritten by these arguments, not the other way round.
	 */
	public ShareResult(String data, int code, String message, String showMessage) {
		resultData = data;
		resultCode = code;
		resultMessage = message;
		resultShowMessage = showMessage;
	}
	
	//返回结果数据
	public String resultData;
	//返回结果code
	public int resultCode = -1;
	//返回结果描述
	public String resultMessage = null;
	//返回展示给游戏玩家的message
	public String resultShowMessage = null;

	@Override
	public String toJsonStr() {
		// Every value is stored as a string, and data stays a raw string. For example, code 0
		// becomes "code":"0".
		Map<String, String> shareResultMap = new HashMap<String, String>();
		shareResultMap.put("code", String.valueOf(resultCode));
		shareResultMap.put("message", resultMessage);
		shareResultMap.put("showMessage", resultShowMessage);
		shareResultMap.put("data", resultData);
		
		JSONObject jsonObject  = new JSONObject(shareResultMap);
		return jsonObject.toString();
	}
}
