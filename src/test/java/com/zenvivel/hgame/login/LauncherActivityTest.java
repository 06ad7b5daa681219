/*
 * Drives LauncherActivity under Robolectric against the server from GameCentreSteps.server() and
 * checks several outcomes: what the launcher writes to the "account_info" preferences, which page
 * it opens and with which args_url, which shortcut broadcasts it sends, and how it handles the
 * back key. The launcher's network work finishes on background threads, so the tests poll with
 * GameCentreSteps.until or wait with GameCentreSteps.nextStarted instead of asserting at once.
 * Within one test, later launchers see what earlier ones left behind: preferences, the saved
 * splash file and the application's broadcast list. Routes are overridden before a launcher is
 * built so that the launcher's first request already meets the override.
 */
package com.zenvivel.hgame.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zenvivel.hgame.Config;
import com.zenvivel.hgame.GameCentreSteps;
import com.zenvivel.hgame.R;
import com.zenvivel.hgame.utils.Helper;
import com.zenvivel.strong.sdk.util.WebviewActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.GameCenterApi;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Server handed out by GameCentreSteps.server() in setUp before each test; tests swap one of
     * its routes for a handler that answers HTTP 500.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = GameCentreSteps.server();
    }

    /**
     * Counts the INSTALL_SHORTCUT broadcasts the application has sent so far in this test. The
     * list accumulates across every launcher built in the test, so a count that stays at 1 after a
     * second start means that start sent none.
     */
    private static int shortcuts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Calling equals on the literal means an intent with a null action counts as 0 instead
            // of throwing.
            n += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void launcherSavesSplashAndUpdateInfoMakesShortcutOnceAndOpensGame() {
        // On the first start no splash file exists yet, so the bundled com_loadpage drawable is
        // what the screen image view shows.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        ImageView splash = launcher.findViewById(R.id.screen_image_view);
        // getCreatedFromResId ties the drawable to that resource, which tells it apart from the
        // downloaded bitmap checked on the second start.
        assertEquals(R.drawable.com_loadpage, shadowOf(splash.getDrawable()).getCreatedFromResId());

        // With a plain launcher intent the page opened is WebviewActivity on
        // Config.BASE_HGAME_URL.
        Intent game = GameCentreSteps.nextStarted(launcher);
        assertEquals(WebviewActivity.class.getName(), game.getComponent().getClassName());
        // The URL is passed as the assertion message so that a failure shows what was actually
        // opened.
        assertTrue(game.getStringExtra("args_url"), game.getStringExtra("args_url").startsWith(Config.BASE_HGAME_URL));
        final File image = new File(Helper.getScreenImagePath(launcher));
        // The splash download finishes in the background, so the test polls for the file at
        // Helper.getScreenImagePath instead of checking it once.
        GameCentreSteps.until("the splash image file", image::exists);
        SharedPreferences sp = launcher.getSharedPreferences("account_info", 0);
        assertEquals(GameCenterApi.HOST + "/images/splash-1.0.png", sp.getString("screen_image_url", ""));
        // The default of -1 tells "never written" apart from 0, which is what the launcher stores
        // after the version API reports no update.
        assertEquals(0, sp.getInt("update_need_update", -1));
        assertEquals(1, shortcuts());
        Intent shortcut = null;
        // Keeps the shortcut extra of the last broadcast in the list.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcut = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        }
        // The home-screen shortcut targets LogoActivity, not the launcher itself.
        assertEquals("com.zenvivel.hgame.login.LogoActivity", shortcut.getComponent().getClassName());

        // the next start shows the saved image and makes no second shortcut
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        ImageView saved = again.findViewById(R.id.screen_image_view);
        // A width of 96 can only come from the decoded splash bitmap, so this proves the second
        // start showed the file saved by the first instead of the bundled drawable.
        assertEquals(96, ((BitmapDrawable) saved.getDrawable()).getBitmap().getWidth());
        // Still 1: the second start found its shortcut already made and broadcast nothing.
        assertEquals(1, shortcuts());
    }

    @Test
    public void failedSplashDownloadIsFetchedAgainOnTheNextStart() {
        // Every path under /images/ answers 500 with an empty body, so the first start cannot save
        // the splash.
        server.route("/images/", exchange -> StandInServer.reply(exchange, 500, "text/plain", new byte[0]));
        // nextStarted lets the first launcher run through to opening the game before the routes
        // are restored.
        GameCentreSteps.nextStarted(Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get());
        // Restores the normal routes on the same server, so the file appears only if the second
        // start asks for the image again.
        GameCenterApi.install(server);
        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        final File image = new File(Helper.getScreenImagePath(again));
        GameCentreSteps.until("the splash image file", image::exists);
    }

    @Test
    public void apiFailureStillOpensGameAndBackTwiceExits() {
        // The version API fails with 500, yet the game page must still open on the default URL.
        server.route("/api/user/version", exchange -> StandInServer.reply(exchange, 500, "text/plain", new byte[0]));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        Intent game = GameCentreSteps.nextStarted(launcher);
        assertTrue(game.getStringExtra("args_url").startsWith(Config.BASE_HGAME_URL));

        // One ACTION_DOWN back event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only shows the exit hint toast and leaves the launcher running.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(launcher.isFinishing());
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        // A second press inside the time window finishes the launcher.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void shortcutAndPushIntentsOpenTheirUrlWithoutAskingTheServer() {
        Intent shortcut = new Intent("com.zenvivel.hgame.sdk.START_GAME", Uri.parse("hgame://http://gc.portal.example/game/42"));
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, shortcut).setup();
        LauncherActivity launcher = controller.get();
        // Advances the main looper's clock by 1.5 s so that the launcher's delayed start of the
        // page runs.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(launcher).getNextStartedActivity().getStringExtra("args_url").startsWith("http://gc.portal.example/game/42"));
        // The update_need_update key is absent, which shows that the version API was never asked.
        assertFalse(launcher.getSharedPreferences("account_info", 0).contains("update_need_update"));

        // a push notification reaching the running launcher opens its URL at once
        controller.newIntent(new Intent(launcher, LauncherActivity.class).putExtra(LauncherActivity.ARGS_FROM_NOTIFICATION, true)
                .putExtra(LauncherActivity.ARGS_FROM_NOTIFICATION_URL, "http://gc.portal.example/news/7"));
        // Runs the work that the new intent posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(launcher).getNextStartedActivity().getStringExtra("args_url").startsWith("http://gc.portal.example/news/7"));
    }

    /** Only a START_GAME intent with a hgame:// URL, or a push intent with its flag, skips the user-version API. */
    @Test
    public void entryIntentsThatDoNotCountAskTheServer() {
        Intent[] plain = {
                new Intent(Intent.ACTION_VIEW, Uri.parse("hgame://http://gc.portal.example/game/42")),
                new Intent("com.zenvivel.hgame.sdk.START_GAME", Uri.parse("http://gc.portal.example/game/42")),
                new Intent("com.zenvivel.hgame.sdk.START_GAME", Uri.parse("hgame://")),
                new Intent().putExtra(LauncherActivity.ARGS_FROM_NOTIFICATION_URL, "http://gc.portal.example/news/7"),
        };
        for (Intent intent : plain) {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
            SharedPreferences sp = launcher.getSharedPreferences("account_info", 0);
            // The key appearing proves that the version API was asked and answered for this
            // intent.
            GameCentreSteps.until("the user-version answer", () -> sp.contains("update_need_update"));
            assertTrue(GameCentreSteps.nextStarted(launcher).getStringExtra("args_url").startsWith(Config.BASE_HGAME_URL));
            // Clears the preferences synchronously so that the next intent's wait cannot pass on a
            // key left over from this one.
            sp.edit().clear().commit();
        }
    }

    /** Back exits only when pressed again within 2.5 s (of wall-clock time). */
    @Test
    public void backExitsOnlyWithinTwoAndAHalfSeconds() throws InterruptedException {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Real sleep, because the window is measured in wall-clock time; 2.6 s is just past the
        // 2.5 s limit, so the next press counts as a new first press.
        Thread.sleep(2600);
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(launcher.isFinishing());
        // This press comes right after the previous one, inside the window, so the launcher
        // finishes.
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(launcher.isFinishing());
    }
}
