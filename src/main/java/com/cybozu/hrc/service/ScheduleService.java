/*
 * Fetches schedules from ScheduleApi and, when any come back, posts one notification with
 * vibration. The title lists their titles and the content lists their memos and sites. Ids of the
 * returned schedules go into the tap intent, so HRC receives them under the "id" extra. Errors are
 * caught and printed, leaving no notification for that round.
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
import com.cybozu.hrc.bean.Settings;
import com.cybozu.hrc.bean.json.ScheduleBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleService {

	public static void refreshData(Context context, String mToken,
			String mTokenAccess, Settings mSettings, Notification mNf,
			NotificationManager mNotificationManager) {
		ScheduleApi sche = new ScheduleApi();

		try {
			// The interval setting is multiplied by 60 and sent as a string: an interval of 5
			// sends "300".
			String response = sche
					.getSchedule(mToken, mTokenAccess, String.valueOf(mSettings
							.getIntervalTime() * 60));

			JSONObject res = new JSONObject(response);

			StringBuffer Title = new StringBuffer();
			StringBuffer Content = new StringBuffer();
			ArrayList<String> Id = new ArrayList<String>();

			if (!res.isNull("result")
					&& (res.getJSONArray("result").length() > 0)) {
				JSONArray results = res.getJSONArray("result");

				for (int i = 0; i < results.length(); i++) {
					ScheduleBean schedule = new ScheduleBean(results.getJSONObject(i));
					Title.append(schedule.getSchedTitle()).append(", ");
					// Each schedule adds "memo site, " to the content, and Id keeps the same order
					// as the titles.
					Content.append(schedule.getSchedMemo()).append(" ")
							.append(schedule.getSchedSite()).append(", ");
					Id.add(String.valueOf(schedule.getId()));
				}

				// Only the comma of each last separator is removed: "Meet, Lunch, " becomes "Meet,
				// Lunch ".
				Title.delete(Title.length() - 2, Title.length() - 1);
				Content.delete(Content.length() - 2, Content.length() - 1);

				mNf.icon = R.drawable.icon;
				mNf.number = results.length();
				mNf.when = System.currentTimeMillis();
				mNf.tickerText = context.getText(R.string.app_name);
				// build() fills the adopted mNf in place, and that object is then posted under id
				// 0.
				Notification.Builder.recoverBuilder(context, mNf).setSmallIcon(mNf.icon).setContentTitle(Title).setContentText(Content)
						.setContentIntent(makeIntent(Id, context)).build();
				mNotificationManager.notify(0, mNf);
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				long[] pattern = { 800, 50, 400, 30 };
				vibrator.vibrate(pattern, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static PendingIntent makeIntent(ArrayList<String> Id,
			Context context) {
		Intent intent = new Intent(context, HRC.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0, the notification's id; the other HRC intents have their own, so this
		// replaces only its own extras.
		intent.putStringArrayListExtra("id", Id);
		return PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
