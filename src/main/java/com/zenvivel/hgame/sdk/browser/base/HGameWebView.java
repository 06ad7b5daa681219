package com.zenvivel.hgame.sdk.browser.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.core.NativeToJsMessageQueue;

/**
 * The game page's web view on the system WebView; plugin results go through its message queue into the page.
 */
public class HGameWebView extends WebView {

    private NativeToJsMessageQueue mMessageQueue;

    /**
     * The (Context, AttributeSet) constructor lets the layout inflate this view.
     */
    public HGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMessageQueue(NativeToJsMessageQueue messageQueue) {
        this.mMessageQueue = messageQueue;
    }

    public void sendPluginResult(HGamePluginResult result, String callbackName, String callbackId) {
        // setMessageQueue must come first; before that this throws NullPointerException.
        mMessageQueue.addPluginResult(result, callbackName, callbackId);
    }
}
