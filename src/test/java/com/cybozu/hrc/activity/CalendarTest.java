package com.cybozu.hrc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cybozu.hrc.AppRun;
import com.cybozu.hrc.R;
import com.cybozu.hrc.SchedListDialog;
import com.cybozu.hrc.calendar.CalendarView;
import com.cybozu.hrc.calendar.DateWidgetDayCell;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** The calendar from my schedules' calendar button: marks, month navigation, a day's list with its almanac line. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** Lets the background work this test started finish inside it. */
    @After
    public void settle() throws Exception {
        AppRun.settle();
    }

    /** Signs in, lets the first tab load the user's schedules, then opens its calendar button's screen. */
    static SceneCalendar calendar(String name) throws Exception {
        SceneMySchedule s = MyScheduleTest.open(AppRun.tab(name, "one"));
        s.toCalendar(null);
        SceneCalendar cal = Robolectric.buildActivity(SceneCalendar.class, shadowOf(s).getNextStartedActivity()).setup().get();
        // The grid fills its cells when drawn; Robolectric draws nothing by itself.
        drawn(cal.findViewById(R.id.calendar));
        return cal;
    }

    static List<DateWidgetDayCell> cells(View v, List<DateWidgetDayCell> out) {
        if (v instanceof DateWidgetDayCell) out.add((DateWidgetDayCell) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static DateWidgetDayCell cell(CalendarView cad, LocalDate d) {
        for (DateWidgetDayCell c : cells(cad, new ArrayList<DateWidgetDayCell>())) {
            Calendar at = c.getDate();
            if (at.get(Calendar.YEAR) == d.getYear() && at.get(Calendar.MONTH) == d.getMonthValue() - 1
                    && at.get(Calendar.DAY_OF_MONTH) == d.getDayOfMonth()) return c;
        }
        return null;
    }

    /** What {@code v} shows, drawn as the screen draws it. */
    static Bitmap drawn(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** The selected day's orange background. */
    static boolean selected(DateWidgetDayCell c) {
        return drawn(c).getPixel(2, 2) == Color.rgb(255, 153, 0);
    }

    /** The green mark under a day with schedules. */
    static boolean marked(DateWidgetDayCell c) {
        Bitmap b = drawn(c);
        return b.getPixel(b.getWidth() / 2, b.getHeight() - 3) == Color.rgb(0, 153, 51);
    }

    /** A holiday's red day number. */
    static boolean red(DateWidgetDayCell c) {
        Bitmap b = drawn(c);
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > 0 && Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) return true;
            }
        return false;
    }

    /** Today holds a schedule: it is marked; tapping it lists the schedule under the day's almanac; a row opens ScheduleView. */
    @Test
    public void markedDayListsItsSchedulesUnderTheAlmanac() throws Exception {
        Store.User me = Store.signIn("p2_cal", "1");
        LocalDate today = LocalDate.now(), other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
        MyScheduleTest.scheduleBy("p2_cal_owner", "Tea", me.weiboId, today);
        SceneCalendar cal = calendar("p2_cal");
        CalendarView cad = (CalendarView) cal.findViewById(R.id.calendar);
        assertTrue(selected(cell(cad, today)));
        assertTrue(marked(cell(cad, today)));
        assertFalse(marked(cell(cad, other)) || selected(cell(cad, other)));
        LocalDate sat = today.plusDays(6 - today.getDayOfWeek().getValue());
        assertTrue(red(cell(cad, sat)));

        assertTrue(AppRun.readable(cal, cell(cad, sat.minusDays(2))));   // a weekday's number
        cell(cad, today).performClick();
        ListView list = (ListView) cal.findViewById(R.id.sched_cad);
        assertTrue(AppRun.readable(cal, list.getChildAt(0)));   // the almanac line
        assertEquals(2, list.getAdapter().getCount()); // the almanac header and one schedule
        JSONObject huang = null;
        JSONArray days = MyScheduleTest.server("sch_schedule_list_3month_new", "user_id", me.hrcId).getJSONArray("result");
        for (int i = 0; i < days.length(); i++)
            if (days.getJSONObject(i).getString("today").equals(today.toString())) huang = days.getJSONObject(i).getJSONObject("huangli");
        assertEquals(huang.getString("nn") + "\n宜：" + huang.getString("yi") + "\n忌： " + huang.getString("ji"),
                ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        Intent open = shadowOf(cal).getNextStartedActivity();
        ScheduleView view = Robolectric.buildActivity(ScheduleView.class, open).setup().get();
        assertEquals("Tea", MyScheduleTest.text(view, R.id.tvScheTitle));

        SchedListDialog dialog = new SchedListDialog(cal, today.toString());
        dialog.show();
        assertEquals(huang.getString("nn"), ((TextView) dialog.findViewById(R.id.d_nn)).getText().toString());
        ListView dl = (ListView) dialog.findViewById(R.id.d_list);
        dl.performItemClick(null, 0, dl.getAdapter().getItemId(0));
        assertEquals(open.getIntExtra("sche_id", -1), shadowOf(cal).getNextStartedActivity().getIntExtra("sche_id", 0));
    }

    /**
     * The arrows cross the year end both ways (January 1 is a holiday), and the month button returns to today's month;
     * a day of the previous month, which the almanac does not cover, shows no almanac line.
     */
    @Test
    public void monthNavigationAcrossYearEnd() throws Exception {
        SceneCalendar cal = calendar("p2_cal_nav");
        CalendarView cad = (CalendarView) cal.findViewById(R.id.calendar);
        ViewGroup controls = (ViewGroup) cad.getChildAt(0);
        TextView month = (TextView) controls.getChildAt(1);
        LocalDate now = LocalDate.now();
        assertEquals(now.getYear() + "/" + now.getMonthValue(), month.getText().toString());
        for (int i = now.getMonthValue(); i <= 12; i++) controls.getChildAt(2).performClick();
        assertEquals((now.getYear() + 1) + "/1", month.getText().toString());
        assertTrue(red(cell(cad, LocalDate.of(now.getYear() + 1, 1, 1))));
        controls.getChildAt(0).performClick();
        assertEquals(now.getYear() + "/12", month.getText().toString());
        month.performClick();
        assertEquals(now.getYear() + "/" + now.getMonthValue(), month.getText().toString());

        ListView list = (ListView) cal.findViewById(R.id.sched_cad);
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().length() > 0);   // today's
        controls.getChildAt(0).performClick();
        drawn(cad);
        cell(cad, now.minusMonths(1).withDayOfMonth(15)).performClick();
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }
}
