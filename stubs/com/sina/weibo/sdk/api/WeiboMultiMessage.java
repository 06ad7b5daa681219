/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.api;

/** A message of a card and an image. */
public class WeiboMultiMessage {
    public WebpageObject mediaObject;
    public ImageObject imageObject;
}
