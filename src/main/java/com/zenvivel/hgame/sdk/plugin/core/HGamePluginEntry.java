/*
 * Describes one plugin service: its name, the class to create it from, whether to create it at
 * startup, and an already created instance if one exists.
 */
package com.zenvivel.hgame.sdk.plugin.core;

public class HGamePluginEntry {

	public String service;
	public String pluginClass;
	public boolean onLoad;
	public HGamePlugin plugin;

	public HGamePluginEntry(String service, HGamePlugin plugin) {
		this(service, plugin.getClass().getName(), true, plugin);
	}

	public HGamePluginEntry(String service, String pluginClass, boolean onLoad) {
		this(service, pluginClass, onLoad, null);
	}

	public HGamePluginEntry(String service, String pluginClass, boolean onLoad,
			HGamePlugin plugin) {
		this.service = service;
		this.pluginClass = pluginClass;
		this.onLoad = onLoad;
		this.plugin = plugin;
	}
}
