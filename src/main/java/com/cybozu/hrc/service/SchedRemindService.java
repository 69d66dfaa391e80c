/*
 * Polls ScheduleApi for the user's unread count and, when it is non-zero, shows it as the
 * notification's number together with the reminder text and a vibration. Any failure while
 * fetching or parsing leaves the count at 0, so nothing is posted for that round. makeIntent makes
 * a tap open HRC with a "Web" extra.
 */
package com.cybozu.hrc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.cybozu.hrc.R;
import com.cybozu.hrc.activity.HRC;
import com.cybozu.hrc.api.ScheduleApi;

import org.json.JSONObject;

public class SchedRemindService {

	/**
	 * Posts the unread count for mUserId under id 3.
	 */
	public static void refreshData(Context context, String mUserId,
			Notification mNf, NotificationManager mNotificationManager) {
		ScheduleApi api = new ScheduleApi();
		StringBuffer Content = new StringBuffer();
		int num = 0;

		try {
			String response = api.getUnreadMsgInfo(mUserId);
			JSONObject res = new JSONObject(response);
			// Expects the count as an integer under "result". A missing or non-numeric value
			// throws JSONException, which is caught below.
			num = res.getInt("result");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (num != 0) {
			// The title and content both use the reminder string, so the count appears only
			// through mNf.number.
			Content.append(context.getApplicationContext().getText(
					R.string.reminder));
			mNf.icon = R.drawable.icon;
			mNf.number = num;
			mNf.when = System.currentTimeMillis();
			mNf.tickerText = context.getText(R.string.app_name);
			// build() writes into the adopted mNf, which is the object posted next.
			Notification.Builder.recoverBuilder(context, mNf).setSmallIcon(mNf.icon).setContentTitle(context.getApplicationContext()
					.getText(R.string.reminder)).setContentText(Content).setContentIntent(makeIntent(context)).build();
			mNotificationManager.notify(3, mNf);
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = { 800, 50, 400, 30 };
			vibrator.vibrate(pattern, -1);
		}

	}

	private static PendingIntent makeIntent(Context context) {
		Intent intent = new Intent(context, HRC.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 3, the notification's id, so the other HRC intents do not replace this
		// extra through FLAG_UPDATE_CURRENT.
		intent.putExtra("Web", "web");
		return PendingIntent.getActivity(context, 3,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
