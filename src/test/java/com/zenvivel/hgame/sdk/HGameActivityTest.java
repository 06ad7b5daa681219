/*
 * Opens HGameActivity the way HGameSDKAndroid.openGameView starts it, then plays the page's side
 * by calling the HGameExposedJsApi object registered on the web view as "HGameJsApi". Answers
 * reach the page as javascript: URLs loaded into the web view, so assertions read the shadow's
 * last loaded URL. Asynchronous answers are awaited with waitForPage, which idles the main looper
 * until the expected script appears. Third-party flows that answer through entry activities are
 * completed by starting the activity the SDK asked for, through reply and start. openPage builds a
 * fresh page before each test, and closePage destroys it unless the test already did.
 */
package com.zenvivel.hgame.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.zenvivel.hgame.GameCentreSteps;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.plugin.HGameExposedJsApi;
import com.zenvivel.hgame.sdk.plugin.core.HGameBridge;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginManager;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.core.NativeToJsMessageQueue;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.strong.sdk.HGameSDKAndroid;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.GameCenterApi;
import standin.SdkApi;
import standin.StandInServer;

/** The plugin game page (HGameActivity) as MicroClientManager opens it, played from the page's side. */
@RunWith(RobolectricTestRunner.class)
public class HGameActivityTest {

    /**
     * The game address, also reused as the share URL and as the shortcut target.
     */
    private static final String GAME_URL = "http://gc.portal.example/game/101/index.html";

    private ActivityController<HGameActivity> controller;
    private HGameActivity page;
    private ShadowWebView web;
    private HGameExposedJsApi js;

    @Before
    public void openPage() {
        // A fresh server with the SDK's routes, so the page's requests have something to answer
        // them.
        SdkApi.install(StandInServer.start());
        // The SDK needs WeChat, QQ and micro-client settings before the page opens.
        HGameSDKAndroid.initWX("wxaee3098921bb4bbf", "wxsecret");
        HGameSDKAndroid.initQQ("1104820001", "all");
        // getMicroClientInfo later returns the first five values as name, version, game id, app id
        // and core type.
        HGameSDKAndroid.setMicroClientInfo("微端", "1.2.0", "7", "100000", "webview", "webview");
        // A bare activity acts as the caller; openGameView starts HGameActivity from it, and that
        // recorded intent is replayed to build the page.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        HGameSDKAndroid.openGameView(launcher, GAME_URL, 0, false);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        controller = Robolectric.buildActivity(HGameActivity.class, started).setup();
        page = controller.get();
        HGameWebView webView = (HGameWebView) page.findViewById(R.id.webview);
        web = shadowOf(webView);
        // The bridge object the page's script would call.
        js = (HGameExposedJsApi) web.getJavascriptInterface("HGameJsApi");
    }

