/*
 * Requests flow from the page into JsApi, whose methods run on the WebView's JavaScript bridge
 * thread, and on to AppCallback or SDKCallback. The activity registers itself as SDKCallback's
 * listener, and its listener methods handle pay, back, shortcut, link, orientation and switch
 * requests. Before the app is asked for a login, share, ticket or pay, the matching event object
 * is registered with EventDispatcher, so its result returns to the on* methods here. Those methods
 * pass the result's JSON to the page through sendToPage. The listener is set in onCreate and
 * cleared in onDestroy.
 */
package com.zenvivel.strong.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.HGamePluginConfig;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.strong.sdk.HGameConst;
import com.zenvivel.strong.sdk.callback.AppCallback;
import com.zenvivel.strong.sdk.callback.EventDispatcher;
import com.zenvivel.strong.sdk.callback.IEvent;
import com.zenvivel.strong.sdk.callback.LoginEvent;
import com.zenvivel.strong.sdk.callback.LoginResult;
import com.zenvivel.strong.sdk.callback.OnLoginListener;
import com.zenvivel.strong.sdk.callback.OnPayListener;
import com.zenvivel.strong.sdk.callback.OnSSOLoginCallback;
import com.zenvivel.strong.sdk.callback.OnShareListener;
import com.zenvivel.strong.sdk.callback.PayEvent;
import com.zenvivel.strong.sdk.callback.PayResult;
import com.zenvivel.strong.sdk.callback.SDKCallback;
import com.zenvivel.strong.sdk.callback.SDKCallbackListener;
import com.zenvivel.strong.sdk.callback.SSOLoginEvent;
import com.zenvivel.strong.sdk.callback.SSOLoginResult;
import com.zenvivel.strong.sdk.callback.ShareEvent;
import com.zenvivel.strong.sdk.callback.ShareResult;
import com.zenvivel.strong.sdk.callback.ShortCutResult;
import com.zenvivel.strong.sdk.callback.TicketEvent;
import com.zenvivel.strong.sdk.callback.TicketResult;
import com.zenvivel.strong.sdk.model.GameInfo;
import com.zenvivel.strong.sdk.model.PageConfig;
import com.zenvivel.strong.sdk.model.SwitchData;

import java.io.InputStream;
import java.net.URL;

/**
 * The game centre's game page: the URL "args_url" in a WebView whose JS object "HGameJsApi" hands the page's calls
 * to the app (AppCallback, SDKCallback). Each result the app reports through HGameSDKAndroid.*Result comes back
 * through EventDispatcher to the page's hdJsConn.* callback.
 */
