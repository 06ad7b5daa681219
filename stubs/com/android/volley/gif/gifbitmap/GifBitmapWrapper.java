/*
 * Stand-in for the GIF library's GifBitmapWrapper (a decoded picture: a bitmap or a GIF). CacheUtil only names
 * the type; no member of it is called in the build.
 */
package com.android.volley.gif.gifbitmap;

public class GifBitmapWrapper {
}
