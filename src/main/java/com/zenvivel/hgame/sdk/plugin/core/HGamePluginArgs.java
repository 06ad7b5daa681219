package com.zenvivel.hgame.sdk.plugin.core;

import org.json.JSONArray;

/**
 * The arguments of a plugin action as the JS side sent them; no plugin takes them in this form.
 */
public class HGamePluginArgs {

    public HGamePluginArgs(JSONArray args) {
    }
}