public class WebviewActivity extends Activity implements SDKCallbackListener, OnLoginListener, OnPayListener,
        OnShareListener, OnSSOLoginCallback, TicketEvent.OnTicketListener {

    /**
     * The name the page's scripts use for the JsApi object, e.g. HGameJsApi.getTicket().
     */
    public static final String JS_OBJECT_NAME = "HGameJsApi";

    private WebView mWebView;

    // One listener of each kind, so that a result reaches the page once however often the page asked.
    private final LoginEvent mLoginEvent = new LoginEvent(this);
    private final SSOLoginEvent mSSOLoginEvent = new SSOLoginEvent(this);
    private final PayEvent mPayEvent = new PayEvent(this);
    private final ShareEvent mShareEvent = new ShareEvent(this);
    private final TicketEvent mTicketEvent = new TicketEvent(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        // JavaScript must be enabled for the page and its JsApi calls; DOM storage lets the page
        // use localStorage.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Added before loadUrl so the object is present when the first page's scripts run.
        mWebView.addJavascriptInterface(new JsApi(), JS_OBJECT_NAME);
        // Registered before the page loads, so requests routed through SDKCallback reach this
        // activity from the start.
        SDKCallback.getInstance().setSDKCallbackListener(this);
        // The page URL comes from the starting intent's "args_url" extra.
        mWebView.loadUrl(getIntent().getStringExtra("args_url"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppCallback.getInstance().onGameViewPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCallback.getInstance().onGameViewResume(this);
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared before teardown so SDKCallback no longer calls into a destroyed
        // activity.
        SDKCallback.getInstance().setSDKCallbackListener(null);
        mWebView.destroy();
        super.onDestroy();
    }

    private static void listen(IEvent event) {
        // Removing before adding means a repeated request of the same kind leaves a single
        // registration rather than two.
        EventDispatcher.getInstance().unregister(event);
        EventDispatcher.getInstance().register(event);
    }

    /**
     * Calls the page's callback with the result text, on the UI thread.
     */
    private void sendToPage(final String callbackName, final String result) {
        // Backslashes are doubled first and single quotes escaped second, so the added escapes are
        // not doubled; e.g. it's becomes cb('it\'s'), and a null result is sent as 'null'.
        final String script = "javascript:" + callbackName + "('"
                + String.valueOf(result).replace("\\", "\\\\").replace("'", "\\'") + "')";
        // Callers arrive on the bridge thread or a worker thread, but a WebView may only be driven
        // from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(script);
            }
        });
    }

    /**
     * The page's JS object; the method names are those AppCallback.getAppSupportedInterface reports.
     */
    public class JsApi {

        @JavascriptInterface
        public String checkInterface() {
            // Returned synchronously to the calling script as a string.
            return AppCallback.getInstance().getAppSupportedInterface();
        }

        @JavascriptInterface
        public void showLoginView() {
            // The app answers a login through ssoLoginResult (or loginResult).
            listen(mLoginEvent);
            listen(mSSOLoginEvent);
            // Listeners go in before the app is asked, so an answer that comes back at once is not
            // lost.
            AppCallback.getInstance().login();
        }

        @JavascriptInterface
        public void showShareView(String data) {
            listen(mShareEvent);
            // The share JSON text is passed on unparsed.
            AppCallback.getInstance().share(data);
        }

        @JavascriptInterface
        public void getTicket() {
            listen(mTicketEvent);
            AppCallback.getInstance().getTicket();
        }

        @JavascriptInterface
        public void showPayView(String payData, String payType) {
            // Goes through SDKCallback rather than AppCallback; the pay listener is attached
            // later, in onPay.
            SDKCallback.getInstance().pay(payData, payType);
        }

        @JavascriptInterface
        public void backToApp() {
            SDKCallback.getInstance().backToApp();
        }

        @JavascriptInterface
        public void createShortCut(String name, String url, String img) {
            SDKCallback.getInstance().createShortCut(name, url, img);
        }

        @JavascriptInterface
        public void gameInfo(String info) {
            // Gson maps the JSON text to the model: a null or empty text yields null, and
            // malformed text throws JsonSyntaxException back into the bridge call.
            SDKCallback.getInstance().setGameInfo(new Gson().fromJson(info, GameInfo.class));
        }

        @JavascriptInterface
        public void pageConfig(String config) {
            // Fields absent from PageConfig are ignored, so only display is kept; setPageConfig
            // handles a null result.
            SDKCallback.getInstance().setPageConfig(new Gson().fromJson(config, PageConfig.class));
        }

        @JavascriptInterface
        public void goToUrl(String url) {
            SDKCallback.getInstance().gotoUrl(url);
        }

        @JavascriptInterface
        public void setSwitch(String data) {
            SDKCallback.getInstance().setSwitch(new Gson().fromJson(data, SwitchData.class));
        }
    }

    // SDKCallbackListener: what the page asks of the app

    @Override
    public void backToApp() {
        AppCallback.getInstance().onBackToApp();
    }

    @Override
    public void onPay(String payData, String payType) {
        // Registered here, where the request arrives from SDKCallback, just before the app is
        // asked to pay.
        listen(mPayEvent);
        AppCallback.getInstance().pay(payData, payType);
    }

    /**
     * Puts a launcher shortcut that reopens the game (START_GAME, "hgame://" + url) with the page's icon, then
     * answers hdJsConn.createShortCutCallback.
     */
    @Override
    public void createShortCut(final String iconUrl, final String name, final String url) {
        // With no game URL, failure is answered at once and no shortcut is made.
        if (TextUtils.isEmpty(url)) {
            sendToPage(HGamePluginConfig.PLUGIN_SHORT_CUT_CALLBACK_METHOD,
                    new ShortCutResult("", ShortCutResult.RESULT_CODE_FAIL, "fail", "创建失败").toJsonStr());
            return;
        }
        // The icon is fetched on a new thread because network reads are not allowed on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap icon = null;
                if (!TextUtils.isEmpty(iconUrl)) {
                    try {
                        InputStream in = new URL(iconUrl).openStream();
                        icon = BitmapFactory.decodeStream(in);
                        in.close();
                    } catch (Exception e) {
                        icon = null;
                    }
                }
                final Bitmap downloaded = icon;
                // Building the intents and answering the page happen back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent game = new Intent(HGameConst.INTENT_ACTION_START_GAME,
                                Uri.parse(HGameConst.INTENT_DATA_SCHEME + "://" + url));
                        game.addCategory(Intent.CATEGORY_DEFAULT);
                        // SINGLE_TOP reuses the game screen when it is already on top instead of
                        // stacking another.
                        game.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Scaled to the system launcher icon size in pixels; getDimension's float
                        // is truncated to an int.
                        int size = (int) getResources().getDimension(android.R.dimen.app_icon_size);
                        Intent shortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                        shortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                        // duplicate=false asks the launcher not to add a second shortcut with the
                        // same name.
                        shortCut.putExtra("duplicate", false);
                        shortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, game);
                        // A null icon stays null after scaling.
                        shortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON, CommonUtils.createScaleIconBitmap(downloaded, size, size));
                        sendBroadcast(shortCut);
                        // Success is reported once the broadcast is sent; the launcher's own
                        // outcome is not known here.
                        sendToPage(HGamePluginConfig.PLUGIN_SHORT_CUT_CALLBACK_METHOD,
                                new ShortCutResult("", ShortCutResult.RESULT_CODE_SUCCESS, "success", "创建成功").toJsonStr());
                    }
                });
            }
        }).start();
    }

    /**
     * The parsed game info is accepted and not used here.
     */
    @Override
    public void setGameInfo(GameInfo gameInfo) {
    }

    /**
     * Applies the page's orientation ("0" portrait, "1" landscape, "2" both).
     */
    @Override
    public void setPageConfig(PageConfig pageConfig) {
        // A null config, as Gson gives for empty text, or a missing display leaves the orientation
        // unchanged.
        if (pageConfig == null || pageConfig.display == null) {
            return;
        }
        // Only "0", "1" and "2" act; any other value leaves the orientation as it is.
        if (pageConfig.display.equals("0")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (pageConfig.display.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (pageConfig.display.equals("2")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void gotoUrl(String url) {
        // An empty URL is ignored; any other is opened by an outside app that handles it, such as
        // a browser.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // CATEGORY_BROWSABLE limits the match to activities that can be opened from a link.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(intent);
        }
    }

    @Override
    public void setSwitch(SwitchData data) {
    }

    // Results the app reports, back to the page

    @Override
    public void onLoginComplete(LoginResult loginResult) {
        // Complete, cancel and fail all go to the same page callback; the result's JSON tells them
        // apart.
        sendToPage(HGamePluginConfig.PLUGIN_LOGIN_CALL_BACK, loginResult.toJsonStr());
    }

    @Override
    public void onLoginCancel(LoginResult loginResult) {
        sendToPage(HGamePluginConfig.PLUGIN_LOGIN_CALL_BACK, loginResult.toJsonStr());
    }

    @Override
    public void onLoginFail(LoginResult loginResult) {
        sendToPage(HGamePluginConfig.PLUGIN_LOGIN_CALL_BACK, loginResult.toJsonStr());
    }

    @Override
    public void onPayComplete(PayResult payResult) {
        // As with login, the three pay outcomes share one callback.
        sendToPage(HGamePluginConfig.PLUGIN_PAY_CALL_BACK, payResult.toJsonStr());
    }

    @Override
    public void onPayFail(PayResult payResult) {
        sendToPage(HGamePluginConfig.PLUGIN_PAY_CALL_BACK, payResult.toJsonStr());
    }

    @Override
    public void onPayCancel(PayResult payResult) {
        sendToPage(HGamePluginConfig.PLUGIN_PAY_CALL_BACK, payResult.toJsonStr());
    }

    @Override
    public void onShareComplete(ShareResult shareResult) {
        // The three share outcomes likewise share one callback.
        sendToPage(HGamePluginConfig.PLUGIN_SHARE_CALL_BACK, shareResult.toJsonStr());
    }

    @Override
    public void onShareFail(ShareResult shareResult) {
        sendToPage(HGamePluginConfig.PLUGIN_SHARE_CALL_BACK, shareResult.toJsonStr());
    }

    @Override
    public void onShareCancel(ShareResult shareResult) {
        sendToPage(HGamePluginConfig.PLUGIN_SHARE_CALL_BACK, shareResult.toJsonStr());
    }

    @Override
    public void onGetTicket(TicketResult result) {
        sendToPage(HGamePluginConfig.PLUGIN_TICKET_CALL_BACK, result.toJsonStr());
    }

    @Override
    public void onSSOLoginComplete(SSOLoginResult ssoTokenResult) {
        // SSO results use their own callback, separate from the plain login one, though
        // showLoginView listens for both.
        sendToPage(HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK, ssoTokenResult.toJsonStr());
    }

    @Override
    public void onSSOLoginCancel(SSOLoginResult ssoTokenResult) {
        sendToPage(HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK, ssoTokenResult.toJsonStr());
    }

    @Override
    public void onSSOLoginFail(SSOLoginResult ssoTokenResult) {
        sendToPage(HGamePluginConfig.PLUGIN_SSO_LOGIN_CALL_BACK, ssoTokenResult.toJsonStr());
    }
}
