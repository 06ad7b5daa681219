/*
 * Static helpers: an API-level check for Honeycomb or later, and a short toast shown with the
 * given context.
 */
package com.android.lib.utils;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class CommonUtil {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
