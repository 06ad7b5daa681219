/*
 * Helpers for the push flow: alarm scheduling, the last notified id kept in default shared
 * preferences, and building the notification. showNotification posts a notification using the
 * data's id as both notification id and request code; when the data has a logo it also downloads
 * the image asynchronously and reposts the same id with a large icon. The id must parse as an int,
 * since it goes through Integer.parseInt.
 */
package com.zenvivel.hgame.push;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.android.lib.cache.FileLoader;
import com.android.lib.cache.FileRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvivel.hgame.R;
import com.zenvivel.hgame.login.LauncherActivity;
import com.zenvivel.hgame.model.MessageOne;
import com.zenvivel.hgame.utils.ImageUtils;

import java.io.File;
import java.util.Calendar;

public class PushUtils {

	/**
	 * 开启闹钟服务
	 */
	public static void alarmStart(Context context, PendingIntent pendingIntent, int interval) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancelling first keeps at most one pending alarm for this pending intent; the alarm then
		// fires once at now plus interval, e.g. 7,200,000 ms gives two hours from now, waking the
		// device.
		alarmManager.cancel(pendingIntent);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.MILLISECOND, interval); // interval毫秒后启动

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	/**
	 * 取消闹钟服务
	 */
	public static void alarmCancel(Context context, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	public static void setLastNotifiPushId(Context context, String lastId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() writes synchronously, so a following getLastNotifiPushId sees the new id.
		sp.edit().putString("last_message_one_id", lastId).commit();
	}

	public static String getLastNotifiPushId(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when nothing has been stored yet, which never matches a
		// non-empty id.
		return sp.getString("last_message_one_id", "");
	}

	/**
	 * 显示 Notification
	 * 
	 * @param context
	 * @param data
	 *            消息推送参数
	 */
	public static void showNotification(final Context context, final MessageOne.MessageOneData data) {
		boolean isLargeIcon = true;
		if (TextUtils.isEmpty(data.getLogo())) {
			isLargeIcon = false;
		}

		// One builder is shared by the immediate notify below and the later icon callback, which
		// rebuilds from it.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText(data.description);

		if (isLargeIcon) {
			new FileLoader(context, new Response.Listener<byte[]>() {
				@Override
				public void onResponse(byte[] response) {
					// The image is saved under the external storage directory in DCIM/strong,
					// named by the logo string's hash code, so the same logo maps to the same
					// file.
					File file = FileRequest.getFile(response,
							Environment.getExternalStorageDirectory().getPath() + "/DCIM/strong",
							String.valueOf(data.getLogo().hashCode()));

					Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 100, 100);
					builder.setLargeIcon(bitmap);
					// 图标下载完成后重新显示通知以带上图标（已显示时不再提醒）
					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
							.notify(Integer.parseInt(data.getId_()), builder.setOnlyAlertOnce(true).build());
					// Resets the flag so the shared builder does not keep suppressing alerts.
					builder.setOnlyAlertOnce(false);
				}
			}, new Response.ErrorListener() {
				// Download errors are ignored; the notification stays without a large icon.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			}).get(data.getLogo());
		}

		Intent intent = new Intent(context, LauncherActivity.class);
		intent.putExtra("args_from_push", true);
		intent.putExtra("args_from_push_url", data.getUrl());

		// 需要设置Flags(标志),设置之后,当应用程序退出之后，点击通知栏消息,回到的是当前的控制台界面，而不是启动当前应用程序
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// 上下文对象，用于管理activity栈的状态,根据不同的layer(activity)来展示不同的页面
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(LauncherActivity.class);
		stackBuilder.addNextIntent(intent);

		// The request code equals the notification id, so each id gets its own pending intent and
		// FLAG_UPDATE_CURRENT replaces the extras when the same id returns; id "12" gives request
		// code 12 and notification 12.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(Integer.parseInt(data.getId_()), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		builder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(Integer.parseInt(data.getId_()), builder.build());
	}
}
