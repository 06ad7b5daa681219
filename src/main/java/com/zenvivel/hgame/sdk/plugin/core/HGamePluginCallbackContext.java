/*
 * Carries the callback id and optional callback name for one plugin call, and hands each result
 * for that call to the web view.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import com.zenvivel.hgame.sdk.browser.base.HGameWebView;

public class HGamePluginCallbackContext {

	private static final String TAG = "HGamePluginCallbackContext";
	private String mCallbackId;

	private String mCallbackName;

	private HGameWebView mWebView;

	/**
	 * Once true, sendPluginResult drops every further result.
	 */
	private boolean isFinished;

	private int changeThreads;

	public HGamePluginCallbackContext(String callbackId, HGameWebView mWebView) {
		this.mCallbackId = callbackId;
		this.mWebView = mWebView;
	}

	public HGamePluginCallbackContext(String callbackId, HGameWebView mWebView,
			String callbackName) {
		this(callbackId, mWebView);
		this.mCallbackName = callbackName;
	}

	public String getCallbackName() {
		return mCallbackName;
	}

	public void setCallbackName(String callbackName) {
		this.mCallbackName = callbackName;
	}

	public boolean isFinished() {
		return this.isFinished;
	}

	public boolean isChangeingThreads() {
		return changeThreads > 0;
	}

	public String getCallbackId() {
		return this.mCallbackId;
	}

	public void sendPluginResult(HGamePluginResult pluginResult) {
		// The lock makes the finished check and the hand-off to the web view one step with respect
		// to other senders on the same context.
		synchronized (this) {
			if (this.isFinished) {
				return;
			}
			// With the two-argument constructor the name is null and is passed on as such.
			this.mWebView.sendPluginResult(pluginResult, this.mCallbackName,
					this.mCallbackId);
		}
	}
}
