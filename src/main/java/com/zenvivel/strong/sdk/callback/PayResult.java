/*
 * Payment outcome serialised as a flat JSON object of string values for the page.
 */
package com.zenvivel.strong.sdk.callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayResult implements IEventResult {

	public String resultData;
	public int resultCode = -1;
	public String resultMessage = null;
	public String resultShowMessage = null;

	public PayResult(String data, int code, String message, String showMessage) {
		resultCode = code;
		resultMessage = message;
		resultData = data;
		resultShowMessage = showMessage;
	}

	@Override
	public String toJsonStr() {
		// Every value, including the numeric code, is stored as a string. For example, code -2
		// becomes "-2".
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("code", String.valueOf(resultCode));
		resultMap.put("message", resultMessage);
		resultMap.put("showMessage", resultShowMessage);
		// data is passed through as the raw string, not as nested JSON.
		resultMap.put("data", resultData);
		
		JSONObject jsonObject  = new JSONObject(resultMap);
		return jsonObject.toString();
	}

}
