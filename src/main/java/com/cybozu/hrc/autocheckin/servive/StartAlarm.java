/*
 * When the isautocheckin preference is true, schedules a repeating RTC_WAKEUP alarm that
 * broadcasts an intent with action "repeating" to footIndicatorReceiver every ten minutes. When
 * the preference is false, nothing is scheduled, and any alarm set earlier stays in place.
 */
package com.cybozu.hrc.autocheckin.servive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class StartAlarm extends Service {
	/**
	 * Static, so the latest PendingIntent is kept across service instances.
	 */
	public static PendingIntent sender;
	public AlarmManager am;
	public Calendar calendar;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Intent mintent = new Intent(StartAlarm.this, footIndicatorReceiver.class);
		mintent.setAction("repeating");
		// The same component, action, request code 0 and no flags yield a matching PendingIntent
		// on each start, so the cancel below removes the alarm set by an earlier start.
		sender = PendingIntent.getBroadcast(getApplicationContext(), 0, mintent, 0);
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// This first trigger (1 June 1980) lies in the past. The alarm fires at once, then every
		// 600000 ms (1000*60*10).
		calendar.set(Calendar.YEAR, 1980);
		calendar.set(Calendar.MONTH, Calendar.JUNE);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(StartAlarm.this);
		boolean isauto = prefs.getBoolean("isautocheckin", false);
         if(isauto){
        	 am.cancel(sender);
		     am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1000 * 60 * 10, sender);
         }
         onDestroy();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
