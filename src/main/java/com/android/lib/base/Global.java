package com.android.lib.base;

import android.content.Context;

import com.android.lib.photo.IPhotoModule;
import com.android.lib.utils.FileUtil;

/**
 * Process-wide settings of the library, handed in by the application: its context, its config and the photo
 * picker's UI module.
 */
public class Global {
    private static final Global INSTANCE = new Global();

    private Context mContext;
    private Config mConfig = new Config();
    private IPhotoModule mPhotoModule;

    public static Global getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public Config getConfig() {
        return mConfig;
    }

    public void setConfig(Config config) {
        mConfig = config;
    }

    public IPhotoModule getPhotoModule() {
        return mPhotoModule;
    }

    public void setPhotoModule(IPhotoModule photoModule) {
        mPhotoModule = photoModule;
    }

    /**
     * The application's values; subclass it to change them.
     */
    public static class Config {
        /**
         * Directory (no trailing separator) of the resized copies of picked photos, e.g. "thumb1".
         */
        public String getThumbDir(Context context, String thumb) {
            return FileUtil.getLocalPathRoot(context) + thumb;
        }
    }
}
