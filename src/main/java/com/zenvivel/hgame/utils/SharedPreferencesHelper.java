/*
 * Wraps Android SharedPreferences: a caller opens a named preferences file through
 * getSharedPreferences, which defaults to private mode, and then writes one value at a time with a
 * put overload. The string constants are key and file names for callers to pass in; no method here
 * reads them. Each put opens a new editor and commits it synchronously, so the value is stored
 * before the call returns, but the calling thread blocks while it is written.
 */
package com.zenvivel.hgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	public static final String SP_NET_MODE = "net_mode";
	public static final String SP_NET_MODE_IS_INTERNAL = "IS_INTERNAL";

	public static final String SP_ACCOUNT_INFO = "account_info";
	public static final String SP_UPDATE_VERSION = "update_version";
	public static final String SP_UPDATE_URL = "update_url";
	public static final String SP_UPDATE_DESC = "update_desc";
	public static final String SP_UPDATE_NEED_UPDATE = "update_need_update";

	public static final String SP_SCREEN_URL = "screen_url";
	public static final String SP_SCREEN_IMAGE_URL = "screen_image_url";
	public static final String SP_SCREEN_IS_WEB = "screen_is_web";
	
	public static final String SP_LAST_MESSAGE_ONE_ID = "last_message_one_id";
	
	public static final String SP_FIRST_SHOW_SHAKE_TOAST = "shake_toast";

	/**
	 * The preferences file of the micro client's own records (requests, downloads).
	 */
	public static String getUserInfoPreName() {
		return "user_info";
	}
	
	public static SharedPreferences getSharedPreferences(Context context,
			String spName) {
		// MODE_PRIVATE keeps the file readable only by this app, or by apps that share its user
		// id.
		return getSharedPreferences(context, spName, Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getSharedPreferences(Context context,
			String spName, int mode) {
		return context.getSharedPreferences(spName, mode);
	}
	
	public static void put(SharedPreferences prefs, String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static void put(SharedPreferences prefs, String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
	
	public static void put(SharedPreferences prefs, String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

}
