/*
 * Background service, run at once or by alarm, that fetches one push message and reschedules
 * itself. Each run pauses two seconds on the worker thread, checks the network, then sends the API
 * request; the success callback hands the message data to a PushHandler created in onCreate, which
 * shows the notification on the main thread. It then schedules the next run two hours later with a
 * one-shot alarm, so the chain continues only while runs find a network; a run without network
 * cancels the pending alarm.
 */
package com.zenvivel.hgame.push;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvivel.hgame.Config;
import com.zenvivel.hgame.model.MessageOne;
import com.zenvivel.hgame.utils.ApiRequest;
import com.zenvivel.hgame.utils.Helper;

public class PushService extends IntentService {
	private final static int HANDLER_SENT_MESSAGE = 1;
	private final static String LAST_NOTIFICATION_TIME = "last_notification_time";
	private final static String LAST_NOTIFICATION_ID = "last_notification_id";
	/**
	 * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000, well within int range.
	 */
	private final static int mInterval = 2 * 60 * 60 * 1000;
	private Context mContext;
	private Handler mHandler;

	public PushService() {
		super("message_one");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (Helper.isNetworkAvailable(mContext)) {
			requestMessageOne();
			startPush();
		} else {
			cancel(mContext);
		}
	}

	private void requestMessageOne() {
		ApiRequest<MessageOne> request = new ApiRequest<MessageOne>(mContext) {
			@Override
			protected void onSuccess(MessageOne responseData) {
				super.onSuccess(responseData);

				MessageOne.MessageOneData messageOneData = responseData.data;

				// The what value must equal PushHandler's HANDLER_SENT_MESSAGE (1); any other
				// value falls to its default branch and the data is dropped.
				Message message = mHandler.obtainMessage(HANDLER_SENT_MESSAGE);
				message.obj = messageOneData;
				mHandler.sendMessage(message);
			}

			@Override
			protected void onFail(int code, String message, String data) {
				super.onFail(code, message, data);
			}
		};

		MessageOne.Input input = new MessageOne.Input();

		request.callApi(Config.MESSAGE_ONE_URL, input, MessageOne.class);
	}

	/**
	 * 停止push
	 */
	public static void cancel(Context context) {
		PendingIntent pintent = PendingIntent.getService(context, 0, new Intent(context, PushService.class),
				PendingIntent.FLAG_NO_CREATE);
		PushUtils.alarmCancel(context, pintent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// Built here on the main thread so the handler posts to the main looper; onHandleIntent
		// relies on both fields being set.
		mHandler = new PushHandler(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void startPushService(Context context) {
		startPushService(context, 0);
	}

	/**
	 * 设置 push 间隔
	 */
	public static void startPushService(Context context, int interval) {
		Intent intent = new Intent(context, PushService.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		// With interval 0 (the one-argument overload) the service starts now and any pending alarm
		// is cleared; with 7,200,000 it runs two hours later.
		if (interval <= 0) {
			PushUtils.alarmCancel(context, pendingIntent);
			context.startService(intent); // 立即启动
		} else {
			PushUtils.alarmStart(context, pendingIntent, interval);
		}
	}

	/**
	 * 开启 message_one push
	 * 
	 * <pre>
	 * 调用一次下次一定时间之后才会再进行 push
	 * </pre>
	 */
	private void startPush() {
		if (Helper.isNetworkAvailable(mContext)) {
			startPushService(getApplicationContext(), mInterval); // 每隔2小时才push一次
		}
	}

}
