/*
 * Shows an update dialog that either offers to install an APK already downloaded or starts
 * UpdateService to download one from the given URL. The choice uses the version code stored in the
 * "account_info" preferences and whether the APK exists at the path the download service writes
 * to. forceUpdate removes the way to decline: the install dialog gets no negative button, and the
 * download dialog's negative button finishes the Activity instead of moving on to the game view.
 */
package com.zenvivel.hgame.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zenvivel.hgame.login.LauncherActivity;
import com.zenvivel.hgame.utils.Helper;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;

import java.io.File;

public class AutoUpdate {
	private Context mContext;
	private Handler mUpdateHandler;

	public AutoUpdate(Context context, Handler updateHandler) {
		mContext = context;
		mUpdateHandler = updateHandler;
	}

	public void autoUpdate(String updateDescString, String updateString, boolean forceUpdate) {
		if (TextUtils.isEmpty(updateString)) {
			return;
		}

		SharedPreferences sp = SharedPreferencesHelper.getSharedPreferences(mContext,
				"account_info", Context.MODE_PRIVATE);
		int lastVersionCode = sp.getInt(UpdateUtils.ARGS_VERSION_CODE, 0);
		// Worked cases: stored 0 downloads; stored 12 with installed 11 and the file present
		// offers install; stored 12 without the file, or stored 10 with installed 11, downloads.
		if (lastVersionCode == 0) {
			updateNetWork(updateDescString, updateString, forceUpdate);
		} else if (lastVersionCode >= Helper.getApplicationVersionCode(mContext)) {

			File file = new File(Helper.getLocalPathRoot(mContext) + UpdateUtils.UPDATE_APK_NAME);
			if (file.exists()) {
				updateNative(file, forceUpdate);
			} else {
				updateNetWork(updateDescString, updateString, forceUpdate);
			}
		} else {
			updateNetWork(updateDescString, updateString, forceUpdate);
		}
	}

	private void updateNative(final File file, final boolean forceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新提示");
		builder.setMessage("新版本已下载好，是否现在安装?");

		builder.setPositiveButton("是", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});

		if (!forceUpdate) {
			builder.setNegativeButton("否", null);
		}

		builder.setCancelable(false);
		builder.create().show();
	}

	private void updateNetWork(String desc, final String url, boolean forceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新提示");
		builder.setMessage(desc);
		builder.setPositiveButton("是", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The URL goes under ARGS_UPDATEURL, the extra that
				// BaseUpdateService.onStartCommand reads; while a download is running that service
				// shows a toast instead.
				Intent intent = new Intent(mContext, UpdateService.class);
				intent.putExtra(UpdateUtils.ARGS_UPDATEURL, url);
				mContext.startService(intent);
			}
		});
		builder.setCancelable(false);
		if (forceUpdate) {
			// The forced case casts mContext to Activity, so forced updates need an Activity
			// context.
			builder.setNegativeButton("退出", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					((Activity) mContext).finish();
				}
			});
		} else {
			builder.setNegativeButton("否", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Without a handler, declining just closes the dialog; with one, the launcher
					// is told to open the game view.
					if (mUpdateHandler != null) {
						mUpdateHandler.sendEmptyMessage(LauncherActivity.HANDLER_OPEN_GAME_VIEW);
					}
				}
			});
		}
		builder.setCancelable(false);
		builder.create().show();
	}

}
