package com.zenvivel.hgame.sdk.plugin.core;

import android.content.Intent;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.config.HGamePreferences;

import org.json.JSONArray;
import org.json.JSONException;

public class HGamePlugin {

	public static String TAG = "HGamePlugin";

	public HGameWebView mWebView;
	public HGameInterface mActivityInterface;
	public HGamePreferences mPreferences;

	/**
	 * Stores the references only; unlike the two-argument form it does not run initialize or
	 * pluginInitialize.
	 */
	public final void privateInitialize(HGameWebView webView,
			HGameInterface hGameInterface, HGamePreferences mPreferences) {
		// Each plugin instance is meant to be initialized once; the assert only fires when
		// assertions are enabled.
		assert this.mActivityInterface == null;
		this.mWebView = webView;
		this.mActivityInterface = hGameInterface;
		this.mPreferences = mPreferences;
	}

	public final void privateInitialize(HGameWebView webView,
			HGameInterface hGameInterface) {
		assert this.mActivityInterface == null;
		this.mWebView = webView;
		this.mActivityInterface = hGameInterface;
		// Without explicit preferences the shared HGamePreferences instance is used.
		mPreferences = HGamePreferences.getInstance();
		// Subclass hooks run after the fields are set, so they may use mWebView and
		// mActivityInterface.
		initialize(webView, hGameInterface);
		pluginInitialize();
	}

	public void initialize(HGameWebView webView, HGameInterface hGameInterface) {

	}

	public void pluginInitialize() {

	}

	/**
	 * The raw string must be a JSON array, or this throws JSONException before any action runs.
	 */
	public boolean execute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		JSONArray args = new JSONArray(rawArgs);
		return execute(action, args, callbackContext);
	}

	public boolean execute(String action, JSONArray jsonArrayArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		HGamePluginArgs args = new HGamePluginArgs(jsonArrayArgs);
		return execute(action, args, callbackContext);
	}

	/**
	 * Subclasses override this form; returning false makes the manager report INVALID_ACTION to
	 * the callback.
	 */
	public boolean execute(String action, HGamePluginArgs args,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		return false;
	}

	public Object syncExecute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		JSONArray args = new JSONArray(rawArgs);
		return syncExecute(action, args, callbackContext);
	}

	public Object syncExecute(String action, JSONArray jsonArrayArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		HGamePluginArgs args = new HGamePluginArgs(jsonArrayArgs);
		return syncExecute(action, args, callbackContext);
	}

	/**
	 * The default returns Boolean false, and execSync casts the result to String, so a plugin that
	 * does not override this makes that cast throw.
	 */
	public Object syncExecute(String action, HGamePluginArgs args,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		return false;
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 *
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app
	 */
	public void onPause(boolean multitasking) {
	}

	/**
	 * Called when the activity will start interacting with the user.
	 *
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app
	 */
	public void onResume(boolean multitasking) {
	}

	/**
	 * Called when the system received an intent
	 * 
	 * @param intent
	 *            The intent
	 */
	public void onNewIntent(Intent intent) {
	}

	/**
	 * The final call you receive before your activity is destroyed.
	 */
	public void onDestroy() {
	}

	/**
	 * Called when a message is sent to plugin.
	 *
	 * @param id
	 *            The message id
	 * @param data
	 *            The message data
	 * @return Object to stop propagation or null
	 */
	public Object onMessage(String id, Object data) {
		return null;
	}

	/**
	 * Returning non-null stops the manager from offering the result to later plugins.
	 */
	public Object onPostResult(String action, HGamePluginResult pluginResult) {
		return null;
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it.
	 * 
	 * @param requestCode
	 *            The request code originally supplied to startActivityForResult
	 *            ()
	 * @param resultCode
	 *            The integer result code returned by the child activity through
	 *            its set Result().
	 * @param data
	 *            An Intent, which can return result data to the caller
	 *            (various data can be attached to Intent "extras").
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Called when the plugin state should be reset.
	 */
	public void onReset() {
	}

	/**
	 * Set the internal class reference to be used in logging.
	 * 
	 * @param tagName
	 */
	public void setTAG(String tagName) {
		// TAG is static, so this renames the tag for every plugin, not only this one.
		TAG = tagName;
	}
}
