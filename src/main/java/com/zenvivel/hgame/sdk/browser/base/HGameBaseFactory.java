package com.zenvivel.hgame.sdk.browser.base;

/**
 * The web engines a game page may run on. Only the system WebView exists in this build.
 */
public class HGameBaseFactory {

    public static enum HGameCoreType {
        /**
         * Its ordinal, 0, is what getCurrentOpenCoreType returns; a constant added before it
         * changes that.
         */
        SYSTEM_WEB_VIEW
    }
}
