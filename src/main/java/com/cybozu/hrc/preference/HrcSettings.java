/*
 * Settings screen, built from the preferences XML, that keeps background work in step with what
 * the user picks. A listener registered in onCreate sends every change of the default shared
 * preferences to reset, which restarts or stops the service through ServiceUtils when the refresh
 * flag or the interval changes. A tap on the auto check-in preference either starts the StartAlarm
 * service or cancels its alarm and stops footIndicatorService. The tap then goes on to the usual
 * preference handling.
 */
package com.cybozu.hrc.preference;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.cybozu.hrc.R;
import com.cybozu.hrc.autocheckin.servive.StartAlarm;
import com.cybozu.hrc.autocheckin.servive.footIndicatorService;
import com.cybozu.hrc.utils.ServiceUtils;

public class HrcSettings extends PreferenceActivity {

    // Held here: SharedPreferences keeps its listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered only after the preferences are loaded. It receives changes to every key and
        // leaves it to reset to filter them.
        sp.registerOnSharedPreferenceChangeListener(listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                reset(sharedPreferences, key);
            }

        });
    }

    private void reset(SharedPreferences sharedPreferences, String key) {
        // Both keys lead to the same choice, which uses only the current isRefresh value (false
        // when absent). For example, editing intervalTime while isRefresh is false stops the
        // service instead of restarting it.
        if ("isRefresh".equals(key)
                || "intervalTime".equals(key)) {
            boolean isRefresh = sharedPreferences.getBoolean("isRefresh", false);

            if (isRefresh)
                ServiceUtils.restartService(this);
            else
                ServiceUtils.stopService(this);
        }
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Acts only for the auto check-in key, reading its stored value with false as the default
        // to choose between starting and stopping.
        if("isautocheckin".equals(preference.getKey()))
        {
            if(prefs.getBoolean("isautocheckin", false))
            {
                Intent intent = new Intent(this,StartAlarm.class);
                startService(intent);
                Log.i("autocheckin","up");
            }
            else
            {
                Intent service = new Intent(this,footIndicatorService.class);
                // Cancels any alarm whose PendingIntent matches the one held in StartAlarm's
                // static sender field, then stops footIndicatorService.
                am.cancel(StartAlarm.sender);
                stopService(service);
                Log.i("autocheckin","down");
            }
        }
        // Always passes the tap to the superclass so it still gets the default handling, such as
        // opening nested screens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
