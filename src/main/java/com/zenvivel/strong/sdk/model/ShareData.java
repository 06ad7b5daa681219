package com.zenvivel.strong.sdk.model;

/**
 * The page's share request (JS showShareView).
 */
public class ShareData {
    public String title;
    public String message;
    public String url;
    public String img_url;
    /**
     * media_url has no counterpart in the plugin's ShareData.
     */
    public String media_url;
}
