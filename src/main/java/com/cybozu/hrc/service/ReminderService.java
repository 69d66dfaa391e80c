/*
 * Raises a notification for locally stored schedules whose time falls on the current minute.
 * refreshData formats the current time as a "yyyy-MM-dd HH:mm:00" key and looks it up through
 * SchedDbAdapter. It joins the matching titles into the content and posts through the shared
 * Notification with a vibration, while makeIntent points the tap at HRC. The cursor sits in a
 * static field from the query until its close.
 */
package com.cybozu.hrc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;

import com.cybozu.hrc.R;
import com.cybozu.hrc.activity.HRC;
import com.cybozu.hrc.bean.Settings;
import com.cybozu.hrc.db.SchedDbAdapter;

import java.util.Calendar;

public class ReminderService {

	/**
	 * Holds the query result only for the span of one refreshData call, which closes it at the
	 * end.
	 */
	private static Cursor iCursor = null;

	/**
	 * Shows a reminder for local schedules stored under the current minute and posts it under id
	 * 2.
	 */
	public static void refreshData(Context context, Settings mSettings,
			Notification mNf, NotificationManager mNotificationManager) {
		SchedDbAdapter schedDb = new SchedDbAdapter(
				context.getApplicationContext());
		Calendar iCalendar = Calendar.getInstance();
		iCalendar.setTimeInMillis(System.currentTimeMillis());
		int year = iCalendar.get(Calendar.YEAR);
		// Date.getMonth is zero-based, hence the +1: March gives 2 + 1 = 3, formatted as "03".
		// getHours gives 0 to 23.
		int month = iCalendar.getTime().getMonth() + 1;
		int day = iCalendar.get(Calendar.DATE);
		int hours = iCalendar.getTime().getHours();
		int minutes = iCalendar.getTime().getMinutes();
		// For example, month 3, day 5 at 9:07 becomes "<year>-03-05 09:07:00". The string must
		// match the stored sched time exactly, seconds included, for the lookup to find it.
		String reminder = year + "-" + format(month) + "-" + format(day) + " "
				+ format(hours) + ":" + format(minutes) + ":00";
		StringBuffer Content = new StringBuffer();
		schedDb.open();
		iCursor = schedDb.fetchSchedByTime(reminder);
		schedDb.close();
		mNf.icon = R.drawable.icon;
		if (iCursor != null && iCursor.getCount() > 0) {
			// Titles are appended with no separator, so matches "A" and "B" show as "AB".
			for (int i = 0; i < iCursor.getCount(); i++) {
				iCursor.moveToPosition(i);
				Content.append(iCursor.getString(iCursor
						.getColumnIndex("sched_title")));
			}
			mNf.number = iCursor.getCount();
			mNf.when = System.currentTimeMillis();
			mNf.tickerText = context.getText(R.string.app_name);
			Notification.Builder.recoverBuilder(context, mNf).setSmallIcon(mNf.icon).setContentTitle(context.getApplicationContext()
					.getText(R.string.reminder)).setContentText(Content)
					.setContentIntent(makeIntent(context)).build();
			// Id 2, apart from SchedRemindService's unread count (3).
			mNotificationManager.notify(2, mNf);
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern = { 800, 50, 400, 30 };
			vibrator.vibrate(pattern, -1);

		}
		iCursor.close();

	}

	private static PendingIntent makeIntent(Context context) {
		Intent intent = new Intent(context, HRC.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 2, the notification's id: each HRC intent keeps its own extras.
		return PendingIntent.getActivity(context, 2,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// Pads a single digit with a leading zero
	private static String format(int x) {
		// Numbers with two or more digits pass through unchanged: 7 gives "07", 12 gives "12".
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

}
