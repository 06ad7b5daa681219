/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** The app's Weibo key, redirect URL and scope, as an authorization asks for them. */
public class AuthInfo {
    final String appKey;
    final String redirectUrl;
    final String scope;
    final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context.getPackageName();
    }

    /**
     * Authorizes this app as Weibo's web authorization would: a fresh access token, a five-year lifetime and the
     * user's id, in the keys Weibo redirects with. An app without key or redirect URL gets an error instead.
     */
    public Bundle authorize() {
        if (appKey == null || appKey.isEmpty() || redirectUrl == null || redirectUrl.isEmpty()) {
            throw new WeiboException("invalid_client: appKey and redirect URL are needed");
        }
        Bundle values = new Bundle();
        values.putString("access_token", "2.00" + com.sina.weibo.sdk.utils.Utility.generateGUID());
        values.putString("expires_in", String.valueOf(5L * 365 * 24 * 3600));
        values.putString("uid", String.valueOf((appKey + packageName).hashCode() & 0x7fffffff));
        return values;
    }
}
