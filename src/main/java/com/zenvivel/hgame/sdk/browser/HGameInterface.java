package com.zenvivel.hgame.sdk.browser;

import android.app.Activity;

/**
 * What the plugins ask of the page that hosts them.
 */
public interface HGameInterface {

    public Activity getActivity();

    /**
     * Offered each plugin message first; null lets the plugins handle it.
     */
    public Object onMessage(String id, Object data);

    /**
     * HGameActivity finishes here, e.g. when the page doesn't take the back key.
     */
    public void onCloseApp();

    public void onReload();
}
