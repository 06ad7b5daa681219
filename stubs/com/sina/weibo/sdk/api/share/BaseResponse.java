/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.api.share;

/** Weibo's answer to a share: errCode 0 ok, 1 cancelled, 2 failed (errMsg says why). */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
