/*
 * Resolves app-specific storage roots and reads whole files into memory. External storage state is
 * sampled once, when the class loads. getLocalPathRoot returns the external cache root only when
 * that storage was mounted writable then and the directory is readable and writable now; otherwise
 * it returns the internal cache directory. Every root these methods return ends with a path
 * separator.
 */
package com.android.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {
    private static boolean hasExternalStorage;
    private static boolean isReadOnlyStorage;

    static {
        // These flags are set once at class load, so later mount or unmount changes are not
        // reflected.
        hasExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        isReadOnlyStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    /**
     * 获取文件存储根目录
     */
    public static String getLocalPathRoot(Context context) {
        String mRootPath;

        // The do/while(false) runs once, letting break jump straight to the internal fallback.
        do {
            if (!hasExternalStorage || isReadOnlyStorage) {
                break;
            }

            mRootPath = getExternalLocalPathRoot(context);
            File mRootFile = new File(mRootPath);

            // canRead and canWrite are also false when the directory does not exist yet, which
            // falls through to internal storage.
            if (mRootFile.canRead() && mRootFile.canWrite()) {
                return mRootPath;
            }
        } while (false);

        return getInternalLocalPathRoot(context);
    }

    /**
     * 获取外部存储根目录
     */
    public static String getExternalLocalPathRoot(Context context) {
        File external = context.getExternalCacheDir();

        // getExternalCacheDir returns null when external storage is unavailable, so the
        // conventional Android/data/<package>/cache/ path is assembled by hand instead.
        return external == null
                ? Environment.getExternalStorageDirectory() + "/Android/data/"
                + context.getPackageName() + "/cache/"
                : (external.getPath() + File.separator);
    }

    /**
     * 获取内部存储根目录
     */
    public static String getInternalLocalPathRoot(Context context) {
        return context.getCacheDir().getPath() + File.separator;
    }

    /**
     * 文件转byte[]
     */
    public static byte[] fileToByteArray(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // Initial capacity is the file length cast to int; the stream still grows if the file is
        // longer.
        ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            // Up to 1024 bytes are copied per pass until read returns -1 at end of file.
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so the caller still sees the failure.
            throw e;
        } finally {
            try {
                // If in.close() throws, bos.close() is skipped; closing a ByteArrayOutputStream
                // has no effect, so nothing is lost.
                in.close();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
