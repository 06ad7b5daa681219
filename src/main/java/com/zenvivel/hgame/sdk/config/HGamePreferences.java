package com.zenvivel.hgame.sdk.config;

/**
 * The plugins' shared preferences object; the plugins read no preference from it.
 */
public class HGamePreferences {

    private static HGamePreferences sInstance;

    /**
     * Built lazily; synchronized so every thread gets the same single instance.
     */
    public static synchronized HGamePreferences getInstance() {
        if (sInstance == null) {
            sInstance = new HGamePreferences();
        }
        return sInstance;
    }
}
