/*
 * Stand-in for Umeng's analytics SDK (not served by any registry here): only the members the app calls.
 * It keeps the count of pages in the foreground instead of reporting them to Umeng.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static int resumed;

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        resumed--;
    }
}
