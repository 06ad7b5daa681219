package com.zenvivel.hgame.sdk.plugin.ext.share;

/**
 * The page's share request: type "wx", "wxtl", "qq" or "weibo".
 */
public class ShareData {
    public String type;
    public String title;
    public String message;
    public String url;
    /**
     * img_url keeps its underscore so Gson matches the page's JSON key.
     */
    public String img_url;
}
