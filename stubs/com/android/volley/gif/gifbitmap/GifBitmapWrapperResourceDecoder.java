/*
 * Stand-in for the GIF library's decoder of downloaded bytes into a GifBitmapWrapper. CacheUtil only builds it
 * (getResourceDecoder, whose one caller is out of the build); no member of it is called.
 */
package com.android.volley.gif.gifbitmap;

import android.content.Context;

import com.android.volley.gif.resource.ResourceDecoder;

public class GifBitmapWrapperResourceDecoder implements ResourceDecoder<byte[], GifBitmapWrapper> {
    public GifBitmapWrapperResourceDecoder(Context context) {
    }
}
