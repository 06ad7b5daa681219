package com.zenvivel.hgame.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zenvivel.hgame.utils.SharedPreferencesHelper;

public class CommonUtils {

    /** Keys of the last micro client download, written by com.zenvivel.hgame.download.DownloadService. */
    public static final String SP_LAST_UPDATE_STATUS = "last_update_status";
    public static final String SP_LAST_UPDATE_LOCAL_FILE = "last_update_local_file";

    /**
     * The new-game keys live in their own private file, apart from the download keys in the
     * user-info preferences.
     */
    private static final String SP_SDK = "hgame_sdk";
    private static final String SP_LAST_NEW_GAME_ID = "last_new_game_id";
    private static final String SP_LAST_NEW_GAME_URL = "last_new_game_url";

    /**
     * The type of a connected network: "wifi", or "wwan" for any other.
     */
    public static String getType(NetworkInfo info) {
        // info must be non-null. Any type other than Wi-Fi, such as mobile or ethernet, reads as
        // "wwan".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "wwan";
    }

    /**
     * The device's CPU family: "x86" or "arm".
     */
    public static String getArchTypeOfPhone(Context context) {
        // The first ABI is the preferred one. "x86_64" also gives "x86", and an empty list gives
        // "arm".
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("x86") ? "x86" : "arm";
    }

    /**
     * "success", "fail" or "cancel" for the last micro client download; "" before the first.
     */
    public static String getLastUpdateStatus(Context context) {
        return lastUpdate(context).getString(SP_LAST_UPDATE_STATUS, "");
    }

    public static String getLastUpdateLocalFilePath(Context context) {
        return lastUpdate(context).getString(SP_LAST_UPDATE_LOCAL_FILE, "");
    }

    /**
     * Both download keys are read from the user-info preferences, not from SP_SDK.
     */
    private static SharedPreferences lastUpdate(Context context) {
        return SharedPreferencesHelper.getSharedPreferences(context, SharedPreferencesHelper.getUserInfoPreName());
    }

    /**
     * The source scaled to width x height; null when there is no source.
     */
    public static Bitmap createScaleIconBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        // true filters while scaling, for a smoother icon.
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * The URL the web view loads: the given one, with "http://" put in front when it names no scheme.
     */
    public static String getRealUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || Uri.parse(url).getScheme() != null) {
            return url;
        }
        return "http://" + url;
    }

    /**
     * True when the game differs from the last one saved.
     */
    public static boolean checkShouldShowNewGame(Context context, int id) {
        // With nothing saved the id reads as 0, so any other id shows the first time.
        return context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE).getInt(SP_LAST_NEW_GAME_ID, 0) != id;
    }

    public static void saveLastNewGame(Context context, int id, String url) {
        // commit writes synchronously, so the next check already sees this id.
        context.getSharedPreferences(SP_SDK, Context.MODE_PRIVATE).edit().putInt(SP_LAST_NEW_GAME_ID, id)
                .putString(SP_LAST_NEW_GAME_URL, url).commit();
    }
}
