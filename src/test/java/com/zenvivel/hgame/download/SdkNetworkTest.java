/*
 * Robolectric tests run the SDK's HTTP calls against a local server from StandInServer. One checks
 * that the new-game indicator fires only once. Another maps three kinds of failure to onFail codes
 * and checks that the Rx form emits null. The last serves a download slowly so it can be paused,
 * checks the pause record in preferences, and resumes it through MicroClientManager. This object
 * is registered on EventBus during the download test, and its onEvent methods collect progress and
 * finish events for waitUntil to inspect.
 */
package com.zenvivel.hgame.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenvivel.hgame.MicroClientManager;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.sdk.model.NewGameRequest;
import com.zenvivel.hgame.sdk.plugin.ext.login.WXAuthToken;
import com.zenvivel.hgame.sdk.util.ApiRequest;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.sdk.util.Config;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;
import com.zenvivel.strong.sdk.HGameCallbackListener;
import com.zenvivel.strong.sdk.HGameSDKAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import standin.SdkApi;
import standin.StandInServer;

/** The SDK's network calls against the stand-in server: new-game indicator, API replies, resumable downloads. */
@RunWith(RobolectricTestRunner.class)
public class SdkNetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because event handlers may add from another thread while waitUntil reads on the
     * test thread.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * Polls up to 500 times 20 ms (about 10 s), idling the main looper each round, and asserts the
     * condition once more at the end.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition never held", condition.call());
    }

    @Test
    public void newGameIsAnnouncedOnce() throws Exception {
        SdkApi.install(StandInServer.start());
        // The app key set here shows up as the appkey query parameter of the announced game URL.
        HGameSDKAndroid.init("key1");
        final List<String> shown = new ArrayList<String>();
        HGameCallbackListener.INewGameIndicator indicator = new HGameCallbackListener.INewGameIndicator() {
            public void onNewGameIndicator(int id, String name, String url, String logo, String summary) {
                shown.add(id + " " + name + " " + url);
            }
        };
        HGameSDKAndroid.getNewGameIndicator(context, indicator);
        waitUntil(() -> !shown.isEmpty());
        assertEquals("[102 三国 http://gc.portal.example/game/102/index.html?appkey=key1]", shown.toString());
        HGameSDKAndroid.getNewGameIndicator(context, indicator);
        // Gives the second request about 1 s (50 rounds of 20 ms) to answer before checking it
        // added nothing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shown.size());
    }

    /** An API answer: "ok <value>" or "fail <code> <message>". */
    private <T> String call(String url, com.zenvivel.hgame.model.InputBuilder input, Class<T> clazz, boolean weChat) throws Exception {
        final List<String> answer = new ArrayList<String>();
        ApiRequest<T> request = new ApiRequest<T>(context, weChat ? new ApiRequest.WXTokenParser() : null) {
            @Override
            protected void onSuccess(T response) {
                answer.add("ok " + new Gson().toJson(response));
            }

            @Override
            protected void onFail(int code, String message, String data) {
                answer.add("fail " + code + " " + message);
            }
        };
        request.callApi(url, input, clazz);
        waitUntil(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void apiFailuresReachOnFail() throws Exception {
        SdkApi.install(StandInServer.start());
        WXAuthToken.Input token = new WXAuthToken.Input();
        token.setAppid("wx1");
        token.setSecret("s");
        token.setGrant_type("authorization_code");
        // The error code and message come from the body of the WeChat token reply.
        assertEquals("fail 40029 invalid code", call(Config.APP_WEIXIN_CALLBACK_URL, token, WXAuthToken.class, true));
        NewGameRequest.Input input = new NewGameRequest.Input();
        // An empty input has no appkey, which the server answers with code 1001.
        assertEquals("fail 1001 appkey missing", call(Config.HGAME_NEW_GAME, input, NewGameRequest.class, false));
        // An unknown path gives code -1 with the network-failure message.
        assertEquals("fail -1 网络连接失败", call("http://gc.portal.example/api/none", input, NewGameRequest.class, false));

        // The app's Rx form emits null when the call failed.
        final List<NewGameRequest> emitted = Collections.synchronizedList(new ArrayList<NewGameRequest>());
        // The app's own ApiRequest in utils, not the SDK's; its Rx form turns a failure into a
        // null item.
        new com.zenvivel.hgame.utils.ApiRequest<NewGameRequest>(context).callApiWithRx("http://gc.portal.example/api/none",
                input, NewGameRequest.class).subscribe(emitted::add);
        waitUntil(() -> !emitted.isEmpty());
        assertEquals("[null]", emitted.toString());
    }

    /**
     * EventBus finds these handlers by their onEvent name when register(this) is called.
     */
    public void onEvent(DownloadService.DownloadProgressInfo progress) {
        events.add(progress);
    }

    public void onEvent(DownloadBaseInfo done) {
        events.add(done);
    }

    @Test
    public void downloadPausesIntoTheRecordAndResumesFromIt() throws Exception {
        // 200 KiB of random bytes from a fixed seed, so the content is the same on every run.
        final byte[] data = new byte[200 * 1024];
        new java.util.Random(7).nextBytes(data);
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        // Sends the file from the byte named by a "bytes=N-" Range header, or from 0 without one.
        // It answers 206 for a partial body and 200 for the whole one. It writes 4096-byte chunks
        // 25 ms apart, so the whole file takes 50 chunks, about 1.25 s, which leaves time to
        // pause.
        StandInServer.start().route("/files/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // String.valueOf records a missing header as "null".
            ranges.add(String.valueOf(range));
            // Drops "bytes=" and the trailing "-", e.g. "bytes=4096-" gives 4096.
            int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            exchange.getResponseHeaders().set("ETag", "\"v1\"");
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, data.length - from);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int i = from; i < data.length; i += 4096) {
                    out.write(data, i, Math.min(4096, data.length - i));
                    out.flush();
                    Thread.sleep(25);
                }
                out.close();
            } catch (IOException | InterruptedException paused) {
                exchange.close();
            }
        });
        // Registered before the service starts so that no progress event is missed.
        EventBus.getDefault().register(this);
        String root = DownloadUtils.getLocalPathRoot(context);
        Intent start = new Intent(context, DownloadService.class);
        start.putExtra("intent_url", "http://gc.portal.example/files/xwalk.apk");
        start.putExtra("intent_path", root);
        start.putExtra("intent_name", "mc_test.apk");
        ServiceController<DownloadService> running = Robolectric.buildService(DownloadService.class, start).create()
                .startCommand(0, 1);
        waitUntil(() -> !events.isEmpty());
        // Sends intent_type 2 to the running service; the checks below expect it to pause the
        // download.
        running.withIntent(new Intent(context, DownloadService.class).putExtra("intent_type", 2)).startCommand(0, 2);
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferencesHelper.getUserInfoPreName(), 0);
        waitUntil(() -> prefs.contains("last_download_info"));
        PauseDownloadInfo paused = new Gson().fromJson(prefs.getString("last_download_info", ""), PauseDownloadInfo.class);
        File file = new File(root + "mc_test.apk");
        // Paused partway: some bytes but not all, with the full size recorded.
        assertTrue(paused.currentBytes > 0 && paused.currentBytes < data.length && paused.totalBytes == data.length);
        // The partial file on disk is exactly as long as the recorded byte count.
        assertEquals(paused.currentBytes, file.length());
        assertEquals("cancel", CommonUtils.getLastUpdateStatus(context));

        // resumed as the micro client resumes it
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Clears the list so the next started service is the one the resume call starts.
        shadowOf(activity).clearStartedServices();
        new MicroClientManager(activity).resumeLastPausedDownload(paused);
        Intent resume = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DownloadService.class, resume).create().startCommand(0, 1);
        // Progress events come first; a DownloadBaseInfo as the latest event marks the finished
        // download.
        waitUntil(() -> events.get(events.size() - 1) instanceof DownloadBaseInfo);
        EventBus.getDefault().unregister(this);
        // Exactly two requests: the first with no Range, the second from the paused offset.
        assertEquals("[null, bytes=" + paused.currentBytes + "-]", ranges.toString());
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        assertEquals("success " + file.getPath(), CommonUtils.getLastUpdateStatus(context) + " "
                + CommonUtils.getLastUpdateLocalFilePath(context));
        // The pause record is removed once the download succeeds.
        assertTrue(!prefs.contains("last_download_info"));
    }
}
