/*
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent). It plays the QQ app: login, shareToQQ and shareToQzone answer
 * asynchronously on the main looper, calling the listener itself (so onActivityResultData has nothing left to do).
 * Sign-in succeeds with a generated JSONObject {openid, access_token, expires_in}; a share succeeds
 * with {ret: 0}. Only a test's own call to setNextResult makes the next answer a cancel or an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class Tencent {

    /** Values for setNextResult. */
    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_CANCEL = -1;
    public static final int RESULT_ERROR = -2;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static int sNextResult = RESULT_COMPLETE;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** For tests: the next answer (sign-in or share) is RESULT_COMPLETE, RESULT_CANCEL or RESULT_ERROR. Used once. */
    public static synchronized void setNextResult(int result) {
        sNextResult = result;
    }

    private static synchronized int takeResult() {
        int result = sNextResult;
        sNextResult = RESULT_COMPLETE;
        return result;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject token = new JSONObject();
        try {
            token.put("openid", hex(appId + scope));
            token.put("access_token", hex(appId + System.nanoTime()));
            token.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, token);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * This always answers false and ignores its arguments. In the real SDK this call, made from
     * onActivityResult, delivers sign-in and share results to the listener. Here they were already
     * posted.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(Bundle params, IUiListener listener) {
        if (params.getString("targetUrl") == null) {
            final IUiListener l = listener;
            post(new Runnable() {
                @Override
                public void run() {
                    l.onError(new UiError("targetUrl is missing"));
                }
            });
            return;
        }
        JSONObject ok = new JSONObject();
        try {
            ok.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, ok);
    }

    private void answer(final IUiListener listener, final JSONObject success) {
        final int result = takeResult();
        post(new Runnable() {
            @Override
            public void run() {
                if (result == RESULT_CANCEL) {
                    listener.onCancel();
                } else if (result == RESULT_ERROR) {
                    listener.onError(new UiError("qq error"));
                } else {
                    listener.onComplete(success);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String hex(String seed) {
        long value = seed.hashCode() * 0x9E3779B97F4A7C15L ^ RANDOM.nextLong();
        return String.format("%016X", value);
    }
}
