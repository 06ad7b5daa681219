/*
 * Robolectric tests run the start flow of MainActivity through MicroClientDriver against releases
 * published with MicroClientApi. They check the titles the screen showed in order, the activity
 * the flow started, and the install intents. setUp starts the server and publishes release 1.0 of
 * 100000 before each case; a test may publish another release on top. The engine case forces xwalk
 * mode with a shadow of MCConfigXmlParser. It then starts three drivers in a row, which share one
 * application's preferences, files and started-activity queue.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;
import com.zenvivel.strong.sdk.HGameSDKAndroid;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import standin.MicroClientApi;

/** Program 1 started through MainActivity: no update, an update, the engine download. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFlowTest {

    @Before
    public void setUp() {
        MicroClientDriver.serverUp();
        MicroClientApi.release("100000", "1.0");
    }

    @Test
    public void noUpdateOpensTheGamePage() throws Exception {
        final MicroClientDriver run = new MicroClientDriver();
        run.runUntil(() -> MicroClientDriver.startedActivity() != null);

        // Exact order of titles; the driver skips a title equal to the last one recorded, so
        // repeats do not show.
        assertEquals("[正在初始化游戏引擎, 请求游戏引擎版本更新, 打开游戏中]", run.titles.toString());
        Intent game = MicroClientDriver.startedActivity();
        assertEquals(HGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("http://gc.portal.example/game/index/gameid/200001", game.getStringExtra("args_url"));
        // MainActivity finishes itself once it has opened the game page.
        assertTrue(run.activity.isFinishing());
        assertEquals("wxaee3098921bb4bbf", HGameSDKAndroid.gethGameWXAppKey());
    }

    @Test
    public void newVersionIsDownloadedAndInstalled() throws Exception {
        // Overrides the 1.0 release from setUp, so the version check has a newer release to offer.
        MicroClientApi.release("100000", "1.1");
        final MicroClientDriver run = new MicroClientDriver();
        run.runUntil(() -> MicroClientDriver.startedActivity() != null);

        assertTrue(run.titles.toString(), run.titles.contains("下载最新游戏引擎中"));
        // The last progress message must be digits, " %  (", one digit and "M)", e.g. "100 %
        // (5M)".
        assertTrue(run.messages.toString(), run.messages.get(run.messages.size() - 1).matches("\\d+ %  \\(\\dM\\)"));
        Intent install = MicroClientDriver.startedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets the complete file: its length equals the size the server serves.
        assertEquals(MicroClientApi.UPDATE_SIZE, new File(install.getData().getPath()).length());
        assertTrue(install.getData().getPath().contains("mc_update_"));
    }

    /** Test stand-in for the config values of an engine client (openGameType xwalk, coreType webview). */
    @Implements(MCConfigXmlParser.class)
    public static class EngineClientConfig {
        /**
         * The parser instance being shadowed; the reflector call below runs its real parse on it.
         */
        @RealObject
        MCConfigXmlParser real;

        @Implementation
        public void parse(Activity activity) {
            // Runs the real XML parse first and then overrides two values; setting them before the
            // parse would let the parsed values replace them.
            reflector(Parser.class, real).parse(activity);
            MCConfig.getInstance().setMcOpenGameType(MCConfig.MC_OPEN_GAME_TYPE_XWALK);
            MCConfig.getInstance().setMcCoreType(MCConfig.MC_CORE_TYPE_NORMAL);
        }

        @ForType(MCConfigXmlParser.class)
        interface Parser {
            @Direct
            void parse(Activity activity);
        }
    }

    /**
     * instrumentedPackages lets Robolectric apply the shadow to this app class, since a shadow
     * takes effect only on instrumented classes.
     */
    @Test
    @Config(shadows = EngineClientConfig.class, instrumentedPackages = "com.zenvivel.hgame.MCConfigXmlParser")
    public void engineDownloadPausesResumesAndInstalls() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network to anything that asks ConnectivityManager for the
        // active network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // first start: engine request, download with progress, start button after 5 s pauses it and opens the game
        final MicroClientDriver first = new MicroClientDriver();
        // The first progress message means the engine download has begun.
        first.runUntil(() -> !first.messages.isEmpty());
        assertTrue(first.titles.toString(), first.titles.contains("请求游戏高速引擎"));
        assertEquals("游戏高速引擎拼命加载中", first.titles.get(first.titles.size() - 1));
        final View button = first.activity.findViewById(R.id.start_game);
        assertEquals(View.GONE, button.getVisibility());
        // Advances the main looper's clock by 5 s; the start button must be hidden before this and
        // shown after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // Clicking start pauses the download; the run ends once the pause record is saved in
        // preferences.
        first.runUntil(() -> !SharedPreferencesHelper.getSharedPreferences(app,
                SharedPreferencesHelper.getUserInfoPreName(), 0).getString("last_download_info", "").isEmpty());
        // getNextStartedActivity takes the intent off the queue, so the next driver's
        // startedActivity only sees activities it started itself.
        assertEquals(HGameActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.activity.isFinishing());

        // second start: the paused download resumes and the finished engine is installed
        final MicroClientDriver second = new MicroClientDriver();
        second.runUntil(() -> MicroClientDriver.startedActivity() != null);
        // The resumed download's first service intent starts from a nonzero byte offset, not from
        // zero.
        assertTrue(second.serviceIntents.get(0).getLongExtra("intent_current", 0) > 0);
        // Taken off the queue so the third driver's check sees only its own install intent.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(MicroClientApi.ENGINE_SIZE, new File(install.getData().getPath()).length());

        // third start (within 10 days): installed again with no request and no download
        final MicroClientDriver third = new MicroClientDriver();
        third.runUntil(() -> MicroClientDriver.startedActivity() != null);
        // The third start installs the same file the second one downloaded.
        assertEquals(install.getData(), MicroClientDriver.startedActivity().getData());
        // No service start at all means nothing was downloaded on this run.
        assertTrue(third.serviceIntents.isEmpty());
        assertTrue(third.titles.toString(), third.titles.contains("开始安装游戏高速引擎"));
        assertTrue(third.titles.toString(), !third.titles.contains("请求游戏高速引擎"));
    }
}
