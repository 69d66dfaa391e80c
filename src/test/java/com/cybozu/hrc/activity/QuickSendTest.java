package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.MobileMsgOps;
import stubserver.Store;

/** Quick-send messages (ScheduleFastSend), opened from my schedules' quick-send button. */
@RunWith(RobolectricTestRunner.class)
public class QuickSendTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    private SceneMySchedule mine;

    /** Signs {@code name} in and opens the first tab's screen. */
    private String signIn(String name) throws Exception {
        mine = MyScheduleTest.open(AppRun.tab(name, "one"));
        return AppRun.me().hrcId;
    }

    /** Taps the quick-send button of my schedules and starts the screen it asks for (loaded, if it loads). */
    private ScheduleFastSend open() throws Exception {
        ArrayList<View> found = new ArrayList<View>();
        mine.getWindow().getDecorView().findViewsWithText(found, "速递", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ScheduleFastSend s = Robolectric.buildActivity(ScheduleFastSend.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        AppRun.waitFor(() -> s.findViewById(R.id.scene_schedule_fast_msg_pro).getVisibility() != View.VISIBLE);
        return s;
    }

    private static ListView list(ScheduleFastSend s) {
        return ((com.cybozu.hrc.utils.PullRefreshContainerView) s.findViewById(R.id.fast_msg_container)).getList();
    }

    /** Row {@code row}'s text, as the list draws it. */
    private static String content(ScheduleFastSend s, int row) {
        View v = list(s).getAdapter().getView(row, null, list(s));
        return ((TextView) v.findViewById(R.id.fast_msg_list_content)).getText().toString();
    }

    /** Taps row {@code row}'s icon and the popup's action {@code action} (0 copy, 1 SMS, 2 delete). */
    private static void popup(ScheduleFastSend s, int row, int action) {
        AppRun.popup(list(s).getAdapter().getView(row, null, list(s)).findViewById(R.id.fast_msg_list_setting_img), action);
    }

    @Test
    public void firstOpenLoadsFromServerThenShowsStoredOnes() throws Exception {
        String me = signIn("p3_qs_first");
        ScheduleFastSend empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fast_msg_container_null).getVisibility());
        MobileMsgOps.postMessage(me, "周六 10:00 公园");
        MobileMsgOps.postMessage(me, "周日 18:00 火锅");
        MobileMsgOps.postMessage(Store.signIn("p3_qs_other", "1").hrcId, "not mine");
        ScheduleFastSend loaded = open();
        assertEquals(2, list(loaded).getAdapter().getCount());
        assertEquals("周日 18:00 火锅", content(loaded, 0));
        assertEquals(View.GONE, loaded.findViewById(R.id.fast_msg_container_null).getVisibility());
        // Stored now: the next open shows them at once, without a load.
        ScheduleFastSend again = Robolectric.buildActivity(ScheduleFastSend.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.scene_schedule_fast_msg_pro).getVisibility());
        assertEquals(2, list(again).getAdapter().getCount());
        // Copy and SMS from the row popup.
        popup(again, 1, 0);
        ClipboardManager cb = (ClipboardManager) again.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("周六 10:00 公园", cb.getPrimaryClip().getItemAt(0).getText().toString());
        popup(again, 0, 1);
        Intent sms = shadowOf(again).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("周日 18:00 火锅", sms.getStringExtra("sms_body"));
    }

    /**
     * A pull into an empty store counts what it loads; later pulls bring only the newer ones, newest
     * first, also across ids where SQLite's date() of the id starts a new year (37/38, 403/404, ...).
     */
    @Test
    public void pullToRefreshBringsOnlyTheNewerOne() throws Exception {
        String me = signIn("p3_qs_pull");
        ScheduleFastSend s = open();
        String other = Store.signIn("p3_qs_pad", "1").hrcId;
        LocalDate julianDayZero = LocalDate.of(-4713, 11, 24);
        while (julianDayZero.plusDays(MobileMsgOps.postMessage(other, "pad") + 2).getDayOfYear() != 1);
        MobileMsgOps.postMessage(me, "first");
        MobileMsgOps.postMessage(me, "second");
        assertEquals("获取2条记录", pull(s));
        assertEquals("second", content(s, 0));
        MobileMsgOps.postMessage(me, "third");
        assertEquals("获取1条记录", pullByHand(s));
        assertEquals(3, list(s).getAdapter().getCount());
        assertEquals("third", content(s, 0));
    }

    /** Pulls the list down; returns the count toast it shows. */
    private static String pull(ScheduleFastSend s) throws Exception {
        ShadowToast.reset();
        ((com.cybozu.hrc.utils.PullRefreshContainerView) s.findViewById(R.id.fast_msg_container)).refresh();
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取"));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses the first row and pulls the list down from it, as a finger does; the row is let go. */
    private static String pullByHand(ScheduleFastSend s) throws Exception {
        ShadowToast.reset();
        View container = s.findViewById(R.id.fast_msg_container), row = list(s).getChildAt(0);
        int x = row.getWidth() / 2, y = list(s).getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(row.isPressed());
        for (int i = 1; i <= 5; i++)
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 200, 0));
        assertFalse(row.isPressed());
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void deleteThroughPopupRemovesItOnBothSides() throws Exception {
        String me = signIn("p3_qs_del");
        MobileMsgOps.postMessage(me, "keep");
        MobileMsgOps.postMessage(me, "drop");
        ScheduleFastSend s = open();
        popup(s, 0, 2);
        assertEquals("keep", content(s, 1));   // the list redraws another row while the dialog is open
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> list(s).getAdapter().getCount() == 1);
        assertEquals("keep", content(s, 0));
        ScheduleFastSend fresh = reloadFromServer();
        assertEquals(1, list(fresh).getAdapter().getCount());
        assertEquals("keep", content(fresh, 0));
    }

    /** No network: only a toast. The backend unreachable: the delete fails and the message stays. */
    @Test
    public void deleteWithNoNetworkOrUnreachableBackendKeepsIt() throws Exception {
        String me = signIn("p3_qs_offline");
        MobileMsgOps.postMessage(me, "stays");
        ScheduleFastSend s = open();
        Dialog before = ShadowDialog.getLatestDialog();
        AppRun.noNetwork(s, () -> popup(s, 0, 2));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(s.getText(R.string.network_fail).toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(s).getAdapter().getCount());

        ShadowToast.reset();
        popup(s, 0, 2);
        AppRun.offline(() -> {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.waitFor(() -> s.getText(R.string.network_fail).toString().equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        assertEquals(s.getText(R.string.network_fail).toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(s).getAdapter().getCount());
        assertEquals(1, list(reloadFromServer()).getAdapter().getCount());
    }

    /** Empties the local store and opens the screen again, so it loads everything from the server. */
    private ScheduleFastSend reloadFromServer() throws Exception {
        com.cybozu.hrc.dao.MobileMsgDao.delectAllData(RuntimeEnvironment.getApplication());
        return open();
    }
}
