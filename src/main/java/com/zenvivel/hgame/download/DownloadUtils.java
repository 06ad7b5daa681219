package com.zenvivel.hgame.download;

import android.content.Context;

import com.android.lib.utils.FileUtil;

public class DownloadUtils {

    /**
     * The download directory, ending with a separator.
     */
    public static String getLocalPathRoot(Context context) {
        // The same root Global.Config builds the thumbnail directories under.
        return FileUtil.getLocalPathRoot(context);
    }
}
