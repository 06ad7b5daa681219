/*
 * Shortcut-creation outcome serialised as a flat JSON object of string values, the same shape as
 * the pay and share results.
 */
package com.zenvivel.strong.sdk.callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 加入书签返回结果对象
 *
 */
public class ShortCutResult implements IEventResult {

	//返回结果数据
	public String resultData;
	//返回结果code
	public int resultCode = -1;
	//返回结果描述
	public String resultMessage = null;
	//返回展示给游戏玩家的message
	public String resultShowMessage = null;
	
	public ShortCutResult(String data, int code, String message, String showMessage) {
		resultCode = code;
		resultMessage = message;
		resultData = data;
		resultShowMessage = showMessage;
	}

	@Override
	public String toJsonStr() {
		// The numeric code is converted with String.valueOf, so code -1 becomes "-1", and data is
		// kept as a raw string.
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("code", String.valueOf(resultCode));
		resultMap.put("message", resultMessage);
		resultMap.put("showMessage", resultShowMessage);
		resultMap.put("data", resultData);
		
		JSONObject jsonObject  = new JSONObject(resultMap);
		return jsonObject.toString();
	}

}
