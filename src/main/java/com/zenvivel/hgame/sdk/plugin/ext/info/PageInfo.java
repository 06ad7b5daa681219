package com.zenvivel.hgame.sdk.plugin.ext.info;

/**
 * The page's configuration (JS pageConfig): display "0" portrait, "1" landscape, "2" both; overBackButton hands the
 * back key to the page.
 */
public class PageInfo {
    /**
     * A string, not a number: compare with "0", "1" or "2".
     */
    public String display;
    public boolean overBackButton;
}
