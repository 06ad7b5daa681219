/*
 * Holds the outcome of a plugin call and packs it into a JSON object with a numeric code, two
 * messages and a data string. The message queue wraps that object in a JavaScript callback call.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HGamePluginResult {
	public static final int MESSAGE_TYPE_STRING = 1;
	public static final int MESSAGE_TYPE_JSON = 2;
	public static final int MESSAGE_TYPE_NULL = 3;

	public static enum Status {
		SUCCESS, CANCEL, ERROR, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION
	}

	public static int RESULT_CODE_CANCEL = -1;
	public static int RESULT_CODE_FAIL = -2;
	public static int RESULT_CODE_SUCCESS = 0;

	protected int status;
	protected int dataType;
	protected String strDataMessage;
	protected String encodeDataMessage;

	protected String message;
	protected String showMessage;

	/**
	 * Indexed by Status ordinal, so its order must match the enum; for example, JSON_EXCEPTION has
	 * ordinal 5 and gets "JSON error".
	 */
	public static String[] StatusMessages = new String[] { "Success", "Cancel",
			"Error", "Class not found", "Invalid action", "JSON error" };

	public HGamePluginResult(Status status) {
		this(status, StatusMessages[status.ordinal()]);
	}

	public HGamePluginResult(Status status, String message) {
		this(status, message, message);
	}

	public HGamePluginResult(Status status, String message, String showMessage) {
		this(status, message, showMessage, "");
	}

	public HGamePluginResult(Status status, String message,
			String showMessage, String data) {
		this.status = status.ordinal();
		this.message = message;
		this.showMessage = showMessage;
		this.strDataMessage = data;
		// Data defaults to an empty string, which counts as string data; only null data yields
		// MESSAGE_TYPE_NULL.
		dataType = this.strDataMessage == null ? MESSAGE_TYPE_NULL
				: MESSAGE_TYPE_STRING;
	}

	public HGamePluginResult(Status status, String message,
			String showMessage, JSONObject json) {
		this.status = status.ordinal();
		this.message = message;
		this.showMessage = showMessage;
		this.dataType = MESSAGE_TYPE_JSON;
		// A null json throws NullPointerException here.
		this.encodeDataMessage = json.toString();
	}

	/**
	 * Collapses the stored ordinal to three codes: SUCCESS gives 0, CANCEL gives -1, and every
	 * other status gives -2.
	 */
	public int getStatus() {
		if (this.status == Status.CANCEL.ordinal()) {
			return RESULT_CODE_CANCEL;
		}
		if (this.status == Status.SUCCESS.ordinal()) {
			return RESULT_CODE_SUCCESS;
		}

		return RESULT_CODE_FAIL;
	}

	public int getDataType() {
		return this.dataType;
	}

	public String getStrData() {
		return this.strDataMessage;
	}

	public String getShowMessage() {
		return this.showMessage;
	}

	public String getEncodeData() {
		// JSON data set by the JSONObject constructor wins; otherwise the plain string data is
		// returned.
		return this.encodeDataMessage == null ? this.strDataMessage
				: this.encodeDataMessage;
	}

	public String getMessage() {
		return this.message;
	}

	public String getPackageResultStr() {
		return getPackageResultJSON().toString();
	}

	/**
	 * Every value is a string, code included; for new HGamePluginResult(Status.ERROR) the object
	 * holds code "-2", message and showMessage "Error", and data "".
	 */
	public JSONObject getPackageResultJSON() {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("code", String.valueOf(this.getStatus()));
		resultMap.put("message", this.getMessage());
		resultMap.put("showMessage", this.getShowMessage());
		resultMap.put("data", this.getEncodeData());
		return new JSONObject(resultMap);
	}
}
