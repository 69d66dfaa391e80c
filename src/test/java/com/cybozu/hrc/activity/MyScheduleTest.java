/*
 * Exercises the first tab's schedule screens against an in-process stub server
 * (stubserver.ScheduleOps and Store): list load and refresh, row popup actions, the group-life web
 * page, adding with pickers, validation, viewing and modifying. Schedules are seeded with
 * scheduleBy, which goes through server(); server() turns key/value pairs into a map and parses
 * the stub's JSON reply. listed() reads a schedule back from the three-month list to check what
 * the app stored. open() waits for the first load, and pickDate/pickTime drive the picker dialogs
 * as a user does.
 */
package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.CategoryManager;
import com.cybozu.hrc.utils.Const;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ScheduleOps;
import stubserver.Store;

/** My schedules (the first tab): list, row actions, group life, add, validation, view and modify. */
@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }
    /** Starts the tab's screen and waits for its first load. */
    static SceneMySchedule open(Intent tab) throws Exception {
        SceneMySchedule a = Robolectric.buildActivity(SceneMySchedule.class, tab).setup().get();
        // The refresh progress view no longer being visible is taken as the end of the first load.
        AppRun.waitFor(() -> a.findViewById(R.id.scene_myschedule_refresh_progress).getVisibility() != View.VISIBLE);
        return a;
    }

    /** {@code owner} adds a schedule on {@code day} at 10:00 on the server with the weibo id {@code partId} attending. */
    static void scheduleBy(String owner, String title, String partId, LocalDate day) throws Exception {
        // The owner signs in with password "1"; the returned token and secret become the request's
        // user_name and password fields.
        Store.User u = Store.signIn(owner, "1");
        // The participant id is wrapped in commas, so a partId of 42 is sent as ",42,".
        server("sch_schedule_add", "schedule_info", new JSONObject().put("user_name", u.token).put("password", u.tokenSecret)
                .put("sched_title", title).put("sched_memo", title + " memo").put("sched_category_id", "14")   // 其它
                .put("province_id", 4).put("city_id", 13)   // 重庆, 沙坪坝
                .put("sched_start_date", day + " 10:00:00").put("sched_end_date", day + " 12:00:00")
                .put("sched_participant_id", "," + partId + ",").put("sched_public_flag", "1").toString());
    }

    static JSONObject server(String op, String... kv) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        // kv must hold an even count of strings: with an odd count the last key's kv[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        // Calls the stub directly, not through the app, so seeding and checking don't depend on
        // the screens under test.
        return new JSONObject(new ScheduleOps().call(op, p));
    }

    /** Schedule {@code id} as the server lists it for the user {@code hrcId} (null if not listed). */
    static JSONObject listed(String hrcId, String id) throws Exception {
        // The result is an array of days, each with a myschedule array; the nested scan returns
        // the first entry whose id string matches.
        org.json.JSONArray days = server("sch_schedule_list_3month_new", "user_id", hrcId).getJSONArray("result");
        for (int i = 0; i < days.length(); i++) {
            org.json.JSONArray mine = days.getJSONObject(i).getJSONArray("myschedule");
            for (int j = 0; j < mine.length(); j++) if (mine.getJSONObject(j).getString("id").equals(id)) return mine.getJSONObject(j);
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A failed first load shows network_fail; refresh loads the server's schedule; the row popup views, texts and copies it. */
    @Test
    public void listLoadsRefreshesAndRowActions() throws Exception {
        Store.User me = Store.signIn("p2_list", "1");
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        scheduleBy("p2_list_owner", "Hotpot", me.weiboId, tomorrow);
        Intent one = AppRun.tab("p2_list", "one");
        // open runs inside AppRun.offline, and the test then expects the network_fail toast and an
        // empty list.
        SceneMySchedule s = AppRun.offline(() -> open(one));
        assertEquals(s.getText(R.string.network_fail), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) s.findViewById(R.id.all_myschedule_list);
        assertEquals(0, list.getAdapter().getCount());

        // The refresh button reloads from the server; the wait ends once the seeded schedule is
        // the single row.
        s.findViewById(R.id.refresh_myschedule_btn).performClick();
        AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("客户端 与web端日程已同步", ShadowToast.getTextOfLatestToast());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Hotpot", ((TextView) row.findViewById(R.id.all_my_schedule_title)).getText().toString());
        assertEquals("Hotpot memo", ((TextView) row.findViewById(R.id.all_my_schedule_memo)).getText().toString());

        View icon = row.findViewById(R.id.all_my_schedule_setting_img);
        AppRun.popup(icon, 0); // view
        Intent view = shadowOf(s).getNextStartedActivity();
        assertEquals(ScheduleView.class.getName(), view.getComponent().getClassName());
        // A sche_id above 0 shows the extra was set, since 0 is the default returned when it is
        // missing.
        assertTrue(view.getIntExtra("sche_id", 0) > 0);
        AppRun.popup(icon, 1); // SMS
        Intent sms = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        // The SMS body is the title, the start date and time and the memo, joined by runs of
        // spaces with a leading space.
        assertEquals(" Hotpot    " + tomorrow + " 10:00:00    Hotpot memo", sms.getStringExtra("sms_body"));
        AppRun.popup(icon, 2); // copy
        ClipboardManager cb = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hotpot memo", cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The avatar popup, the group-life page with its menu and back key, and the calendar / quick-send buttons. */
    @Test
    public void userPopupGroupLifeAndButtons() throws Exception {
        SceneMySchedule s = open(AppRun.tab("p2_life", "one"));
        // The popup is anchored to the refresh button; the shadow's latest popup window holds its
        // content.
        s.showUerinfo(s.findViewById(R.id.refresh_myschedule_btn));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("p2_life", ((TextView) popup.findViewById(R.id.user_info_screen_name)).getText().toString());

        shadowOf(s).clickMenuItem(Const.Menu_GroupLife);
        Intent life = shadowOf(s).getNextStartedActivity();
        HrcWebView web = Robolectric.buildActivity(HrcWebView.class, life).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.hrc_web)).getLastLoadedUrl();
        // The loaded URL must carry the token stored under hrc.token in the app's preferences.
        assertTrue(url, url.contains("oauth_token=" + AppRun.prefs().getString("hrc.token", "")));
        // The page's own site may have the location, another site may not.
        boolean[] granted = new boolean[2];
        WebChromeClient chrome = shadowOf((WebView) web.findViewById(R.id.hrc_web)).getWebChromeClient();
        // Each callback records its allow flag; the first site is expected to be granted and the
        // second refused.
        chrome.onGeolocationPermissionsShowPrompt("http://www.schedule.example/", (o, allow, keep) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("http://elsewhere.example/", (o, allow, keep) -> granted[1] = allow);
        assertTrue(granted[0] && !granted[1]);
        shadowOf(web).clickMenuItem(1); // clear cache
        assertEquals("clear success", ShadowToast.getTextOfLatestToast());
        // The first back key must leave the page open and the second must finish it.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!web.isFinishing());
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());

        s.toCalendar(null);
        assertEquals(SceneCalendar.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.toScheduleFastSend(null);
        assertEquals(ScheduleFastSend.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** Add from the list with pickers, category, province, participant and public flag: the server keeps it and the list shows it. */
    @Test
    public void addIsStoredWithParticipantAndListed() throws Exception {
        // A friend's schedule with this user attending makes the list start at one row.
        scheduleBy("p2_add_friend", "Tea", Store.signIn("p2_add", "1").weiboId, LocalDate.now().plusDays(1));
        SceneMySchedule s = open(AppRun.tab("p2_add", "one"));
        ListView list = (ListView) s.findViewById(R.id.all_myschedule_list);
        assertEquals(1, list.getAdapter().getCount());
        Store.User me = AppRun.me();
        s.MoveToAdd(null);
        Intent addIntent = shadowOf(s).getNextStartedActivity();
        ScheduleAdd add = Robolectric.buildActivity(ScheduleAdd.class, addIntent).setup().get();
        assertEquals(34, ((Spinner) add.findViewById(R.id.spinner_province)).getCount());   // once each, however often the form opens
        assertEquals("p2_add", text(add, R.id.tvScheParticipant));
        ((EditText) add.findViewById(R.id.etScheTitle)).setText("Picnic");
        ((EditText) add.findViewById(R.id.etScheContent)).setText("bring tea");
        LocalDate day = LocalDate.now().plusDays(2);
        pickDate(add, R.id.tvScheStartDate, day);
        pickTime(add, R.id.tvScheStartTime, 9, 30);
        pickDate(add, R.id.tvScheEndDate, day);
        pickTime(add, R.id.tvScheEndTime, 11, 0);
        assertEquals("09:30", text(add, R.id.tvScheStartTime));
        ((Spinner) add.findViewById(R.id.Spinner01)).setSelection(2);
        ((Spinner) add.findViewById(R.id.spinner_province)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.tvScheParticipant).performClick(); // the multi-choice dialog: keep the user ticked
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) add.findViewById(R.id.cbExpose)).setChecked(true);
        add.findViewById(R.id.btnScheSubmit).performClick();
        // Submitting sends the schedule off the click, so the test waits for the screen to finish.
        AppRun.waitFor(add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        String link = shadowOf(add).getResultIntent().getStringExtra("scheLink");
        // Pulls the digits after id= up to the closing quote, e.g. an href ending id=57" gives
        // "57"; the whole link is then rebuilt from that id and compared.
        String id = link.replaceAll(".*id=(\\d+)\".*", "$1");
        assertEquals("<a href=\"http://www.schedule-app.example/schedule?id=" + id + "\">http://www.schedule-app.example/schedule?id="
                + id + "</a>", link);
        JSONObject got = listed(me.hrcId, id);
        assertEquals(me.weiboId, got.getString("sched_participant_id"));
        assertEquals(me.hrcId, got.getString("sched_reg_id"));
        assertEquals(day + " 09:30:00", got.getString("sched_start_date"));
        // Category spinner position 2 is expected to store category "3" and province position 1 to
        // store province "2" with its first city.
        assertEquals("3", got.getString("sched_category_id"));
        assertEquals("2", got.getString("province_id"));
        assertEquals("5", got.getString("city_id"));   // 天津's first city, 和平
        // A checked expose box is expected to store public flag "2".
        assertEquals("2", got.getString("sched_public_flag"));

        // Robolectric does not pass results back by itself, so the add screen's result is handed
        // to the list screen, which then reloads to two rows with the new one first.
        shadowOf(s).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Picnic", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.all_my_schedule_title)).getText().toString());
    }

    static void pickDate(Activity a, int id, LocalDate d) {
        a.findViewById(id).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so getMonthValue() - 1 is passed, e.g. March (3)
        // becomes 2.
        dlg.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the date label is updated before the next pick.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pickTime(Activity a, int id, int h, int m) {
        a.findViewById(id).performClick();
        TimePickerDialog dlg = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dlg.updateTime(h, m);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the time label shows the picked time, e.g. 9 and 30 give
        // "09:30".
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An empty title, a start not in the future and an end before the start each show their toast and send nothing. */
    @Test
    public void validationToasts() throws Exception {
        SceneMySchedule s = open(AppRun.tab("p2_check", "one"));
        s.MoveToAdd(null);
        ScheduleAdd add = Robolectric.buildActivity(ScheduleAdd.class, shadowOf(s).getNextStartedActivity()).setup().get();
        View submit = add.findViewById(R.id.btnScheSubmit);
        // With no title the first check fails and the error_empty_sche_title toast shows.
        submit.performClick();
        assertEquals(add.getText(R.string.error_empty_sche_title), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.etScheTitle)).setText("Late");
        submit.performClick(); // the start defaults to now
        assertEquals(add.getText(R.string.error_sche_start), ShadowToast.getTextOfLatestToast());
        pickDate(add, R.id.tvScheStartDate, LocalDate.now().plusDays(3));
        // The end date is a day before the start date, which gives the error_sche_date toast.
        pickDate(add, R.id.tvScheEndDate, LocalDate.now().plusDays(2));
        submit.performClick();
        assertEquals(add.getText(R.string.error_sche_date), ShadowToast.getTextOfLatestToast());
        // None of the three failures may finish the add screen.
        assertTrue(!add.isFinishing());
    }

    /** The creator's schedule shows modify, which opens ScheduleAdd in modify mode and sends the change; another's shows none. */
    @Test
    public void viewAndModifyByCreatorOnly() throws Exception {
        Store.User me = Store.signIn("p2_view", "1");
        scheduleBy("p2_view", "Mine", me.weiboId, LocalDate.now().plusDays(1));
        scheduleBy("p2_view_other", "Theirs", me.weiboId, LocalDate.now().plusDays(1));
        SceneMySchedule s = open(AppRun.tab("p2_view", "one"));
        ListView list = (ListView) s.findViewById(R.id.all_myschedule_list);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // The list item's id is used as the schedule id the view screen loads.
            Intent viewIntent = new Intent(s, ScheduleView.class).putExtra("sche_id", (int) list.getAdapter().getItemId(i));
            ScheduleView view = Robolectric.buildActivity(ScheduleView.class, viewIntent).setup().get();
            String title = text(view, R.id.tvScheTitle);
            View modify = view.findViewById(R.id.sche_btn_modify);
            // Modify is visible only for Mine and invisible for Theirs; the title is the assertion
            // message so a failure names the row.
            assertEquals(title, title.equals("Mine") ? View.VISIBLE : View.INVISIBLE, modify.getVisibility());
            if (!title.equals("Mine")) {
                // Another user's schedule gets only the visibility check.
                continue;
            }
            assertEquals("p2_view, ", text(view, R.id.tvScheParticipant));
            assertEquals(title + " memo", text(view, R.id.tvScheContent));
            // The seeded category id 14 is expected to show as element 13 of CategoryManager's
            // array.
            assertEquals(CategoryManager.getInstance()[13], text(view, R.id.tvScheCategory));
            modify.performClick();
            Intent edit = shadowOf(view).getNextStartedActivity();
            assertEquals("modify", edit.getStringExtra("type"));
            ScheduleAdd add = Robolectric.buildActivity(ScheduleAdd.class, edit).setup().get();
            assertEquals("Mine", text(add, R.id.etScheTitle));
            ((EditText) add.findViewById(R.id.etScheTitle)).setText("Mine, moved");
            shadowOf(Looper.getMainLooper()).idle();
            add.findViewById(R.id.btnScheSubmit).performClick();
            AppRun.waitFor(add::isFinishing);
            // Reads the schedule back by the id the view screen was opened with.
            JSONObject got = listed(me.hrcId, String.valueOf(viewIntent.getIntExtra("sche_id", 0)));
            assertEquals("Mine, moved", got.getString("sched_title"));
            assertEquals(me.weiboId, got.getString("sched_participant_id"));
            // Category, province and city are kept as they were.
            assertEquals("14 4 13", got.getString("sched_category_id") + " " + got.getString("province_id") + " " + got.getString("city_id"));
        }
    }
}
