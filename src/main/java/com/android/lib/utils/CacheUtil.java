/*
 * Lazily builds one Volley request queue and one GIF/bitmap resource decoder, keeps them in static
 * fields, and returns the same instance on every later call. The queue's disk cache directory
 * comes from getDiskCacheDir. When external storage is mounted, that method uses the root FileUtil
 * picks; otherwise it uses the app's internal cache directory.
 */
package com.android.lib.utils;

import android.content.Context;
import android.os.Environment;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.gif.gifbitmap.GifBitmapWrapper;
import com.android.volley.gif.gifbitmap.GifBitmapWrapperResourceDecoder;
import com.android.volley.gif.resource.ResourceDecoder;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class CacheUtil {
    public static final boolean DEBUG = false;
    private static final String CACHE_DIR = "diskcache";

    private static RequestQueue requestQueue;
    private static ResourceDecoder<byte[], GifBitmapWrapper> resourceDecoder;

    public static RequestQueue newRequestQueue(Context context) {
        if (null == requestQueue) {
            HttpStack stack;
            // The HTTP stack is HurlStack when CommonUtil.hasHoneycomb() is true, and otherwise an
            // HttpClientStack wrapping the client from NetworkUtil.
            if (CommonUtil.hasHoneycomb()) {
                stack = new HurlStack();
            } else {
                stack = new HttpClientStack(NetworkUtil.getCacheHttpClient());
            }

            Network network = new BasicNetwork(stack);
            // The disk cache is capped at 30 * 1024 * 1024 = 31,457,280 bytes.
            Cache cache = new DiskBasedCache(getDiskCacheDir(context, CACHE_DIR), 30 * 1024 * 1024);
            RequestQueue mResQueue = new RequestQueue(cache, network);
            // Volley's start() launches the cache and network dispatcher threads, so the queue can
            // serve requests as soon as it is returned.
            mResQueue.start();

            requestQueue = mResQueue;
        }
        return requestQueue;
    }

    public static ResourceDecoder<byte[], GifBitmapWrapper> getResourceDecoder(Context context) {
        if (null == resourceDecoder) {
            resourceDecoder = new GifBitmapWrapperResourceDecoder(context);
        }
        return resourceDecoder;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Even with storage mounted, FileUtil.getLocalPathRoot can still return the internal root
        // if the external directory is not readable and writable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cachePath = FileUtil.getLocalPathRoot(context);
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        // A separator is added only when the root lacks a trailing slash. FileUtil roots end in
        // one, so "…/cache/" joins as "…/cache/diskcache", while context.getCacheDir().getPath()
        // gets one inserted.
        return new File(cachePath + (cachePath.endsWith("/") ? "" : File.separator) + uniqueName);
    }

    public static final void logv(String tag, String msg) {
    }
}
