/*
 * Debug logging wrapper that passes each tag and message to android.util.Log.d.
 */
package com.zenvivel.hgame.sdk.util;

import android.util.Log;

public class LOG {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
