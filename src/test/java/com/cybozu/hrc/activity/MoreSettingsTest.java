/*
 * Drives the more tab and the settings screen under Robolectric and checks what each user action
 * leaves behind: settings read back through SettingUtils, services started or stopped, a scheduled
 * alarm, removed cache files and dialog texts. Each test builds the tab with moreTab, reaches the
 * settings screen through the tab's button with settings(), and taps preference rows with tap(),
 * so settings() must run before tap(). The @After hook settles background work so one test's
 * leftovers don't reach the next.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.autocheckin.servive.StartAlarm;
import com.cybozu.hrc.autocheckin.servive.footIndicatorReceiver;
import com.cybozu.hrc.autocheckin.servive.footIndicatorService;
import com.cybozu.hrc.bean.Settings;
import com.cybozu.hrc.preference.HrcSettings;
import com.cybozu.hrc.service.ServiceCenter;
import com.cybozu.hrc.utils.AddVoteDialog;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.SettingUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The more tab (SceneMore) and the settings screen (HrcSettings). */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /** The more tab's screen, started from the Intent HRC gave tab "five". */
    static SceneMore moreTab(String name) throws Exception {
        // setup() carries the activity through creation and resume, so its views exist before the
        // tests click them.
        return Robolectric.buildActivity(SceneMore.class, AppRun.tab(name, "five")).setup().get();
    }

    /** The settings screen the more tab's button opens. */
    static HrcSettings settings(SceneMore more) {
        more.findViewById(R.id.more_setting).performClick();
        // The click only records the Intent; the settings activity is built from that recorded
        // Intent so it gets whatever extras the tab put in it.
        HrcSettings s = Robolectric.buildActivity(HrcSettings.class, shadowOf(more).getNextStartedActivity()).setup().get();
        // Runs the work posted to the main looper while the screen was built, before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears services started while the screen opened, so a later getNextStartedService sees
        // only what the tapped preference started.
        shadowOf(s.getApplication()).clearStartedServices();
        return s;
    }

    /** Taps the preference's row in the settings list, as the user does. */
    static void tap(HrcSettings s, String key) {
        ListView list = s.getListView();
        Preference p = s.findPreference(key);
        // Compares each adapter item by identity with the preference and clicks each matching
        // position; if the key is not in the list nothing is clicked and the test's later
        // assertions fail instead.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == p) list.performItemClick(null, i, i);
    }

    @Test
    public void settingsChangesAreReadBackThroughSettingUtils() throws Exception {
        SceneMore more = moreTab("p6_set_a");
        HrcSettings s = settings(more);
        ListPreference distance = (ListPreference) s.findPreference("distance");
        // ListPreference.setValue persists the value, which is what SettingUtils reads back below.
        distance.setValue("5");
        assertEquals("5 米", distance.getEntry());   // the metres the nearby request sends
        ((ListPreference) s.findPreference("time")).setValue("8");
        ((ListPreference) s.findPreference("intervalTime")).setValue(s.getString(R.string.set_interval_30));
        // Read through the more tab's context, so the values come from stored preferences and not
        // from the settings screen's objects.
        Settings read = SettingUtils.getSettings(more);
        assertEquals(5, read.getDistance());
        assertEquals(8, read.getTime());
        // The interval was set from the resource string for 30 and is read back as the int 30.
        assertEquals(30, read.getIntervalTime());
        // The menu of every BaseActivityNew screen opens the same settings (Menu_Setting).
        shadowOf(more).clickMenuItem(Const.Menu_Setting);
        assertEquals(HrcSettings.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void isRefreshOnStartsThePollerAndOffStopsIt() throws Exception {
        HrcSettings s = settings(moreTab("p6_refresh_a"));
        ShadowApplication app = shadowOf(s.getApplication());
        // The first tap turns the preference on; the second tap below turns it off.
        tap(s, "isRefresh");
        assertTrue(SettingUtils.getSettings(s).isRefresh());
        assertEquals(s.getString(R.string.service_center), app.getNextStartedService().getAction());
        // The system lists the started poller as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(s, ServiceCenter.class);
        // Lists the poller as running before the second tap, so the off path is checked with the
        // service reported as running.
        shadowOf((ActivityManager) s.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        tap(s, "isRefresh");
        assertEquals(s.getString(R.string.service_center), app.getNextStoppedService().getAction());
        // Turning off must not also start the poller again.
        assertNull(app.getNextStartedService());
    }

    @Test
    public void autoCheckInOnArmsTheAlarmAndOffCancelsIt() throws Exception {
        HrcSettings s = settings(moreTab("p6_auto_a"));
        ShadowApplication app = shadowOf(s.getApplication());
        tap(s, "isautocheckin");
        Intent start = app.getNextStartedService();
        assertEquals(StartAlarm.class.getName(), start.getComponent().getClassName());
        // The shadow only records the start Intent, so StartAlarm is built and given its command
        // by hand (flags 0, startId 1) to make it schedule the alarm.
        Robolectric.buildService(StartAlarm.class, start).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) s.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 10 * 60 * 1000 = 600000 ms, a repeat every ten minutes.
        assertEquals(10 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(footIndicatorReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        tap(s, "isautocheckin");
        // After the second tap no scheduled alarm is left.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(footIndicatorService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void clearCacheKeepsHuangliAndEmptiesPlacesAndImages() throws Exception {
        SceneMore more = moreTab("p6_cache_a");
        // Two empty files are made so the test can check which one survives the clear.
        more.openFileOutput("huangli.ser", Context.MODE_PRIVATE).close();
        more.openFileOutput("friends.ser", Context.MODE_PRIVATE).close();
        AddVoteDialog.locArry.add("Cafe");
        new ListViewBinder(more);
        File image = new File(new File(more.getCacheDir(), "images"), "1.png");
        // createNewFile returns false if the file exists and throws if the images folder is
        // missing, so this passes only when the folder exists and the file is new.
        assertTrue(image.createNewFile());
        more.findViewById(R.id.more_delete_cache).performClick();
        // Polls until the toast appears rather than asserting right after the click.
        AppRun.waitFor(() -> "清除缓存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // Only huangli.ser may remain in the app's files; friends.ser must be gone.
        assertEquals(Arrays.asList("huangli.ser"), Arrays.asList(more.fileList()));
        assertTrue(AddVoteDialog.locArry.isEmpty());
        assertFalse(image.exists());
    }

    @Test
    public void aboutDisclaimerAndVersionDialogs() throws Exception {
        SceneMore more = moreTab("p6_dialogs_a");
        // Each pair is a button id and the string resource its dialog must show in content_text.
        int[][] cases = {{R.id.more_about_app, R.string.about_content}, {R.id.more_disclaimer, R.string.disclaimer_content},
                {R.id.more_delete_version, R.string.app_version_name}};
        for (int[] c : cases) {
            more.findViewById(c[0]).performClick();
            TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
            assertEquals(more.getString(c[1]), text.getText().toString());
        }
    }
}
