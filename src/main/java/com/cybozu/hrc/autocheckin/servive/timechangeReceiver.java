/*
 * Starts StartAlarm on each broadcast it receives, so the check-in alarm is set again from the
 * current preference.
 */
package com.cybozu.hrc.autocheckin.servive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class timechangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mintent = new Intent(context, StartAlarm.class);
		context.startService(mintent);
	}
}
