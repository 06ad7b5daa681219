package com.android.lib.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtil {

    public static class BitmapSize {
        public int width;
        public int height;

        public BitmapSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A new empty picture file in the public pictures directory (where the media scanner finds it), for the camera
     * to write into.
     */
    public static File createImageFile(Context context) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // When the public directory can't be made, the app's own external pictures directory is
        // used; if that is null, createTempFile uses the default temporary directory.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        // Locale.US keeps the digits ASCII whatever the device locale; createTempFile adds a
        // random part, so two calls in one second still get distinct names.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + stamp + "_", ".jpg", dir);
    }

    /**
     * Width and height of the picture in the file, read from its header only.
     */
    public static BitmapSize getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Both are -1 when the file can't be decoded.
        return new BitmapSize(options.outWidth, options.outHeight);
    }
}
