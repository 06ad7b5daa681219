/*
 * Gives the JavaScript side its entry points into the plugin manager. Each call runs with the
 * shared NativeToJsMessageQueue paused, so results a plugin posts during the call are held and
 * then flushed together when the finally block lifts the pause.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import android.os.Looper;

import org.json.JSONException;

public class HGameBridge {

	private static final String TAG = "HGameBridge";

	private NativeToJsMessageQueue mJsMessageQueue;

	private HGamePluginManager mPluginManager;
	private String mLoadUrl;

	public HGameBridge(HGamePluginManager pluginManager,
			NativeToJsMessageQueue jsMessageQueue) {
		this.mPluginManager = pluginManager;
		this.mJsMessageQueue = jsMessageQueue;
	}

	public String jsExec(final String service, final String action,
			final String callbackId, final String arguments)
			throws JSONException {
		// Prepares a Looper on calling threads that lack one, so plugin code that creates a
		// Handler on this thread does not throw.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		mJsMessageQueue.setPaused(true);
		try {
			mPluginManager.exec(service, action, callbackId, arguments);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			mJsMessageQueue.setPaused(false);
		}
		// Returns null when exec completes and an empty string when it throws.
		return null;
	}

	public String jsExecSync(final String service, final String action,
			final String callbackId, final String arguments)
			throws JSONException {
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		mJsMessageQueue.setPaused(true);
		try {
			return mPluginManager.execSync(service, action, callbackId,
					arguments);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			mJsMessageQueue.setPaused(false);
		}
	}

	public String jsRetrieveJsMessage() {
		return mJsMessageQueue.popAndEncode();
	}

	public void reset(String loadedUrl) {
		this.mJsMessageQueue.reset();
		this.mLoadUrl = loadedUrl;
	}

	public NativeToJsMessageQueue getMessageQueue() {
		return this.mJsMessageQueue;
	}
}
