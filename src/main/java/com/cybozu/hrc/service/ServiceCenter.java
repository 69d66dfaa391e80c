package com.cybozu.hrc.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.cybozu.hrc.bean.Settings;
import com.cybozu.hrc.utils.SettingUtils;
import com.cybozu.hrc.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Background poller in which one Timer thread runs the four refreshers in order, all sharing one
 * Notification object.
 */
public class ServiceCenter extends Service {

    private SharedPreferences mUserInfo;

    private Timer mTimer;

    private TimerTask mTask;

    private Settings mSettings;

    private String mToken;

    private String mTokenAccess;

    private String mUserId;

    private NotificationManager mNotificationManager;

    private Notification mNf;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNf = new Notification();
        mUserInfo = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
        mSettings = SettingUtils.getSettings(this);
        mUserInfo = this.getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
        // Credentials and user id are read once here and default to empty strings. Later edits
        // need a new service instance, so signing out stops this one.
        mToken = mUserInfo.getString("hrc.token", "");
        mTokenAccess = mUserInfo.getString("hrc.token_secret", "");
        mUserId = mUserInfo.getString("settings.userid", "");
        // The period must be positive or Timer.schedule throws. The int product overflows above
        // 35791 minutes.
        mTimer = new Timer();
        mTask = new TimerTask() {

            @Override
            public void run() {
                SchedRemindService.refreshData(ServiceCenter.this, mUserId, mNf, mNotificationManager);
                ScheduleService.refreshData(ServiceCenter.this, mToken, mTokenAccess, mSettings, mNf, mNotificationManager);
                PrivateMessageService.refreshData(ServiceCenter.this, mToken, mTokenAccess, mSettings, mNf, mNotificationManager);
                // Each refresher posts under its own id: 3, 0, 1 and 2.
                ReminderService.refreshData(ServiceCenter.this, mSettings, mNf, mNotificationManager);
            }

        };

        // Polls only with a stored token pair and auto refresh on: immediately, then every
        // interval (minutes)
        if (!StringUtils.isEmpty(mToken) && !StringUtils.isEmpty(mTokenAccess) && mSettings.isRefresh()) {
            mTimer.schedule(mTask, 0, mSettings.getIntervalTime() * 60 * 1000);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further runs, purge removes the task from the timer queue, and the
        // timer's own cancel ends its thread.
        mTask.cancel();
        mTimer.purge();
        mTimer.cancel();
    }

}
