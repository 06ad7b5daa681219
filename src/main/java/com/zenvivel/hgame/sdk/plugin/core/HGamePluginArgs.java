package com.zenvivel.hgame.sdk.plugin.core;

import org.json.JSONArray;

/**
 * The arguments of a plugin action as the JS side sent them.
 */
public class HGamePluginArgs {

    private final JSONArray baseArgs;

    public HGamePluginArgs(JSONArray args) {
        this.baseArgs = args;
    }
}
