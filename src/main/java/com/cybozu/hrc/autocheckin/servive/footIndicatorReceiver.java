package com.cybozu.hrc.autocheckin.servive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cybozu.hrc.R;
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;

import org.json.JSONObject;

/**
 * The auto check-in tick that StartAlarm repeats every 10 minutes: restarts footIndicatorService
 * and sends the signed-in user's hidden check-in at the latest fix it found.
 */
public class footIndicatorReceiver extends BroadcastReceiver {
	/**
	 * Latest fix, written by footIndicatorService.
	 */
	public static android.location.Location Location;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, footIndicatorService.class);
		// Stopping runs the service's onDestroy, which takes the latest fix into Location.
		context.stopService(service);
		final Context app = context.getApplicationContext();
		new Thread() {
			public void run() {
				checkInHidden(app);
			}
		}.start();
		context.startService(service);
	}

	private void checkInHidden(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.cybozu.hrc.preference", Context.MODE_PRIVATE);
		android.location.Location location = Location;
		if (location == null) {
			return;
		}
		Api api;
		if (settings.getString("user.weibo.type", "").equals("1")) {
			api = new SinaApi();
		} else {
			api = new QQApi();
		}
		try {
			JSONObject o = new JSONObject();
			o.put("sceneId", 1);
			o.put("sceneSubId", 0);
			o.put("detailMsg", "");
			o.put("gpsLocation", location.getLatitude() + "," + location.getLongitude());
			o.put("version_type", context.getString(R.string.vip_type));
			o.put("client_type", "1");
			api.checkIn_hidden(settings.getString("user.hrcId", ""),
					settings.getString("user.screenName", ""),
					settings.getString("settings.userid", ""), o.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
