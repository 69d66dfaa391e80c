/*
 * Fetches the accepted private message list from SinaApi, passing the interval setting, and turns
 * a non-empty result into a single notification with vibration. refreshData joins sender names
 * into the title and message texts into the content. It fills the shared Notification passed in
 * and posts it, with makeIntent supplying a tap target that opens PrivateMessageList. Any failure
 * while fetching, parsing or posting is caught and printed, so nothing is shown for that round.
 */
package com.cybozu.hrc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.cybozu.hrc.R;
import com.cybozu.hrc.activity.PrivateMessageList;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.bean.Settings;
import com.cybozu.hrc.bean.json.MessageBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateMessageService {

	public static void refreshData(Context context, String mToken,
			String mTokenAccess, Settings mSettings, Notification mNf,
			NotificationManager mNotificationManager) {
		SinaApi api = new SinaApi();

		try {
			String response = api.getPrivateAcptList(mToken, mTokenAccess,
					mSettings.getIntervalTime());

			JSONObject res = new JSONObject(response);

			StringBuffer Title = new StringBuffer();
			StringBuffer Content = new StringBuffer();
			ArrayList<String> Id = new ArrayList<String>();

			if (!res.isNull("result")
					&& (res.getJSONArray("result").length() > 0)) {
				JSONArray results = res.getJSONArray("result");

				for (int i = 0; i < results.length(); i++) {
					MessageBean message = new MessageBean(results.getJSONObject(i));
					Title.append(message.getSenderScreenName()).append(", ");
					Content.append(message.getText()).append(", ");
				}

				// The end index is exclusive, so only the comma of the last ", " goes and a
				// trailing space stays: "Ann, Bob, " becomes "Ann, Bob ". The indexes stay valid
				// because at least one entry was appended.
				Title.delete(Title.length() - 2, Title.length() - 1);
				Content.delete(Content.length() - 2, Content.length() - 1);

				mNf.icon = R.drawable.private_message;
				mNf.number = results.length();
				mNf.when = System.currentTimeMillis();
				mNf.tickerText = context.getText(R.string.app_name);
				// recoverBuilder adopts mNf itself, so build() writes the title, text, icon and
				// intent into mNf. That is why the returned object is dropped and mNf is what gets
				// posted.
				Notification.Builder.recoverBuilder(context, mNf).setSmallIcon(mNf.icon).setContentTitle(Title).setContentText(Content)
						.setContentIntent(makeIntent(Id, context)).build();
				// Id 1 keeps this notification apart from the schedule (0), reminder (2) and unread
				// count (3) ones.
				mNotificationManager.notify(1, mNf);
				Vibrator vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				// Off and on durations in milliseconds: wait 800, buzz 50, wait 400, buzz 30. The
				// repeat index -1 plays the pattern once.
				long[] pattern = { 800, 50, 400, 30 };
				vibrator.vibrate(pattern, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static PendingIntent makeIntent(ArrayList<String> Id,
			Context context) {
		Intent intent = new Intent(context, PrivateMessageList.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with PrivateMessageList as the target. FLAG_UPDATE_CURRENT reuses a
		// matching PendingIntent and replaces its extras, and this intent carries none.
		return PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
