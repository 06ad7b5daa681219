package com.zenvivel.hgame.sdk.plugin.ext.shortcut;

import com.google.gson.annotations.SerializedName;

/**
 * The page's shortcut request (name, game url, icon url).
 */
public class ShortCutData {
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("logoUrl")
    public String logoUrl;
}
