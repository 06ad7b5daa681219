/*
 * Builds one game page. The content view's HGameWebView gets a message queue, a plugin manager
 * initialised with the nine plugin entries, and a bridge that is exposed to script before the URL
 * loads. Each page start resets the bridge and the plugins and clears the stored page info.
 * Lifecycle callbacks, new intents and activity results are forwarded to the plugin manager, and
 * the back key is offered to the page first. A static field publishes the live manager so that
 * callbacks outside this activity can reach it.
 */
package com.zenvivel.hgame.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;
import com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin;
import com.zenvivel.hgame.sdk.plugin.HGamePluginConfig;
import com.zenvivel.hgame.sdk.plugin.core.HGameBridge;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginEntry;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginManager;
import com.zenvivel.hgame.sdk.plugin.core.NativeToJsMessageQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin game page: the game's URL ("args_url") in an HGameWebView whose JS object "HGameJsApi" reaches the
 * nine plugins of HGamePluginConfig; their results come back into the page as hdJsConn.* calls.
 */
public class HGameActivity extends Activity implements HGameInterface {

    /**
     * The name under which the page's script finds the exposed bridge object.
     */
    public static final String JS_OBJECT_NAME = "HGameJsApi";

    /** The plugin manager of the open game page, for results that come back from third parties. */
    private static HGamePluginManager sLivePluginManager;

    private HGameWebView mWebView;
    private HGamePluginManager mPluginManager;
    private HGameBridge mBridge;

    /**
     * The web engine the game page runs on, an HGameBaseFactory.HGameCoreType ordinal.
     */
    public static int getCurrentOpenCoreType() {
        // HGameCoreType has one constant, so this is always the ordinal 0.
        return HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal();
    }

    /**
     * Null before any game page has been created and after the live one has been destroyed.
     */
    public static HGamePluginManager getLivePluginManager() {
        return sLivePluginManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        mWebView = (HGameWebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // The queue must be set on the web view before any plugin result is sent, because
        // HGameWebView.sendPluginResult uses it directly.
        NativeToJsMessageQueue messageQueue = new NativeToJsMessageQueue(this, mWebView);
        mWebView.setMessageQueue(messageQueue);
        mPluginManager = new HGamePluginManager(mWebView, this, pluginEntries());
        mPluginManager.init();
        mBridge = new HGameBridge(mPluginManager, messageQueue);
        // The interface is added before loadUrl, so the object is already there when the first
        // page's script runs.
        mWebView.addJavascriptInterface(new HGameExposedJsApi(mBridge), JS_OBJECT_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every new page start resets the bridge to that URL, resets the plugins and
                // clears the stored page info. This stops an earlier page's pageConfig, such as
                // its back-key request, from carrying over.
                mBridge.reset(url);
                mPluginManager.onReset();
                mPluginManager.postMessage(HGameInfoPlugin.ACTION_CLEAN_PAGE_INFO, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any finished load hides the loading views, later navigations and reloads
                // included.
                findViewById(R.id.load_up).setVisibility(View.GONE);
                findViewById(R.id.load_down).setVisibility(View.GONE);
            }
        });
        // Published before the load starts, so results that arrive while the page loads can find
        // this manager.
        sLivePluginManager = mPluginManager;
        mWebView.loadUrl(getIntent().getStringExtra("args_url"));
    }

    private static List<HGamePluginEntry> pluginEntries() {
        List<HGamePluginEntry> entries = new ArrayList<HGamePluginEntry>();
        String[][] plugins = {
                {HGamePluginConfig.PLUGIN_LOGIN_SERVICE_NAME, HGamePluginConfig.PLUGIN_LOGIN_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_PAY_SERVICE_NAME, HGamePluginConfig.PLUGIN_PAY_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_SHARE_SERVICE_NAME, HGamePluginConfig.PLUGIN_SHARE_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_TICKET_SERVICE_NAME, HGamePluginConfig.PLUGIN_TICKET_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_MC_SERVICE_NAME, HGamePluginConfig.PLUGIN_MC_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_INFO_SERVICE_NAME, HGamePluginConfig.PLUGIN_INFO_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_APP_SERVICE_NAME, HGamePluginConfig.PLUGIN_APP_SERVICE_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_SHORT_CUT_SERVICE_NAME, HGamePluginConfig.PLUGIN_SHORT_CUT_CLASS_NAME},
                {HGamePluginConfig.PLUGIN_SSO_LOGIN_SERVICE_NAME, HGamePluginConfig.PLUGIN_SSO_LOGIN_CLASS_NAME}};
        for (String[] plugin : plugins) {
            // Loaded at start: the plugins register their actions and bind their handlers to the UI thread.
            entries.add(new HGamePluginEntry(plugin[0], plugin[1], true));
        }
        return entries;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPluginManager.onPause(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPluginManager.onResume(false);
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this page's manager, so a newer
        // page's manager is not lost when an older page is destroyed later.
        if (sLivePluginManager == mPluginManager) {
            sLivePluginManager = null;
        }
        // The plugins are shut down before the web view they send results into is destroyed.
        mPluginManager.onDestroy();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPluginManager.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPluginManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The page takes the back key when its pageConfig asked for it (hdJsConn.backButton); otherwise the page closes.
     */
    @Override
    public void onBackPressed() {
        // The info plugin answers TRUE only when the page's config asked to take the back key; any
        // other reply closes the page.
        Object overBackButton = mPluginManager.postMessage(HGameInfoPlugin.ACTION_SHOULD_BACK_BUTTON, null);
        if (Boolean.TRUE.equals(overBackButton)) {
            // The "backButton" message goes to the plugins, which pass the key press on to the
            // page.
            mPluginManager.postMessage("backButton", null);
        } else {
            onCloseApp();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void onCloseApp() {
        finish();
    }

    @Override
    public void onReload() {
        mWebView.reload();
    }
}
