/* Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from its callers. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in. With no Weibo app on the device (always here) it authorizes as Weibo's web page does and answers
 * the listener later on the main looper, never inside authorize().
 */
public class SsoHandler {
    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;
    private WeiboAuthListener mListener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        mListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) {
                    listener.onCancel();
                    return;
                }
                Bundle values;
                try {
                    // No authorization page is shown. The real SDK opens Weibo's page for the
                    // user, while here the token comes straight from AuthInfo.
                    values = mAuthInfo.authorize();
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                    return;
                }
                listener.onComplete(values);
            }
        });
    }

    /** The Weibo app's answer to an SSO request, handed on by the activity's onActivityResult. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            mListener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            mListener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            mListener.onComplete(data.getExtras());
        }
    }
}
