/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.api;

/** An image to share, as encoded bytes (Weibo takes at most 2 MB). */
public class ImageObject {
    public byte[] imageData;
}
