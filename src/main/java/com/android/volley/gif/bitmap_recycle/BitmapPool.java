/*
 * Contract for a size-limited pool of reusable bitmaps, looked up by width, height and config,
 * with memory trimming.
 */
package com.android.volley.gif.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {

    int getMaxSize();

    void setSizeMultiplier(float sizeMultiplier);

    boolean put(Bitmap bitmap);

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap getDirty(int width, int height, Bitmap.Config config);

    void clearMemory();

    void trimMemory(int level);
}
