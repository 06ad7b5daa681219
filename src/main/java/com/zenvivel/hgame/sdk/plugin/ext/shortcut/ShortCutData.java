package com.zenvivel.hgame.sdk.plugin.ext.shortcut;

/**
 * The page's shortcut request (name, game url, icon url).
 */
public class ShortCutData {
    public String name;
    public String url;
    /**
     * Field names are the JSON keys Gson matches, so logoUrl stays camel-case.
     */
    public String logoUrl;
}
