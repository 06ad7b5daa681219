/*
 * Unit tests call MicroClientManager's decision methods directly with a bare Activity and take the
 * first item of each returned Observable. The MCConfig singleton is shared process-wide, so each
 * case sets the open game type it needs before asking. Task actions are compared both to named
 * constants and to raw numbers (5, 6, 7, 9 and 18), as the manager returns them.
 */
package com.zenvivel.hgame;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.model.VersionCheck;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the start flow rests on. */
@RunWith(RobolectricTestRunner.class)
public class MicroClientManagerTest {

    private Activity activity;
    private MicroClientManager manager;
    /**
     * The same singleton the manager reads, so setting a value here changes what the manager
     * decides.
     */
    private final MCConfig config = MCConfig.getInstance();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        manager = new MicroClientManager(activity);
    }

    /**
     * Blocks until the Observable emits and returns its first item; it throws if none is emitted.
     */
    private static MicroClientManager.Task first(rx.Observable<MicroClientManager.Task> tasks) {
        return tasks.toBlocking().first();
    }

    @Test
    public void openGameTypeFromConfig() {
        String[] types = {"webview", "x5", "xwalk", ""};
        // "webview" and an empty string both map to 1, "x5" to 2 and "xwalk" to 3.
        int[] expected = {1, 2, 3, 1};
        for (int i = 0; i < types.length; i++) {
            config.setMcOpenGameType(types[i]);
            assertEquals(types[i], expected[i], (int) manager.getOpenGameTypeFromConfig(config));
        }
    }

    @Test
    public void versionCheckResultGivesTheNextTask() {
        config.setMcOpenGameType("webview");
        VersionCheck reply = new VersionCheck();
        reply.data.isNew = 1;
        reply.data.update_url = "http://gc.portal.example/mc/apk/mc_100000_1.1.apk";
        MicroClientManager.Task task = first(manager.handleVersionCheckResult(reply));
        assertEquals(MicroClientManager.MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD, task.getTaskAction());
        assertEquals(reply.data.update_url, task.getTaskData());

        // isNew is still 1, but an empty update URL gives 6 instead of a download.
        reply.data.update_url = "";
        assertEquals(6, first(manager.handleVersionCheckResult(reply)).getTaskAction());
        reply.data.isNew = 0;
        reply.data.update_url = "http://gc.portal.example/mc/apk/x.apk";
        assertEquals(6, first(manager.handleVersionCheckResult(reply)).getTaskAction());
        // a failed request arrives as null
        assertEquals(6, first(manager.handleVersionCheckResult(null)).getTaskAction());
        config.setMcOpenGameType("x5");
        assertEquals(7, first(manager.handleVersionCheckResult(null)).getTaskAction());

        // the engine request: an engine URL starts its download, none opens the game
        assertEquals(6, first(manager.handleXwalkDownloadResult(reply)).getTaskAction());
        reply.data.xwalk_url = "http://gc.portal.example/mc/apk/xwalk_arm_23.53.apk";
        MicroClientManager.Task download = first(manager.handleXwalkDownloadResult(reply));
        assertEquals(MicroClientManager.MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD, download.getTaskAction());
        assertEquals(reply.data.xwalk_url, download.getTaskData());
    }

    @Test
    public void lastRequestCheckChoosesInstallResumeOrRequest() {
        SharedPreferences prefs = SharedPreferencesHelper.getSharedPreferences(activity,
                SharedPreferencesHelper.getUserInfoPreName(), 0);
        // With nothing saved the check is false, and false always gives task 9, a new request.
        assertEquals(false, manager.checkLastRequest().toBlocking().first());
        assertEquals(9, first(manager.handleLastRequest(false)).getTaskAction());
        // A request 11 days old (950,400,000 ms back) counts as too old, so the check is still
        // false.
        prefs.edit().putLong("last_request_time", System.currentTimeMillis() - 11L * 24 * 3600 * 1000).commit();
        assertEquals(false, manager.checkLastRequest().toBlocking().first());

        // The returned time is what later file names must carry to count as this request's
        // download.
        long time = manager.saveLastRequestInfo(new VersionCheck.VersionCheckData());
        assertEquals(true, manager.checkLastRequest().toBlocking().first());
        // within 10 days, nothing downloaded or paused: ask again
        assertEquals(9, first(manager.handleLastRequest(true)).getTaskAction());
        // a paused download of that request is resumed
        PauseDownloadInfo paused = new PauseDownloadInfo();
        paused.baseUrl = "http://gc.portal.example/mc/apk/xwalk_arm_23.53.apk";
        paused.currentBytes = 1000;
        prefs.edit().putString("last_download_info", new Gson().toJson(paused)).commit();
        MicroClientManager.Task resume = first(manager.handleLastRequest(true));
        // 18 resumes, with the saved PauseDownloadInfo as task data.
        assertEquals(18, resume.getTaskAction());
        assertEquals(paused.baseUrl, ((PauseDownloadInfo) resume.getTaskData()).baseUrl);
        // the finished download of that request is installed; one of an older request is not
        manager.saveXwalkDownloadInfo("/files/mc_xwalk_" + (time - 1) + ".apk");
        assertEquals(18, first(manager.handleLastRequest(true)).getTaskAction());
        manager.saveXwalkDownloadInfo("/files/mc_xwalk_" + time + ".apk");
        MicroClientManager.Task install = first(manager.handleLastRequest(true));
        // Only a path with exactly the saved time gives 5, install, with that path as data.
        assertEquals(5, install.getTaskAction());
        assertEquals("/files/mc_xwalk_" + time + ".apk", install.getTaskData());
    }
}
