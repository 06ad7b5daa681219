package com.zenvivel.hgame.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.lib.utils.FileUtil;
import com.zenvivel.hgame.sdk.util.ImageUtils;

/**
 * The app's small helpers: file root, package version, network state, toasts and bitmap bytes.
 */
public class Helper {

    /** The app's file root; it ends with a separator. */
    public static String getLocalPathRoot(Context context) {
        return FileUtil.getLocalPathRoot(context);
    }

    /** The file the last downloaded splash image is saved to (BaseLoginActivity.saveLoadingScreenInfo). */
    public static String getScreenImagePath(Context context) {
        // No separator is added, since the root already ends with one.
        return getLocalPathRoot(context) + "screenimg";
    }

    public static String getApplicationVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getApplicationVersionCode(Context context) {
        // This is the value UpdateService saves for AutoUpdate.
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the running app's own package, and a failure is rethrown
            // unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false; a connected network of any type gives true.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        // Must be called on a thread with a looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The bitmap's bytes (the SDK's ImageUtils does it); recycled afterwards when needRecycle is true. */
    public static byte[] bitmapToByteArray(Bitmap bmp, boolean needRecycle) {
        return ImageUtils.bitmapToByteArray(bmp, needRecycle);
    }
}
