package com.zenvivel.hgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.lib.cache.FileLoader;
import com.android.lib.utils.CacheUtil;
import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GameCenterApi;
import standin.StandInServer;

/** The game centre's test steps: the stand-in server, the launcher intent, waiting on the looper and background threads. */
public final class GameCentreSteps {

    public static StandInServer server() {
        // The queue is renewed before the server starts, so no request of an earlier test reaches
        // it.
        newVolleyQueue();
        StandInServer server = StandInServer.start();
        GameCenterApi.install(server);
        GameCenterApi.release("1.0", "1.0");
        return server;
    }

    /** The Volley queue (CacheUtil's, kept by FileLoader too) outlives a test, but the answers it posted to the main
     * looper are dropped when the test ends, and a request whose answer was dropped holds its URL, so that a later
     * request for it waits forever: each test starts on a new queue. */
    private static void newVolleyQueue() {
        try {
            // Static fields, so they are read and written with a null instance.
            Field queue = CacheUtil.class.getDeclaredField("requestQueue");
            Field loaderQueue = FileLoader.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            loaderQueue.setAccessible(true);
            RequestQueue old = (RequestQueue) queue.get(null);
            if (old != null) {
                // Stops the old queue's dispatcher threads.
                old.stop();
            }
            queue.set(null, null);
            // The loader keeps the same queue, so its field is cleared too.
            loaderQueue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's intent: MAIN/LAUNCHER on the alias .login.LogoActivity. */
    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zenvivel.hgame", "com.zenvivel.hgame.login.LogoActivity");
    }

    /** Runs the main looper (its clock 100 ms a step) and lets background threads work
     * (10 ms of real time a step) until done holds, for at most 15 s of real time. */
    public static void until(String what, BooleanSupplier done) {
        for (int step = 0; !done.getAsBoolean(); step++) {
            // 1500 steps of 10 ms sleep give about 15 s of real time, while the looper clock moves
            // on 150 s.
            if (step > 1500) {
                fail("timed out waiting for " + what);
            }
            // Moving the clock forward lets delayed posts run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Intent nextStarted(final Activity activity) {
        until("an activity started by " + activity, () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The peek leaves the intent in place, and this call takes it off.
        return shadowOf(activity).getNextStartedActivity();
    }
}
