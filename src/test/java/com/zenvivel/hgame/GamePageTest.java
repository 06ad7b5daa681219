/*
 * Robolectric tests that drive the game page's JavaScript bridge from the Java side. Each case
 * calls showLoginView or showShareView on the object the page registered as "HGameJsApi", then
 * builds the dialog activity the launcher started next and clicks a platform button. It then reads
 * back the javascript: URL the page was made to load. The bridge call must come before dialog() or
 * handedOn(), because both take the next started intent, and heard() resets the page so each wait
 * sees only the newest callback.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zenvivel.hgame.login.LauncherActivity;
import com.zenvivel.hgame.login.ThirdBindActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.zenvivel.hgame.wxapi.WXEntryActivity;
import com.zenvivel.strong.sdk.util.WebviewActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.SdkApi;
import standin.StandInServer;

/** The game page's login and share, through the launcher's callbacks, the dialogs and the sign-in/share stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest {
    /**
     * Share payload with all four keys; the Weibo table below removes the url key from it to get a
     * failed share.
     */
    private static final String SHARE = "{\"title\":\"T\",\"message\":\"M\",\"url\":\"http://gc.portal.example/game/42\","
            + "\"img_url\":\"http://gc.portal.example/images/share.png\"}";
    /**
     * Every started dialog intent is read from this activity, so it must stay the one the page was
     * opened from.
     */
    private LauncherActivity launcher;
    private WebView page;
    private WebviewActivity.JsApi js;

    @Before
    public void openGamePage() {
        GameCentreSteps.server();
        launcher = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        WebviewActivity game = Robolectric.buildActivity(WebviewActivity.class, GameCentreSteps.nextStarted(launcher)).setup().get();
        // Takes the content frame's first child, so this relies on the WebView being the only or
        // first view the activity adds.
        page = (WebView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The bridge methods are called on this Java object directly, not by running script in the
        // page.
        js = (WebviewActivity.JsApi) shadowOf(page).getJavascriptInterface("HGameJsApi");
    }

    /** Waits for the page's callback, checks it was called once, and clears it. */
    private String heard(String callback) {
        // The callback counts as heard only once the last loaded URL begins with
        // javascript:callback(' for this callback's name.
        GameCentreSteps.until(callback, () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:" + callback + "('"));
        String heard = shadowOf(page).getLastLoadedUrl();
        // Loads about:blank, idles 500 ms and checks it is still the last URL; a second call to
        // the page in that window would replace it and fail the assert, which is how "called once"
        // is checked.
        page.loadUrl("about:blank");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
        return heard;
    }

    /**
     * Takes the launcher's next started intent and fails if it names another activity class, so an
     * unexpected dialog cannot be built and clicked by mistake.
     */
    private <T extends android.app.Activity> T dialog(Class<T> type) {
        Intent intent = GameCentreSteps.nextStarted(launcher);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void ssoLoginAnswersThePageWithQqTokenOrCancel() {
        js.showLoginView();
        ThirdBindActivity bind = dialog(ThirdBindActivity.class);
        bind.findViewById(R.id.share_qq_img).performClick();
        String qq = heard("hdJsConn.ssoLogin");
        // The reply must carry platform QQ and this expiretime, and have accesstoken and uid keys;
        // the token and uid values are only checked for presence.
        assertTrue(qq, qq.contains("\"platform\":\"QQ\"") && qq.contains("\"expiretime\":\"7776000\"")
                && qq.contains("\"accesstoken\":\"") && qq.contains("\"uid\":\""));
        assertTrue(bind.isFinishing());

        // tapping outside the buttons, or back, cancels
        js.showLoginView();
        // R.id.main is the dialog's background, outside the platform buttons.
        dialog(ThirdBindActivity.class).findViewById(R.id.main).performClick();
        // A cancel answers with only the _from marker and no platform or token.
        assertEquals("javascript:hdJsConn.ssoLogin('{\"_from\":\"h5app\"}')", heard("hdJsConn.ssoLogin"));
        js.showLoginView();
        // The back key is sent to onKeyDown directly; no key dispatch is simulated.
        dialog(ThirdBindActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:hdJsConn.ssoLogin('{\"_from\":\"h5app\"}')", heard("hdJsConn.ssoLogin"));
    }

    @Test
    public void shareReachesThePageOnceForQqQzoneAndWeibo() {
        js.showShareView(SHARE);
        dialog(ShareDialogActivity.class).findViewById(R.id.share_qq_layout).performClick();
        assertTrue(heard("hdJsConn.shareCallback").contains("\"message\":\"success\""));

        // Makes the next QQ SDK result a cancel, so the Qzone share below must report cancel
        // rather than success.
        Tencent.setNextResult(Tencent.RESULT_CANCEL);
        js.showShareView(SHARE);
        dialog(ShareDialogActivity.class).findViewById(R.id.share_qq_zone).performClick();
        assertTrue(heard("hdJsConn.shareCallback").contains("\"message\":\"cancel\""));

        // Weibo (no Weibo app): signs in, downloads the image, shares; Weibo's answer comes back as a new intent
        String[][] weibo = {{SHARE, "success", "n"}, {SHARE.replace("\"url\":\"http://gc.portal.example/game/42\",", ""), "fail", "n"},
                {SHARE, "cancel", "y"}};
        for (String[] c : weibo) {
            if (c[2].equals("y")) {
                WeiboShareSDK.userCancelsNextShare();
            }
            js.showShareView(c[0]);
            Intent open = GameCentreSteps.nextStarted(launcher);
            ActivityController<ShareDialogActivity> sheet = Robolectric.buildActivity(ShareDialogActivity.class, open).setup();
            sheet.get().findViewById(R.id.share_sina_layout).performClick();
            // The intent the sheet itself started is fed back to it as a new intent, which is how
            // Weibo's answer reaches the sheet here.
            sheet.newIntent(GameCentreSteps.nextStarted(sheet.get()));
            assertTrue(c[1], heard("hdJsConn.shareCallback").contains("\"message\":\"" + c[1] + "\""));
            assertTrue(sheet.get().isFinishing());
        }
    }

    @Test
    public void weChatRepliesReachTheWaitingDialog() {
        // The WeChat login exchanges its code for a token over HTTP, so this test needs the SDK
        // API server, which the QQ and Weibo cases do not.
        SdkApi.install(StandInServer.start());
        js.showLoginView();
        ActivityController<ThirdBindActivity> bind = Robolectric.buildActivity(ThirdBindActivity.class, GameCentreSteps.nextStarted(launcher)).setup();
        bind.get().findViewById(R.id.share_weixin_img).performClick();
        // WeChat's reply goes through WXEntryActivity and back to the still-open bind dialog as a
        // new intent.
        bind.newIntent(handedOn(ThirdBindActivity.class));
        String wx = heard("hdJsConn.ssoLogin");
        // The access token must be exactly 64 lowercase hex characters.
        assertTrue(wx, wx.contains("\"platform\":\"WEIXIN\"") && wx.matches(".*\"accesstoken\":\"[0-9a-f]{64}\".*"));
        assertTrue(bind.get().isFinishing());

        // Makes the next WeChat auth reply a user cancel.
        WXAPIFactory.setNextErrCode(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_USER_CANCEL);
        js.showLoginView();
        dialog(ThirdBindActivity.class).findViewById(R.id.share_weixin_img).performClick();
        // On a cancelled auth the entry activity finishes, and the page gets the bare cancel
        // payload without any intent being handed to the dialog.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, GameCentreSteps.nextStarted(launcher)).setup().get().isFinishing());
        assertEquals("javascript:hdJsConn.ssoLogin('{\"_from\":\"h5app\"}')", heard("hdJsConn.ssoLogin"));

        // The same flow is run for the single-chat and the group share buttons.
        for (int button : new int[] {R.id.share_weixin_layout, R.id.share_weixin_group_layout}) {
            js.showShareView(SHARE);
            ActivityController<ShareDialogActivity> sheet = Robolectric.buildActivity(ShareDialogActivity.class, GameCentreSteps.nextStarted(launcher)).setup();
            sheet.get().findViewById(button).performClick();
            sheet.newIntent(handedOn(ShareDialogActivity.class));
            assertTrue(heard("hdJsConn.shareCallback").contains("\"message\":\"success\""));
        }
        String image = "http://gc.portal.example/images/share.png";
        // The share image is stored under DCIM/strong, named by the String.hashCode of its URL.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/strong/" + image.hashCode()).exists());
        // a cancelled share whose dialog is gone starts it anew with the result
        WXAPIFactory.setNextErrCode(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_USER_CANCEL);
        js.showShareView(SHARE);
        dialog(ShareDialogActivity.class).findViewById(R.id.share_weixin_layout).performClick();
        // The dialog clicked above is not given the reply; a fresh ShareDialogActivity is built
        // from the handed-on intent instead, and it still delivers the cancel.
        Robolectric.buildActivity(ShareDialogActivity.class, handedOn(ShareDialogActivity.class)).setup();
        assertTrue(heard("hdJsConn.shareCallback").contains("\"message\":\"cancel\""));
    }

    /** Starts the entry activity with the WeChat stand-in's reply; returns what it hands on to the waiting dialog. */
    private Intent handedOn(Class<?> dialog) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, GameCentreSteps.nextStarted(launcher)).setup().get();
        Intent intent = GameCentreSteps.nextStarted(entry);
        assertEquals(dialog.getName(), intent.getComponent().getClassName());
        // Masks out other flags, so the intent may carry more than these two, but both must be
        // set.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, intent.getFlags() & flags);
        return intent;
    }
}
