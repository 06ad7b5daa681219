package com.zenvivel.hgame.sdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The page's shortcut request, read back as plugin.ext.shortcut.ShortCutData.
 */
public class ShortCutData {
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
    @SerializedName("logoUrl")
    public String logoUrl;
}
