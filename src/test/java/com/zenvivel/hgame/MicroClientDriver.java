package com.zenvivel.hgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.zenvivel.hgame.download.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.MicroClientApi;
import standin.StandInServer;

/**
 * Starts MainActivity as the launcher does, with the stand-in server up, and runs the looper; started services are
 * handed to DownloadService (Robolectric records startService calls but runs no service), and every title and message
 * the screen shows is recorded.
 */
public class MicroClientDriver {

    public final MainActivity activity;
    public final List<String> titles = new ArrayList<String>();
    public final List<String> messages = new ArrayList<String>();
    public final List<Intent> serviceIntents = new ArrayList<Intent>();
    private ServiceController<DownloadService> service;

    public static void serverUp() {
        MicroClientApi.install(StandInServer.start());
    }

    public MicroClientDriver() {
        // The watchers attach after create() but before start and resume, so texts set during
        // those steps are recorded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        record(R.id.info_text_title, titles);
        record(R.id.info_text_message, messages);
        controller.start().resume().visible();
    }

    private void record(int id, final List<String> into) {
        TextView view = (TextView) activity.findViewById(id);
        // Text already set during create is taken now, since the watcher sees only later changes.
        if (view.length() > 0) into.add(view.getText().toString());
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Empty texts and immediate repeats are skipped, so each shown step appears once.
                if (s.length() > 0 && (into.isEmpty() || !into.get(into.size() - 1).equals(s.toString())))
                    into.add(s.toString());
            }
        });
    }

    /** Runs the main looper and the started services until the condition holds (at most 20 s). */
    public void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Intents for other services are taken off the queue and dropped.
                if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) continue;
                serviceIntents.add(intent);
                // One service instance receives every intent, as a running service would, with
                // startId counting up from 1.
                if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
                service.withIntent(intent).startCommand(0, serviceIntents.size());
            }
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out; titles " + titles + ", messages " + messages);
            // The sleep gives work on other threads time to progress between looper runs.
            Thread.sleep(20);
        }
    }

    /** The next activity the flow started (the game page or the installer), or null. */
    public static Intent startedActivity() {
        // peek leaves the intent queued, so tests can still take it with getNextStartedActivity.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
