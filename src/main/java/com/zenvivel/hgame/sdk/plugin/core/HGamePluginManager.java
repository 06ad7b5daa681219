package com.zenvivel.hgame.sdk.plugin.core;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.util.LOG;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class HGamePluginManager {

	private static String TAG = "HGamePluginManager";

	private final HashMap<String, HGamePluginEntry> entryMap = new HashMap<String, HGamePluginEntry>();

	private final HashMap<String, HGamePlugin> pluginMap = new HashMap<String, HGamePlugin>();

	private HGameWebView mWebView;

	private HGameInterface mActivityInterface;

	public HGamePluginManager(HGameWebView webView,
			HGameInterface hGameInterface, List<HGamePluginEntry> pluginEntries) {
		this.mWebView = webView;
		this.mActivityInterface = hGameInterface;
		// This clears pluginMap before entries are added; entries are merged into entryMap, so a
		// repeated service name replaces the earlier one.
		setPluginEntries(pluginEntries);
	}

	public void init() {
		// Live plugins are paused and destroyed before the map is dropped, so each gets its
		// lifecycle end calls.
		this.onPause(false);
		this.onDestroy();
		pluginMap.clear();
		this.startupPlugins();
	}

	public void setPluginEntries(List<HGamePluginEntry> pluginEntries) {
		this.onPause(false);
		this.onDestroy();
		pluginMap.clear();
		for (HGamePluginEntry hGamePluginEntry : pluginEntries) {
			this.addService(hGamePluginEntry);
		}
	}

	public void addService(String service, String className) {
		HGamePluginEntry entry = new HGamePluginEntry(service, className, true);
		this.addService(entry);
	}

	public void addService(HGamePluginEntry entry) {
		// Entries carrying an instance are initialized right away; the rest are created on first
		// getPlugin.
		this.entryMap.put(entry.service, entry);
		if (entry.plugin != null) {
			entry.plugin
					.privateInitialize(this.mWebView, this.mActivityInterface);
			pluginMap.put(entry.service, entry.plugin);
		}
	}

	public HGamePlugin getPlugin(String service) {
		HGamePlugin plugin = this.pluginMap.get(service);
		// Plugins are created lazily and cached, so each service gets one instance until the map
		// is cleared.
		if (plugin == null) {
			HGamePluginEntry entry = entryMap.get(service);
			if (entry == null) {
				return null;
			}
			if (entry.plugin != null) {
				plugin = entry.plugin;
			} else {
				plugin = instantiatePlugin(entry.pluginClass);
				if (plugin == null) {
					return null;
				}
			}
			plugin.privateInitialize(this.mWebView, this.mActivityInterface);
			pluginMap.put(service, plugin);
		}
		return plugin;
	}

	/**
	 * Creates every plugin whose entry is marked to be loaded on startup.
	 */
	public void startupPlugins() {
		for (HGamePluginEntry entry : entryMap.values()) {
			if (entry.onLoad) {
				this.getPlugin(entry.service);
			}

		}
	}

	public void exec(final String service, final String action,
			final String callbackId, final String rawArgs) {

		HGamePlugin plugin = getPlugin(service);
		if (plugin == null) {
			LOG.d(TAG, "exec() call to unknown plugin:" + service);
			new HGamePluginCallbackContext(callbackId, this.mWebView).sendPluginResult(new HGamePluginResult(
					HGamePluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			return;
		}
		HGamePluginCallbackContext callbackContext = new HGamePluginCallbackContext(
				callbackId, this.mWebView);
		try {
			// The raw argument string is parsed as a JSON array by the plugin; bad JSON ends in a
			// JSON_EXCEPTION result.
			boolean ret = plugin.execute(action, rawArgs, callbackContext);

			if (!ret) {
				HGamePluginResult errorResult = new HGamePluginResult(
						HGamePluginResult.Status.INVALID_ACTION);
				callbackContext.sendPluginResult(errorResult);
			}
		} catch (JSONException e) {
			HGamePluginResult errorResult = new HGamePluginResult(
					HGamePluginResult.Status.JSON_EXCEPTION);
			callbackContext.sendPluginResult(errorResult);
		} catch (Exception e) {
			callbackContext.sendPluginResult(new HGamePluginResult(
					HGamePluginResult.Status.ERROR));
		}
	}

	public String execSync(final String service, final String action,
			final String callbackId, final String rawArgs) {

		HGamePlugin plugin = getPlugin(service);
		// Returns an empty string for an unknown service and null when argument parsing fails.
		String retValue = "";
		if (plugin == null) {
			LOG.d(TAG, "exec() call to unknown plugin:" + service);
			new HGamePluginResult(
					HGamePluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
		} else {
			try {
				long pluginStartTime = System.currentTimeMillis();
				// No callback context is passed, so a synchronous action cannot post async results
				// through one.
				retValue = (String) plugin.syncExecute(action, rawArgs, null);
				long duration = System.currentTimeMillis() - pluginStartTime;
				LOG.d(TAG, "exec sync duration:" + duration);
			} catch (JSONException e) {
				e.printStackTrace();
				retValue = null;
			}
		}

		return retValue;

	}

	/**
	 * Called when the activity will start interacting with the user.
	 *
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app
	 */
	public void onResume(boolean multitasking) {
		for (HGamePlugin plugin : this.pluginMap.values()) {
			plugin.onResume(multitasking);
		}
	}

	/**
	 * Called when the system is about to start resuming a previous activity.
	 *
	 * @param multitasking
	 *            Flag indicating if multitasking is turned on for app
	 */
	public void onPause(boolean multitasking) {
		for (HGamePlugin plugin : this.pluginMap.values()) {
			plugin.onPause(multitasking);
		}
	}

	/**
	 * Called when the activity will be destroyed.
	 */
	public void onDestroy() {
		for (HGamePlugin plugin : this.pluginMap.values()) {
			plugin.onDestroy();
		}
	}

	public Object postMessage(String id, Object object) {
		Object ret = null;
		// The activity interface sees each message first; plugins follow in HashMap order, which
		// is not fixed.
		ret = this.mActivityInterface.onMessage(id, object);
		if (ret != null) {
			return ret;
		}
		for (HGamePlugin plugin : pluginMap.values()) {
			ret = plugin.onMessage(id, object);
			if (ret != null) {
				return ret;
			}
		}
		return ret;
	}

	public Object onPostResult(String action, HGamePluginResult result) {
		for (HGamePlugin plugin : pluginMap.values()) {
			final Object ret = plugin.onPostResult(action, result);
			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

	/**
	 * Called when the system received an intent.
	 * 
	 * @param intent
	 *            The intent
	 */
	public void onNewIntent(Intent intent) {
		for (HGamePlugin plugin : pluginMap.values()) {
			plugin.onNewIntent(intent);
		}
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
	 * @param intent
	 *            An Intent, which can return result data to the caller
	 *            (various data can be attached to Intent "extras").
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		for (HGamePlugin plugin : pluginMap.values()) {
			plugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Forwards a reset to every loaded plugin.
	 */
	public void onReset() {
		for (HGamePlugin plugin : pluginMap.values()) {
			plugin.onReset();
		}
	}

	private HGamePlugin instantiatePlugin(String className) {
		HGamePlugin ret = null;
		try {
			Class<?> c = null;
			// An empty or null class name, or a class that is not an HGamePlugin, yields null
			// rather than an exception.
			if (!TextUtils.isEmpty(className)) {
				c = Class.forName(className);
			}
			if (c != null && HGamePlugin.class.isAssignableFrom(c)) {
				ret = (HGamePlugin) c.newInstance();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return ret;
	}
}
