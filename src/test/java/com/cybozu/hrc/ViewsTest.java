package com.cybozu.hrc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.cybozu.hrc.activity.HRC;
import com.cybozu.hrc.activity.UseHelp;
import com.cybozu.hrc.calendar.CalendarView;
import com.cybozu.hrc.calendar.DateWidgetDayCell;
import com.cybozu.hrc.utils.ViewFlow;

/** The paging help screen and the month grid's cells. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/** Swipes through UseHelp's pages; the last one's button records the help as read and opens HRC. */
	@Test
	public void helpPagesSwitchAndLastPageStartsHrc() {
		UseHelp help = Robolectric.buildActivity(UseHelp.class,
				new Intent().putExtra("action", false)).setup().get();
		ViewFlow flow = (ViewFlow) help.findViewById(R.id.help);
		final List<Integer> switched = new ArrayList<Integer>();
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				switched.add(position);
			}
		});
		swipe(flow, 10, flow.getWidth() - 10); // back from the first page: stays
		for (int i = 0; i < 5; i++) {
			swipe(flow, flow.getWidth() - 10, 10); // the fifth swipe goes past the last page
		}
		assertEquals("[1, 2, 3, 4]", switched.toString());

		View page = null;
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (flow.getChildAt(i).getLeft() == flow.getScrollX()) {
				page = flow.getChildAt(i);
			}
		}
		Button start = (Button) page.findViewById(R.id.help_start);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(HRC.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", AppRun.prefs().getString("user.readed.help", null));
	}

	private static void swipe(ViewFlow flow, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, 50, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		flow.computeScroll();
		flow.computeScroll();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * May 2024 starts on a Wednesday, so a Monday-first grid opens with 29 April and ends with
	 * 9 June; clicking the first cell selects 29 April and shows April, which starts the grid on
	 * Monday 1 April.
	 */
	@Test
	public void dayCellsCarryTheirDatesAndAClickSelectsIt() {
		CalendarView cad = new CalendarView(RuntimeEnvironment.getApplication(), (AttributeSet) null);
		cad.mCalendar.set(2024, Calendar.MAY, 15);
		cad.updateCalendar();
		List<DateWidgetDayCell> cells = new ArrayList<DateWidgetDayCell>();
		collectCells(cad, cells);
		assertEquals(42, cells.size());
		assertDate(2024, Calendar.APRIL, 29, cells.get(0).getDate());
		assertDate(2024, Calendar.JUNE, 9, cells.get(41).getDate());

		cells.get(0).performClick();
		assertEquals(Calendar.APRIL, cad.getMonth());
		assertEquals(29, cad.getDay());
		assertDate(2024, Calendar.APRIL, 1, cells.get(0).getDate());
	}

	private static void assertDate(int y, int m, int d, Calendar c) {
		assertEquals(y + "-" + m + "-" + d, c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH)
				+ "-" + c.get(Calendar.DAY_OF_MONTH));
	}

	private static void collectCells(View v, List<DateWidgetDayCell> out) {
		if (v instanceof DateWidgetDayCell) {
			out.add((DateWidgetDayCell) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectCells(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