    @After
    public void closePage() {
        // Skips teardown when the test already destroyed the page itself.
        if (!page.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the main looper (and waits for background work) until the page is given a script naming the text. */
    private String waitForPage(String text) throws InterruptedException {
        // Ten-second wall-clock deadline, because some answers come from background threads that
        // only post to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever the background work has posted so far, including script loads.
            shadowOf(Looper.getMainLooper()).idle();
            String last = web.getLastLoadedUrl();
            if (last != null && last.contains(text)) {
                return last;
            }
            Thread.sleep(20);
        }
        // Reports the last script seen, which shows how far the flow got.
        throw new AssertionError("page never got " + text + ", last: " + web.getLastLoadedUrl());
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 500 tries of 20 ms each give the same budget of about 10 s; started activities are read
        // from the application's shadow.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void pageActionsReachPluginsAndAnswerThePage() throws Exception {
        assertEquals(GAME_URL, page.getIntent().getStringExtra("args_url"));
        // Resuming during setup already sent hdJsConn.resume() to the page.
        assertEquals("javascript:hdJsConn.resume()", web.getLastLoadedUrl());
        // checkInterface answers with a JSON map from action name to whether it is supported;
        // showLoginView is reported as false.
        JSONObject actions = new JSONObject(js.checkInterface());
        assertTrue(actions.getBoolean("getMicroClientInfo") && actions.getBoolean("checkPay"));
        assertEquals(false, actions.getBoolean("showLoginView"));

        js.getTicket();
        // With no ticket held, getTicket answers at once with an empty JSON object.
        assertEquals("javascript:hdJsConn.setTicket('{}')", web.getLastLoadedUrl());
        js.showLoginView();
        // The login view answers asynchronously with code -1.
        assertTrue(waitForPage("hdJsConn.loginCallback(").contains("\"code\":\"-1\""));

        JSONObject info = new JSONObject(js.getMicroClientInfo());
        assertEquals("100000|7|微端|1.2.0|webview", info.getString("mc_app_id") + "|" + info.getString("mc_game_id")
                + "|" + info.getString("mc_name") + "|" + info.getString("mc_version") + "|" + info.getString("mc_core_type"));
        assertTrue(new JSONObject(js.checkPay()).getBoolean("alipay_sdk"));

        js.gameInfo("{\"gameid\":7}");
        // display "1" asks for landscape, and overBackButton hands the back key to the page
        // instead of closing it.
        js.pageConfig("{\"display\":\"1\",\"overBackButton\":true}");
        // Three seconds of looper time let the delayed page config take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        page.onBackPressed();
        assertEquals("javascript:hdJsConn.backButton()", web.getLastLoadedUrl());

        js.goToUrl("http://gc.portal.example/help");
        Intent browser = shadowOf(page).getNextStartedActivity();
        // goToUrl leaves the app through an ACTION_VIEW intent on the given URL.
        assertEquals(Intent.ACTION_VIEW + " http://gc.portal.example/help", browser.getAction() + " " + browser.getDataString());

        // Clears earlier service starts so that the next one read is the download this call
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // A new server with the game-centre routes serves the APK download.
        GameCenterApi.install(StandInServer.start());
        js.onUpdateMicroClient("http://gc.portal.example/download/mc.apk");
        Intent download = shadowOf(page).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://gc.portal.example/download/mc.apk", download.getStringExtra("intent_url"));
        // Runs the download service by hand from its recorded start intent.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // Waits until CommonUtils records the download as "success".
        GameCentreSteps.until("the micro client download", () -> "success".equals(CommonUtils.getLastUpdateStatus(page)));
        js.onInstallMicroClient();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(page).getNextStartedActivity();
        // The install intent carries the APK MIME type and the path of the downloaded file.
        assertEquals("application/vnd.android.package-archive " + CommonUtils.getLastUpdateLocalFilePath(page),
                install.getType() + " " + install.getData().getPath());

        // Each lifecycle step is passed on to the page as its own script.
        controller.pause();
        assertEquals("javascript:hdJsConn.pause()", web.getLastLoadedUrl());
        controller.resume();
        assertEquals("javascript:hdJsConn.resume()", web.getLastLoadedUrl());
    }

    @Test
    public void shortcutIsInstalledOnlyForAGameUrl() throws Exception {
        // A game URL with an empty icon argument; the callback answers code 0 asynchronously.
        js.createShortCut("三国", GAME_URL, "");
        assertTrue(waitForPage("hdJsConn.createShortCutCallback(").contains("\"code\":\"0\""));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent game = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("hgame://" + GAME_URL + "?from=shortcut", game.getDataString());

        // An empty URL is rejected at once with code -2, without any broadcast.
        js.createShortCut("三国", "", "");
        assertTrue(web.getLastLoadedUrl().contains("\"code\":\"-2\""));
    }

    @Test
    public void thirdPartiesAnswerThePage() throws Exception {
        js.showShareView("{\"type\":\"qq\",\"title\":\"t\",\"message\":\"m\",\"url\":\"" + GAME_URL + "\",\"img_url\":\"\"}");
        // A QQ share is answered with code 0.
        assertTrue(waitForPage("hdJsConn.shareCallback(").contains("\"code\":\"0\""));

        js.showSSOLoginView("qq");
        String qq = waitForPage("hdJsConn.ssoLogin(");
        // QQ sign-in hands the page a QQ_APP platform together with an access token.
        assertTrue(qq.contains("\"platform\":\"QQ_APP\"") && qq.contains("\"accesstoken\":\""));

        // The Alipay route answers the page with a cancel, code -1.
        js.showPayView("partner=1&out_trade_no=9", "alipay_sdk");
        String paid = waitForPage("hdJsConn.payCallback(");
        assertTrue(paid, paid.contains("\"code\":\"-1\"") && paid.contains("支付取消"));

        // WeChat pay, share and sign-in: the stand-in answers through the entry activities, which hand on to the page
        js.showPayView("{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":1500000000,\"sign\":\"s\"}",
                "pay_weixin_sdk");
        assertTrue(reply().isFinishing());
        paid = waitForPage("hdJsConn.payCallback(");
        assertTrue(paid, paid.contains("\"code\":\"-1\"") && paid.contains("支付取消"));

        js.showShareView("{\"type\":\"wx\",\"title\":\"t\",\"message\":\"m\",\"url\":\"" + GAME_URL + "\",\"img_url\":\"\"}");
        reply();
        assertTrue(waitForPage("hdJsConn.shareCallback(").contains("\"code\":\"0\""));

        js.showSSOLoginView("weixin");
        // The sign-in reply intent is kept so that it can be delivered a second time.
        Intent signIn = waitForStartedActivity();
        start(signIn);
        String wx = waitForPage("\"platform\":\"WEIXIN\"");
        // A successful sign-in reports the WEIXIN platform, an access token and an expiry of 7200.
        assertTrue(wx.contains("\"accesstoken\":\"") && wx.contains("\"expiretime\":\"7200\""));
        // the same reply again: its state was used up, so the sign-in fails
        start(signIn);
        String failed = waitForPage("hdJsConn.ssoLogin(");
        // A failed sign-in is recognized by its "_from":"h5app" field.
        assertTrue(failed, failed.contains("\"_from\":\"h5app\""));
    }

    @Test
    public void weChatFailuresAnswerThePage() throws Exception {
        // Sets the error code that WXAPIFactory returns for the next response to this command.
        WXAPIFactory.setNextErrCode(ConstantsAPI.COMMAND_PAY_BY_WX, BaseResp.ErrCode.ERR_COMM);
        js.showPayView("{\"partnerid\":\"p\",\"prepayid\":\"wx1\",\"noncestr\":\"n\",\"timestamp\":1,\"sign\":\"s\"}",
                "pay_weixin_sdk");
        reply();
        String paid = waitForPage("hdJsConn.payCallback(");
        // ERR_COMM on pay becomes code -2 with the failure text.
        assertTrue(paid, paid.contains("\"code\":\"-2\"") && paid.contains("支付失败"));

        // ERR_SENT_FAILED on sign-in is also answered with the h5app fallback.
        WXAPIFactory.setNextErrCode(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_SENT_FAILED);
        js.showSSOLoginView("weixin");
        reply();
        assertTrue(waitForPage("hdJsConn.ssoLogin(").contains("\"_from\":\"h5app\""));

        // WeChat missing: the request can't be sent, and the page hears so at once
        ((HGameWebView) page.findViewById(R.id.webview)).loadUrl("about:blank");
        WXAPIFactory.setWXAppInstalled(false);
        try {
            js.showSSOLoginView("weixin");
        } finally {
            // Restores the installed flag even if the call throws.
            WXAPIFactory.setWXAppInstalled(true);
        }
        assertTrue(waitForPage("hdJsConn.ssoLogin(").contains("\"_from\":\"h5app\""));
    }

    /** Starts the entry activity WeChat's stand-in asked for, with its reply. */
    private Activity reply() throws Exception {
        return start(waitForStartedActivity());
    }

    private Activity start(Intent reply) throws Exception {
        ((HGameWebView) page.findViewById(R.id.webview)).loadUrl("about:blank");
        // Loads the entry class named by the reply intent's component and builds it with that
        // intent.
        Class<? extends Activity> entry = Class.forName(reply.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(entry, reply).setup().get();
    }

    @Test
    public void closingAndOddCallsFollowTheirRules() throws Exception {
        // A result is escaped for the single-quoted script; a page without pageConfig closes on the back key.
        HGameSDKAndroid.onPostResult("payCallback", new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "it's", "a\\b"));
        String script = web.getLastLoadedUrl();
        assertTrue(script, script.contains("\"message\":\"it\\'s\"") && script.contains("\"showMessage\":\"a\\\\\\\\b\""));

        // Unknown service, action or plugin class: the call fails and the page hears nothing.
        HGamePluginManager plugins = HGameActivity.getLivePluginManager();
        // Registers a service whose class cannot be loaded.
        plugins.addService("Broken", "com.zenvivel.hgame.sdk.plugin.NoSuchPlugin");
        plugins.startupPlugins();
        // A second bridge over the same plugins and web view, used to call jsExec directly.
        HGameBridge bridge = new HGameBridge(plugins,
                new NativeToJsMessageQueue(page, (HGameWebView) page.findViewById(R.id.webview)));
        // An unknown service, an unloadable plugin, a synchronous call to an unknown service and
        // an unknown action on App all return an empty string.
        assertEquals("", bridge.jsExec("Nope", "anything", "1", ""));
        assertEquals("", bridge.jsExec("Broken", "anything", "1", ""));
        assertEquals("", bridge.jsExecSync("Nope", "anything", "1", ""));
        assertEquals("", bridge.jsExec("App", "nope", "1", ""));
        js.isMicroClientXWalkCore();
        // The last script is unchanged, so none of these calls, nor isMicroClientXWalkCore, sent
        // anything to the page.
        assertEquals(script, web.getLastLoadedUrl());
        // A plugin that throws while running answers its callback with an error.
        js.showPayView("not json", "pay_weixin_sdk");
        assertTrue(waitForPage("\"message\":\"Error\"").contains("hdJsConn.payCallback('{\"code\":\"-2\""));

        // No pageConfig was sent, so the back key closes the page instead of going to the script.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
        // Once the page is destroyed, onPostResult returns null.
        assertNull(HGameSDKAndroid.onPostResult("payCallback", new HGamePluginResult(HGamePluginResult.Status.SUCCESS)));
    }

    @Test
    public void backToAppClosesThePage() throws Exception {
        // backToApp closes the page directly.
        js.backToApp();
        assertTrue(page.isFinishing());
    }
}
