/*
 * Checks the push path end to end. The application starts PushService, a poll produces one
 * notification per message id, the notification's content intent reopens LauncherActivity on the
 * message URL, and the next poll is scheduled with AlarmManager. Two tests drive PushHandler
 * directly by sending it Messages with what 1 and a MessageOneData, which tests de-duplication and
 * large-icon loading apart from polling. The last notified id, read back through PushUtils, is the
 * state that silences a repeated id.
 */
package com.zenvivel.hgame.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenvivel.hgame.GameCentreSteps;
import com.zenvivel.hgame.login.LauncherActivity;
import com.zenvivel.hgame.model.MessageOne;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameCenterApi;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void applicationStartsPushWhichNotifiesOncePerMessageAndSchedulesNextPoll() {
        Application app = RuntimeEnvironment.getApplication();
        GameCentreSteps.server();
        // Posts one message before the service runs; the returned id doubles as the notification
        // id.
        String id = GameCenterApi.postMessage("新游戏上线", "http://gc.portal.example/news/1");
        // Robolectric recorded the service start that the application made on creation; the test
        // runs that service by hand next.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());

        // Runs onStartCommand with flags 0 and start id 1, which begins a poll against the server.
        Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by the message id parsed as an int, so an id of "7" is
        // notification 7.
        GameCentreSteps.until("the push notification", () -> shadowOf(nm).getNotification(Integer.parseInt(id)) != null);
        Notification n = shadowOf(nm).getNotification(Integer.parseInt(id));
        assertEquals("新游戏上线", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent[] opened = shadowOf(n.contentIntent).getSavedIntents();
        // The last of the PendingIntent's saved intents is the one that opens the screen.
        Intent open = opened[opened.length - 1];
        assertEquals(LauncherActivity.class.getName(), open.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        GameCentreSteps.until("the next poll", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        // Milliseconds from now until the next poll fires.
        long in = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
        // The trigger must fall more than 110 and at most 120 minutes ahead: 7,200,000 ms passes,
        // and 6,600,000 ms fails.
        assertTrue(in > 110 * 60 * 1000L && in <= 120 * 60 * 1000L);

        // opening the notification starts the launcher, which opens the message's page
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, open).setup().get();
        assertTrue(GameCentreSteps.nextStarted(launcher).getStringExtra("args_url").startsWith("http://gc.portal.example/news/1"));
    }

    /** One notification per message id: the same id again is not shown, a new id is; each opens its own message. */
    @Test
    public void pushHandlerNotifiesEachMessageIdOnce() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The handler is given a created PushService as its host.
        PushHandler handler = new PushHandler(Robolectric.buildService(PushService.class).create().get());
        // Ids 7, 7, 8 and "" produce only two notifications, so both the repeated 7 and the empty
        // id are dropped.
        for (String id : new String[] {"7", "7", "8", ""}) {
            MessageOne.MessageOneData data = new MessageOne.MessageOneData();
            data.id_ = id;
            data.description = "m" + id;
            data.url = "http://gc.portal.example/news/" + id;
            handler.handleMessage(handler.obtainMessage(1, data));
        }
        assertEquals(2, shadowOf(nm).size());
        Intent[] opened = shadowOf(shadowOf(nm).getNotification(7).contentIntent).getSavedIntents();
        // The URL reaches the launcher in the args_from_push_url extra.
        assertEquals("http://gc.portal.example/news/7", opened[opened.length - 1].getStringExtra("args_from_push_url"));
        // The stored last id is "8", so the empty id that came after it did not overwrite it.
        assertEquals("8", PushUtils.getLastNotifiPushId(app));
    }

    /** A message with a logo shows it as the notification's large icon once it is downloaded. */
    @Test
    public void messageLogoBecomesTheLargeIcon() {
        GameCentreSteps.server();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PushHandler handler = new PushHandler(Robolectric.buildService(PushService.class).create().get());
        MessageOne.MessageOneData data = new MessageOne.MessageOneData();
        data.id_ = "9";
        data.logo = GameCenterApi.HOST + "/images/logo-9.png";
        handler.handleMessage(handler.obtainMessage(1, data));
        // The logo is fetched in the background, so the test polls until notification 9 exists and
        // carries a large icon.
        GameCentreSteps.until("the large icon", () -> shadowOf(nm).getNotification(9) != null && shadowOf(nm).getNotification(9).getLargeIcon() != null);
    }
}
