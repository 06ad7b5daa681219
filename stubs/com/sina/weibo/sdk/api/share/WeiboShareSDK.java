/*
 * Stand-in for the Sina Weibo SDK (not served by any registry here): only the members the app calls, written from
 * its callers. A share is checked as Weibo checks it (a card needs id, link and a thumbnail of at most 32 KB, an
 * image at most 2 MB); Weibo's answer then comes back later on the main looper as a new intent to the calling
 * activity (handed to handleWeiboResponse), as the Weibo app or its web share page replies. With no Weibo app on
 * the device (always here) only the web share (with a token) works.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    private static boolean sUserCancelsNext;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }

    /** The user will cancel the next share in Weibo's share screen (only a test's own call sets this). */
    public static synchronized void userCancelsNextShare() {
        sUserCancelsNext = true;
    }

    static synchronized boolean takeUserCancels() {
        boolean cancels = sUserCancelsNext;
        sUserCancelsNext = false;
        return cancels;
    }
}

class WeiboShareAPIImpl implements IWeiboShareAPI {
    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_RESPONSE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    static final String EXTRA_ERRMSG = "_weibo_resp_errstr";

    private final Context mContext;
    private final String mAppKey;
    private boolean mRegistered;

    WeiboShareAPIImpl(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
    }

    @Override
    public boolean registerApp() {
        mRegistered = !TextUtils.isEmpty(mAppKey);
        return mRegistered;
    }

    private PackageInfo weiboApp() {
        try {
            return mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return weiboApp() != null;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        PackageInfo app = weiboApp();
        return app == null ? -1 : app.versionCode;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        if (!mRegistered || !isWeiboAppInstalled()) {
            return false;
        }
        reply(activity, request, check(request));
        return true;
    }

    @Override
    public boolean sendRequest(final Activity activity, final BaseRequest request, final AuthInfo authInfo, String token,
            final WeiboAuthListener listener) {
        if (!mRegistered) {
            return false;
        }
        if (isWeiboAppInstalled()) {
            return sendRequest(activity, request);
        }
        if (TextUtils.isEmpty(token)) {
            // the web share page signs the user in first
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Bundle values;
                    try {
                        values = authInfo.authorize();
                    } catch (WeiboException e) {
                        listener.onWeiboException(e);
                        return;
                    }
                    listener.onComplete(values);
                    reply(activity, request, check(request));
                }
            });
        } else {
            reply(activity, request, check(request));
        }
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (!intent.hasExtra(EXTRA_ERRCODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
        response.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
        handler.onResponse(response);
        return true;
    }

    /** Weibo's answer, sent later to the calling activity as a new intent. */
    private void reply(final Activity activity, BaseRequest request, String error) {
        // Here the stub itself starts the calling activity with the answer; with the real SDK the
        // Weibo app or its share page sends it.
        final Intent intent = new Intent(activity, activity.getClass());
        intent.setAction(ACTION_RESPONSE);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (error != null) {
            intent.putExtra(EXTRA_ERRCODE, 2);
            intent.putExtra(EXTRA_ERRMSG, error);
        } else {
            intent.putExtra(EXTRA_ERRCODE, WeiboShareSDK.takeUserCancels() ? 1 : 0);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    /** Null when Weibo takes the message, else why not. */
    static String check(BaseRequest request) {
        WebpageObject page = null;
        ImageObject image = null;
        if (request instanceof SendMultiMessageToWeiboRequest && ((SendMultiMessageToWeiboRequest) request).multiMessage != null) {
            page = ((SendMultiMessageToWeiboRequest) request).multiMessage.mediaObject;
            image = ((SendMultiMessageToWeiboRequest) request).multiMessage.imageObject;
        } else if (request instanceof SendMessageToWeiboRequest && ((SendMessageToWeiboRequest) request).message != null) {
            page = ((SendMessageToWeiboRequest) request).message.mediaObject;
        }
        if (page == null && image == null) {
            return "empty message";
        }
        if (page != null) {
            if (TextUtils.isEmpty(page.identify) || TextUtils.isEmpty(page.actionUrl) || page.actionUrl.length() > 512) {
                return "webpage needs an identify and an actionUrl of at most 512 characters";
            }
            if (page.thumbData == null || page.thumbData.length > 32 * 1024) {
                return "webpage thumbnail missing or over 32 KB";
            }
        }
        if (image != null && (image.imageData == null || image.imageData.length > 2 * 1024 * 1024)) {
            return "image missing or over 2 MB";
        }
        return null;
    }
}
