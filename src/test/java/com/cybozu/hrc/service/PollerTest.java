/*
 * Checks the background poller ServiceCenter, the notifications it posts, where tapping them
 * leads, and the auto check-in alarm. Tests seed the stub backend, then sign in so that HRC starts
 * the poller. poll turns on the isRefresh preference, runs ServiceCenter until every expected
 * notification id is up, then destroys it. In these tests id 3 is the unread count, 0 a received
 * schedule, 1 a private message and 2 a reminder. schedule writes straight to the stub
 * ScheduleOps, and hidden scans WeiboOps.posts while holding the Store.class lock.
 */
package com.cybozu.hrc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.activity.HRC;
import com.cybozu.hrc.activity.PrivateMessageList;
import com.cybozu.hrc.autocheckin.servive.StartAlarm;
import com.cybozu.hrc.autocheckin.servive.footIndicatorService;
import com.cybozu.hrc.dao.ScheduleDao;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.MobileMsgOps;
import stubserver.ScheduleOps;
import stubserver.Store;
import stubserver.WeiboOps;

/**
 * The background poller (ServiceCenter) and its notifications, and the auto check-in alarm. All
 * refreshers post the one shared Notification object, and Robolectric keeps it by reference, so a
 * poll's notification holds what the last refresher that posted wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class PollerTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /** {@code owner}'s schedule, as their app sends it, starting at {@code start} with {@code guest} (a weibo id) invited. */
    static long schedule(Store.User owner, String title, String start, String guest) throws Exception {
        // The owner's token and tokenSecret go in the user_name and password fields; start is used
        // as both the start and the end time.
        JSONObject in = new JSONObject().put("user_name", owner.token).put("password", owner.tokenSecret)
                .put("sched_title", title).put("sched_memo", "memo").put("sched_site", "Home")
                .put("sched_start_date", start).put("sched_end_date", start).put("sched_participant_id", guest);
        Map<String, String> p = new HashMap<String, String>();
        p.put("schedule_info", in.toString());
        // Returns the id the server assigned, read from result.id in the reply.
        return new JSONObject(new ScheduleOps().call("sch_schedule_add", p)).getJSONObject("result").getLong("id");
    }

    /** Turns auto refresh on and runs the poller HRC started until the notifications with these ids are up; returns them. */
    static ShadowNotificationManager poll(Intent poller, int... ids) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this flag the poller posts nothing, as the first test shows.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isRefresh", true).commit();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The service is only created; no startCommand is issued.
        ServiceController<ServiceCenter> c = Robolectric.buildService(ServiceCenter.class, poller).create();
        // Waits for all of the given ids, not just any one, since separate refreshers post them.
        AppRun.waitFor(() -> Arrays.stream(ids).allMatch(id -> nm.getNotification(id) != null));
        // Destroying the service stops it before the next poll or test builds another.
        c.destroy();
        return nm;
    }

    static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void unreadCountThenReceivedScheduleAndTheirTaps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User a = Store.signIn("p6_poll_a", "1"), b = Store.signIn("p6_poll_b", "1");
        MobileMsgOps.postMessage(a.hrcId, "Meet at 7");
        Intent signedIn = AppRun.signIn("p6_poll_a", "1");
        AppRun.prefs().edit().putString("user.readed.help", "true").commit();
        ActivityController<HRC> hrc = Robolectric.buildActivity(HRC.class, signedIn).setup();
        // Starting HRC records the poller's Intent; its action is the service_center string.
        Intent poller = shadowOf(app).getNextStartedService();
        assertEquals(app.getString(R.string.service_center), poller.getAction());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));   // BootReceiver starts it on boot
        ShadowLooper.idleMainLooper();
        // The boot broadcast starts a service with the same action.
        assertEquals(poller.getAction(), shadowOf(app).getNextStartedService().getAction());

        // Auto refresh off (the default): the poller polls nothing.
        ServiceController<ServiceCenter> off = Robolectric.buildService(ServiceCenter.class, poller).create();
        // A full second with auto refresh off leaves zero notifications.
        Thread.sleep(1000);
        AppRun.settle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        off.destroy();

        // Unread messages (id 3): the tap opens the message page.
        Notification unread = poll(poller, 3).getNotification(3);
        assertEquals(app.getString(R.string.reminder), title(unread));
        // number is 1 for the single unread message posted above.
        assertEquals(1, unread.number);
        PendingIntent unreadTap = unread.contentIntent;
        // The tap's Intent is delivered to the running HRC, which opens the message page and
        // clears every notification.
        hrc.newIntent(shadowOf(unreadTap).getSavedIntent());
        assertEquals("http://schedule.example/msg", shadowOf(hrc.get()).getNextStartedActivity().getDataString());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // A schedule b invited a to (id 0): its tap reopens HRC (singleTop) with the schedule's id.
        long id = schedule(b, "Hotpot", "2030-01-01 18:00:00", a.weiboId);
        ShadowNotificationManager nm = poll(poller, 3, 0);
        assertNotNull(nm.getNotification(3));
        Notification received = nm.getNotification(0);
        // Title and text each end in a space.
        assertEquals("Hotpot ", title(received));
        assertEquals("memo Home ", received.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(received.contentIntent).getSavedIntent();
        assertEquals(HRC.class.getName(), tap.getComponent().getClassName());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // The schedule's id is carried as a one-element string list; this Intent has no Web extra.
        assertEquals(Arrays.asList(String.valueOf(id)), tap.getStringArrayListExtra("id"));
        assertNull(tap.getStringExtra("Web"));
        // The unread tap's saved Intent still holds Web="web" after the schedule notification was
        // posted.
        assertEquals("web", shadowOf(unreadTap).getSavedIntent().getStringExtra("Web"));   // each tap keeps its own extras
    }

    @Test
    public void privateMessageNotificationOpensPrivateMessageList() throws Exception {
        Store.User a = Store.signIn("p6_pm_a", "1"), b = Store.signIn("p6_pm_b", "1"), c = Store.signIn("p6_pm_c", "1");
        WeiboOps.message(b, a, "Dinner?");
        // This message goes to c, so a's count stays at 1.
        WeiboOps.message(b, c, "Not for a");
        // Because this message is also posted, notification 3 is up too, and poll waits for both
        // ids.
        MobileMsgOps.postMessage(a.hrcId, "posted first, under id 3");
        AppRun.home("p6_pm_a");
        ShadowNotificationManager nm = poll(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 3, 1);
        Notification n = nm.getNotification(1);
        assertEquals(R.drawable.private_message, n.getSmallIcon().getResId());
        assertEquals("p6_pm_b ", title(n));
        assertEquals("Dinner? ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, n.number);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PrivateMessageList.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(PrivateMessageList.class, tap).setup();
        // Opening the list cancels notification 1.
        assertNull(nm.getNotification(1));   // the list clears it
    }

    @Test
    public void reminderForOwnScheduleStartingThisMinute() throws Exception {
        HRC hrc = AppRun.home("p6_rem_a");
        Store.User a = AppRun.me();
        // Seconds are zeroed, so each schedule starts on a whole minute.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        long now = System.currentTimeMillis();
        schedule(a, "Standup", minute.format(now), "");   // this minute and the next, so the poll falls on one
        schedule(a, "Standup", minute.format(now + 60000), "");
        // The calendar's load stores the user's schedules locally (SceneCalendar.LoadData).
        ScheduleDao.setParams(a.token, a.tokenSecret, a.weiboId, hrc);
        // The local store is filled from the server; the result it returns is closed right away.
        ScheduleDao.getScheduleData(ScheduleDao.REFRESH).close();
        MobileMsgOps.postMessage(a.hrcId, "unread");
        // The reminder (id 2) and the unread count (id 3) both stay up.
        ShadowNotificationManager nm = poll(shadowOf(hrc.getApplication()).getNextStartedService(), 3, 2);
        Notification n = nm.getNotification(2);
        assertEquals(hrc.getString(R.string.reminder), title(n));
        assertEquals("Standup", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // No id 0 is posted, even though the schedules exist.
        assertNull(nm.getNotification(0));   // the user's own schedules are not "received"
    }

    @Test
    public void alarmTickSendsHiddenCheckInAtCollectedLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Auto check-in on makes HRC start StartAlarm after the poller.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isautocheckin", true).commit();
        AppRun.home("p6_tick_a");
        // Drops the poller's Intent, which was started first.
        shadowOf(app).getNextStartedService();   // the poller, then StartAlarm
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StartAlarm.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(StartAlarm.class, start).create().startCommand(0, 1);
        // The scheduled alarm is captured here, and its operation is fired later.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // A time change broadcast starts StartAlarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));   // timechangeReceiver re-arms
        ShadowLooper.idleMainLooper();
        assertEquals(StartAlarm.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // footIndicatorService collects the fix the location provider reports.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled before footIndicatorService starts, or the simulated fix is
        // not delivered.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(footIndicatorService.class).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.25);
        here.setLongitude(121.5);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
        ShadowLooper.idleMainLooper();

        // Firing the saved alarm's PendingIntent sends the check-in.
        alarm.operation.send();
        Store.User a = AppRun.me();
        AppRun.waitFor(() -> hidden(a) != null);
        // The stored location is latitude,longitude as given to the fix: "31.25,121.5".
        assertEquals("31.25,121.5", hidden(a).location);
    }

    static WeiboOps.Post hidden(Store.User u) {
        // Holds the Store.class lock while scanning the shared posts list.
        synchronized (Store.class) {
            // Matches by identity on the User object and returns the first hidden post found, or
            // null if there is none.
            for (WeiboOps.Post p : WeiboOps.posts) if (p.user == u && p.hidden) return p;
            return null;
        }
    }
}
