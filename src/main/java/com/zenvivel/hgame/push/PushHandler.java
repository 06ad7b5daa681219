/*
 * Main-thread handler that receives a fetched push message and shows it as a notification,
 * skipping it when its id equals the last notified id kept in shared preferences; after posting it
 * saves the id.
 */
package com.zenvivel.hgame.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvivel.hgame.model.MessageOne;

public class PushHandler extends Handler {
	private static final int HANDLER_SENT_MESSAGE = 1;
	private Context mContext;

	public PushHandler(PushService pushService) {
		super();
		if (pushService != null) {
			mContext = pushService.getApplicationContext();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case HANDLER_SENT_MESSAGE:
			MessageOne.MessageOneData pushData = (MessageOne.MessageOneData) msg.obj;
			if (pushData != null && !TextUtils.isEmpty(pushData.getId_())) {
				// Only the last id is stored, so with ids 7, 7, 8, 7 the second 7 is skipped but
				// the final 7 is shown again.
				if (!isNotificationed(mContext, pushData.getId_())) {
					PushUtils.showNotification(mContext, pushData);
					PushUtils.setLastNotifiPushId(mContext, pushData.getId_());
				}
			}
			break;
		default:
			break;
		}
	}

	public boolean isNotificationed(Context context, String currentId) {
		if (currentId == null || currentId.equals("")) {
			return false;
		} else {
			return currentId.equals(PushUtils.getLastNotifiPushId(context));
		}
	}

}
