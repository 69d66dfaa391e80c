/*
 * Checks, starts and stops the app's central service, whose class name and intent action both come
 * from R.string.service_center. Intents are limited to this package. start and stop act only when
 * the running check says they are needed.
 */
package com.cybozu.hrc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.cybozu.hrc.R;

import java.util.Iterator;
import java.util.List;

public class ServiceUtils {
	/**
	 * Scans every running service for an exact class-name match; an empty list gives false.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(Integer.MAX_VALUE);
		boolean running;
		if (services.size() <= 0) {
			running = false;
		} else {
			Iterator<ActivityManager.RunningServiceInfo> iterator = services.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					running = false;
					break;
				}
				if (iterator.next().service.getClassName().equals(className)) {
					running = true;
					break;
				}
			}
		}
		return running;
	}

	/**
	 * Stopping first means the start check sees the service stopped and sends a new start.
	 */
	public static void restartService(Context context) {
		stopService(context);
		startService(context);
	}

	public static void startService(Context context) {
		if (!isServiceRunning(context, context
				.getString(R.string.service_center))) {
			Intent service = new Intent(context
					.getString(R.string.service_center)).setPackage(context.getPackageName());
			context.startService(service);
		}
	}

	public static void stopService(Context context) {
		if (isServiceRunning(context, context
				.getString(R.string.service_center))) {
			Intent service = new Intent(context
					.getString(R.string.service_center)).setPackage(context.getPackageName());
			context.stopService(service);
		}
	}
}
