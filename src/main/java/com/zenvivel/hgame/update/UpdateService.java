package com.zenvivel.hgame.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.zenvivel.hgame.R;
import com.zenvivel.hgame.utils.Helper;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;

import java.io.File;

/**
 * Downloads the new game-centre APK (BaseUpdateService) and shows its progress in a notification; when the
 * download is done the notification offers the install and the version code is kept for AutoUpdate.
 */
public class UpdateService extends BaseUpdateService {
	/**
	 * One fixed id, so each notify replaces the same notification instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 0x7570;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;

	@Override
	protected void createNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Ongoing, so it cannot be swiped away while downloading. The bar starts at 0 of 100.
		mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(UpdateUtils.MSG_TICKER).setContentTitle(UpdateUtils.MSG_TICKER)
				.setContentText(UpdateUtils.MSG_IS_DOWNLOADING).setProgress(100, 0, false).setOngoing(true);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@Override
	protected void onUpdateProgress(int progress) {
		// progress is a percent, 0 to 100, matching the max of 100.
		mBuilder.setProgress(100, progress, false).setContentText(UpdateUtils.MSG_IS_DOWNLOADING + " " + progress + "%");
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	@Override
	protected void onDownloadEnd(File saveFile) {
		// setProgress(0, 0, false) removes the bar, and auto-cancel closes the notification once
		// it is tapped.
		mBuilder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true);
		// A null file means the download failed, so no install intent is attached.
		if (saveFile == null) {
			mBuilder.setContentText(UpdateUtils.MSG_DOWNLOAD_ERROR);
		} else {
			// the APK was fetched while this version runs: AutoUpdate offers it again until a newer version runs
			SharedPreferencesHelper.put(SharedPreferencesHelper.getSharedPreferences(this, SharedPreferencesHelper.SP_ACCOUNT_INFO),
					UpdateUtils.ARGS_VERSION_CODE, Helper.getApplicationVersionCode(this));
			// FLAG_UPDATE_CURRENT refreshes the extras of a pending intent already held under
			// request code 0.
			mBuilder.setContentText(UpdateUtils.MSG_DOWNLOAD_SUCCESS).setContentIntent(PendingIntent.getActivity(this, 0,
					UpdateUtils.getInstallIntent(saveFile), PendingIntent.FLAG_UPDATE_CURRENT));
		}
		// Same id, so the final state replaces the progress notification.
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
