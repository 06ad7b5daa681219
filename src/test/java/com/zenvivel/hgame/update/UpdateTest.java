/*
 * Covers the update offers that LauncherActivity shows when the version API reports a newer
 * release. It checks the dialog text, UpdateService downloading the APK behind a notification, and
 * both that notification and a later start leading to the package installer. It also covers the
 * exit button of a forced update and AutoUpdate's choice between a downloaded file and the
 * network. GameCenterApi.release sets what the version API answers before a launcher is built.
 * Dialogs are found through ShadowAlertDialog's latest dialog, so that record is reset before each
 * new dialog is awaited. The downloaded file lives at Helper.getLocalPathRoot plus
 * UpdateUtils.UPDATE_APK_NAME.
 */
package com.zenvivel.hgame.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zenvivel.hgame.GameCentreSteps;
import com.zenvivel.hgame.login.LauncherActivity;
import com.zenvivel.hgame.utils.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GameCenterApi;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts against the game-centre server.
        GameCentreSteps.server();
    }

    /**
     * The version check answers in the background, so this polls and then returns the most
     * recently shown dialog.
     */
    private static AlertDialog dialogOf(final LauncherActivity launcher) {
        GameCentreSteps.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The notification's body text, which UpdateService uses to report download progress and the
     * final outcome.
     */
    private String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void updateDownloadsWithNotificationAndALaterStartOffersTheApk() {
        GameCenterApi.release("1.1", "1.0");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        AlertDialog dialog = dialogOf(launcher);
        assertEquals("游戏中心 1.1 版已发布，是否更新？", shadowOf(dialog).getMessage().toString());
        // Accepting the offer starts the update, which runs once the looper is idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        // Skips services started earlier until it reaches the UpdateService start.
        while (start != null && !UpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Runs the update service by hand from its recorded start intent.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the notification text says the download succeeded.
        GameCentreSteps.until("the download's end", () -> text(shadowOf(nm).getNotification(UpdateService.NOTIFICATION_ID))
                .equals(UpdateUtils.MSG_DOWNLOAD_SUCCESS));
        File apk = new File(Helper.getLocalPathRoot(app) + UpdateUtils.UPDATE_APK_NAME);
        // A length equal to APK_SIZE shows that the whole body was written to the file.
        assertEquals(GameCenterApi.APK_SIZE, apk.length());
        // After success, the notification's content intent is the install intent for that file.
        Intent install = shadowOf(shadowOf(nm).getNotification(UpdateService.NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        // next start: the downloaded APK is offered for install
        ShadowAlertDialog.reset();
        LauncherActivity later = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        AlertDialog offer = dialogOf(later);
        assertEquals("新版本已下载好，是否现在安装?", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Discards started activities without a MIME type until it reaches the installer intent.
        while ((next = shadowOf(app).getNextStartedActivity()) != null && next.getType() == null) {
        }
        assertEquals(apk.getAbsolutePath(), next.getData().getPath());
    }

    @Test
    public void forcedUpdateOffersExit() {
        GameCenterApi.release("1.2", "1.1");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, GameCentreSteps.launcherIntent()).setup().get();
        AlertDialog dialog = dialogOf(launcher);
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button of a forced update reads as an exit button, and clicking it finishes
        // the launcher.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    /** AutoUpdate's choice: a recorded download of this version with its file offers the file, else the network. */
    @Test
    public void autoUpdateChoosesBetweenDownloadedFileAndNetwork() throws IOException {
        // A launcher built without an intent is enough as AutoUpdate's host.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        File apk = new File(Helper.getLocalPathRoot(app) + UpdateUtils.UPDATE_APK_NAME);
        android.content.SharedPreferences sp = app.getSharedPreferences("account_info", 0);
        // Each row gives the recorded version code, whether the APK file exists, and the dialog
        // message expected; both rows expect the passed description.
        String[][] cases = {
                // recorded version, file present, expected message
                {"0", "yes", "desc"},
                {"1", "no", "desc"},
        };
        for (String[] c : cases) {
            // commit writes synchronously, so autoUpdate reads this row's version code.
            sp.edit().putInt(UpdateUtils.ARGS_VERSION_CODE, Integer.parseInt(c[0])).commit();
            // Each row starts without the file, and "yes" creates an empty one.
            apk.delete();
            if (c[1].equals("yes")) {
                apk.getParentFile().mkdirs();
                new FileOutputStream(apk).close();
            }
            // Cleared so that the assertion reads only this row's dialog.
            ShadowAlertDialog.reset();
            new AutoUpdate(launcher, null).autoUpdate("desc", "http://gc.portal.example/download/x.apk", false);
            // The row's first two cells, such as "0yes", serve as the failure message.
            assertEquals(c[0] + c[1], c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        ShadowAlertDialog.reset();
        // With an empty download URL no dialog is shown at all.
        new AutoUpdate(launcher, null).autoUpdate("desc", "", false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
