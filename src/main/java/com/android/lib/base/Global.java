package com.android.lib.base;

import android.content.Context;

import com.android.lib.photo.IPhotoModule;
import com.android.lib.utils.FileUtil;

/**
 * Process-wide settings of the library: the photo picker's UI module, handed in by its caller, and the config.
 */
public class Global {
    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final Global INSTANCE = new Global();

    private final Config mConfig = new Config();
    private IPhotoModule mPhotoModule;

    public static Global getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return mConfig;
    }

    public IPhotoModule getPhotoModule() {
        // Null until the caller has called setPhotoModule.
        return mPhotoModule;
    }

    public void setPhotoModule(IPhotoModule photoModule) {
        mPhotoModule = photoModule;
    }

    /**
     * The values the library reads.
     */
    public static class Config {
        /**
         * Directory (no trailing separator) of the resized copies of picked photos, e.g. "thumb1".
         */
        public String getThumbDir(Context context, String thumb) {
            // Plain concatenation: no separator is added between the root and thumb.
            return FileUtil.getLocalPathRoot(context) + thumb;
        }
    }
}
