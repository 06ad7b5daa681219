package com.zenvivel.strong.sdk.model;

/**
 * The page's configuration (JS pageConfig): display "0" portrait, "1" landscape, "2" both.
 */
public class PageConfig {
    /**
     * Kept as text; a value other than "0", "1" or "2" leaves the orientation as it is.
     */
    public String display;
}
