/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.api;

/** A message of one card, for Weibo apps without multi-message support. */
public class WeiboMessage {
    public WebpageObject mediaObject;
}
