/*
 * Drives the game page through its JavaScript bridge under Robolectric, with App recording each
 * host callback in order. open() registers that App with HGameSDKAndroid, opens the game from a
 * bare activity and builds WebviewActivity from the intent it started. It keeps the page's WebView
 * and its shadow in fields that answer() and the checks then read. The tests expect results
 * reported on other threads to reach the page through the main looper, as javascript: URLs loaded
 * into the WebView. The second test checks the result classes' JSON text and the dispatcher's
 * clearing rule with no page at all.
 */
package com.zenvivel.strong.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenvivel.strong.sdk.callback.EventDispatcher;
import com.zenvivel.strong.sdk.callback.LoginResult;
import com.zenvivel.strong.sdk.callback.OnShareListener;
import com.zenvivel.strong.sdk.callback.ShareEvent;
import com.zenvivel.strong.sdk.callback.ShareResult;
import com.zenvivel.strong.sdk.callback.TicketResult;
import com.zenvivel.strong.sdk.callback.SDKCallback;
import com.zenvivel.strong.sdk.callback.SDKCallbackListener;
import com.zenvivel.strong.sdk.model.GameInfo;
import com.zenvivel.strong.sdk.model.PageConfig;
import com.zenvivel.strong.sdk.model.SwitchData;
import com.zenvivel.strong.sdk.util.WebviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The game centre's game page (WebviewActivity) as LauncherActivity opens it, played from the page's side. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    /** The app side, as LauncherActivity registers it; a ticket is answered at once, as LauncherActivity does. */
    static class App implements HGameCallbackListener.ILogin, HGameCallbackListener.IShare,
            HGameCallbackListener.ITicket, HGameCallbackListener.IBaseCallBack {
        /**
         * Each callback appends one entry, so a single list shows both which callbacks ran and in
         * what order; onShare keeps four of its five arguments and leaves out extra.
         */
        final List<String> calls = new ArrayList<String>();

        public void onLogin() {
            calls.add("login");
        }

        public void onShare(String title, String content, String url, String image, String extra) {
            calls.add("share " + title + "|" + content + "|" + url + "|" + image);
        }

        public void onGetTicket() {
            calls.add("ticket");
            // Because the result is reported from inside onGetTicket, the test expects the page to
            // get the ticket during js.getTicket() itself, which is why the loaded URL is read
            // straight after that call with no looper run.
            HGameSDKAndroid.ticketResult(HGameConst.TICKET_CALLBACK_SUCCESS, "{\"ticket\":\"t1\"}");
        }

        public void onBackToApp() {
            calls.add("back");
        }

        public void onGameViewResume(Context context) {
            calls.add("resume");
        }

        public void onGameViewPause(Context context) {
            calls.add("pause");
        }
    }

    /**
     * Set by open() and read by answer(), so open() must run before answer() is used.
     */
    private ShadowWebView web;

    /** Reports a result from another thread, then counts the page callbacks it brings that contain the text. */
    private int answer(Runnable result, String text) throws InterruptedException {
        // A separate, joined thread reports the result off the main thread and has surely finished
        // before the main looper is drained.
        Thread reporter = new Thread(result);
        reporter.start();
        reporter.join();
        int calls = 0;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Tasks run one at a time so that each page callback is seen before a later one replaces
        // the last loaded URL.
        while (!looper.isIdle()) {
            looper.runOneTask();
            if (web.getLastLoadedUrl().contains(text)) {
                calls++;
                // Resetting the URL after a match keeps a later task that loads nothing from being
                // counted again; two matching callbacks count 2, one counts 1.
                webView.loadUrl("about:blank");
            }
        }
        return calls;
    }

    /**
     * The first child of the activity's content view; answer() loads about:blank into it to clear
     * the last URL.
     */
    private WebView webView;

    private ActivityController<WebviewActivity> open(App app) {
        HGameSDKAndroid.setLoginCallback(app);
        HGameSDKAndroid.setShareCallback(app);
        HGameSDKAndroid.setTicketCallback(app);
        HGameSDKAndroid.setBackCallback(app);
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        HGameSDKAndroid.openGameView(launcher, "gc.portal.example/game/102/index.html");
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals("http://gc.portal.example/game/102/index.html", started.getStringExtra("args_url"));
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, started).setup();
        // This cast only holds while the WebView is the first child of android.R.id.content.
        webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        web = shadowOf(webView);
        return controller;
    }

    @Test
    public void pageRequestsReachTheAppAndResultsReachThePageOnce() throws Exception {
        App app = new App();
        ActivityController<WebviewActivity> controller = open(app);
        WebviewActivity page = controller.get();
        // The bridge object is fetched by the name page script uses and called directly, as that
        // script would call it.
        WebviewActivity.JsApi js = (WebviewActivity.JsApi) web.getJavascriptInterface("HGameJsApi");
        JSONObject supported = new JSONObject(js.checkInterface());
        // checkInterface answers a JSON map of feature name to boolean: here login, ticket and
        // switch are on and pay is off.
        assertTrue(supported.getBoolean("showLoginView") && supported.getBoolean("getTicket") && supported.getBoolean("setSwitch"));
        assertFalse(supported.getBoolean("showPayView"));

        // Both requests reach the app, giving two login entries, yet the one SSO result is counted
        // once; the expected text shows a quote in the token escaped as \' inside the
        // single-quoted script string.
        js.showLoginView();
        js.showLoginView();
        assertEquals(1, answer(() -> HGameSDKAndroid.ssoLoginResult(HGameConst.SSO_LOGIN_CALLBACK_SUCCESS,
                "{\"accesstoken\":\"a'1\",\"platform\":\"QQ_APP\"}"), "hdJsConn.ssoLogin('{\"accesstoken\":\"a\\'1\""));
        js.showShareView("{\"title\":\"t\",\"message\":\"m\",\"url\":\"http://u\",\"img_url\":\"http://i\"}");
        assertEquals(1, answer(() -> HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_CANCEL, ""),
                "hdJsConn.shareCallback('{"));
        // The dispatcher is cleared after each result: a second one has no listener left.
        assertEquals(0, answer(() -> HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, ""), "shareCallback"));
        js.getTicket();
        assertEquals("javascript:hdJsConn.setTicket('{\"ticket\":\"t1\"}')", web.getLastLoadedUrl());
        js.backToApp();
        // resume comes from the activity's setup, then each request follows in the order it was
        // made.
        assertEquals("[resume, login, login, share t|m|http://u|http://i, ticket, back]", app.calls.toString());

        js.pageConfig("{\"display\":\"1\"}");
        // display "1" is expected to turn the page to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        js.goToUrl("http://gc.portal.example/help");
        assertEquals("http://gc.portal.example/help", shadowOf(page).getNextStartedActivity().getDataString());
        js.createShortCut("三国", "http://gc.portal.example/game/102/index.html", "");
        // The shortcut is made off the main thread, so the main looper is idled every 20 ms for up
        // to 250 rounds, about 5 s, until its callback shows up.
        for (int i = 0; i < 250 && !web.getLastLoadedUrl().contains("createShortCutCallback"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(web.getLastLoadedUrl().contains("\"code\":\"0\""));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("hgame://http://gc.portal.example/game/102/index.html",
                ((Intent) install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getDataString());
        js.createShortCut("三国", "", "");
        // No idling here: an empty game URL is expected to be refused with code -2 at once.
        assertTrue(web.getLastLoadedUrl().contains("\"code\":\"-2\""));

        final List<Object> given = new ArrayList<Object>();
        // The listener only records what each bridge call hands it; createShortCut("n", "u", "i")
        // arrives as iconUrl "i", name "n", url "u", which is why the entry reads "n u i", and
        // showPayView gives path "{}" and payType "pay_app".
        SDKCallback.getInstance().setSDKCallbackListener(new SDKCallbackListener() {
            public void backToApp() {
            }

            public void onPay(String path, String payType) {
                given.add(payType + " " + path);
            }

            public void createShortCut(String iconUrl, String name, String url) {
                given.add(name + " " + url + " " + iconUrl);
            }

            public void setGameInfo(GameInfo gameInfo) {
                given.add(gameInfo.getClass());
            }

            public void setPageConfig(PageConfig pageConfig) {
                given.add(pageConfig.display);
            }

            public void gotoUrl(String url) {
                given.add(url);
            }

            public void setSwitch(SwitchData data) {
                given.add(data.getClass());
            }
        });
        js.gameInfo("{\"gameid\":7}");
        js.setSwitch("{\"shake\":1}");
        js.showPayView("{}", "pay_app");
        js.createShortCut("n", "u", "i");
        assertEquals("[class " + GameInfo.class.getName() + ", class " + SwitchData.class.getName() + ", pay_app {}, n u i]",
                given.toString());
        // The last two entries must be pause then resume, taken from the activity's own lifecycle.
        controller.pause().resume();
        assertEquals("[pause, resume]", app.calls.subList(app.calls.size() - 2, app.calls.size()).toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void resultTextsFollowTheirRules() throws Exception {
        // Login: code as text, data cut down to "_from".
        JSONObject login = new JSONObject(new LoginResult("{\"_from\":\"h5app\",\"uid\":\"9\"}", 0, "success", "ok").toJsonStr());
        assertEquals("0|{\"_from\":\"h5app\"}", login.getString("code") + "|" + login.getJSONObject("data"));
        // A ticket or SSO result with data is that data itself; without data the fields are built into JSON.
        assertEquals("{\"t\":1}", new TicketResult("{\"t\":1}").toJsonStr());
        // With empty data, app_key is built as the text null and timestamp as 0; both are read
        // back as strings.
        assertEquals("null|0", new JSONObject(new TicketResult("").toJsonStr()).getString("app_key") + "|"
                + new JSONObject(new TicketResult("").toJsonStr()).getString("timestamp"));
        // An unknown code dispatches nothing but still clears every listener.
        final List<String> heard = new ArrayList<String>();
        EventDispatcher.getInstance().register(new ShareEvent(new OnShareListener() {
            public void onShareComplete(ShareResult r) {
                heard.add(r.toJsonStr());
            }

            public void onShareFail(ShareResult r) {
            }

            public void onShareCancel(ShareResult r) {
            }
        }));
        // Worked through: 0x2ff matches no pay code, yet the share listener registered above is
        // gone afterwards, so the share success that follows reaches nothing and heard stays
        // empty.
        HGameSDKAndroid.payResult(0x2ff, "");
        HGameSDKAndroid.shareResult(HGameConst.SHARE_CALLBACK_SUCCESS, "");
        assertEquals("[]", heard.toString());
    }
}
