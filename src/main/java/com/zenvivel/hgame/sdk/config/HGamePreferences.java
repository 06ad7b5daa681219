package com.zenvivel.hgame.sdk.config;

/**
 * The plugins' shared preferences object; no preference is read yet.
 */
public class HGamePreferences {

    private static HGamePreferences sInstance;

    public static synchronized HGamePreferences getInstance() {
        if (sInstance == null) {
            sInstance = new HGamePreferences();
        }
        return sInstance;
    }
}
