/*
 * A month calendar widget: a row of previous, month-label and next buttons above a weekday header
 * and six rows of seven day cells. The shown month lives in mCalendar, and the buttons and
 * day-cell clicks change it and then call updateCalendar. updateCalendar walks 42 consecutive
 * days, starting at the week start on or before the 1st, and tells each cell whether it is today,
 * a Saturday, Sunday or January 1, the selected date, or a date with schedule rows in the
 * database. Drawing repeats that update while mRefresh is set, and the selected date is kept apart
 * in mYear, mMonth and mDay.
 */
package com.cybozu.hrc.calendar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cybozu.hrc.db.SchedDbAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Only the AttributeSet constructor builds the buttons and cells; the size constructor leaves the
 * layout without children.
 */
public class CalendarView extends LinearLayout {
	// Control View
	private LinearLayout ctlView = createLayout(VERTICAL);

	// Calendar View
	private LinearLayout cadView = createLayout(VERTICAL);

	// - Header
	private LinearLayout cadHeader = createLayout(HORIZONTAL);

	// - Calendar rows
	private LinearLayout cadLineOne = createLayout(HORIZONTAL);
	private LinearLayout cadLineTwo = createLayout(HORIZONTAL);
	private LinearLayout cadLineThree = createLayout(HORIZONTAL);
	private LinearLayout cadLineFour = createLayout(HORIZONTAL);
	private LinearLayout cadLineFive = createLayout(HORIZONTAL);
	/**
	 * Six rows give 42 cells, enough for any month: a 31-day month whose 1st falls in the last
	 * column needs 6 + 31 = 37 cells, more than five rows hold.
	 */
	private LinearLayout cadLineSix = createLayout(HORIZONTAL);

	// INNER OBJECTS
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

	// --------------------------- calendar template -------------------------------
	// current displayed month
	public Calendar mCalendar = Calendar.getInstance();
	// internal components
	private Calendar mBuildertmp = Calendar.getInstance();
	/**
	 * Reset to the current time on each updateCalendar, so the today mark follows the clock.
	 */
	Calendar iToday = Calendar.getInstance();

	/**
	 * Opened and closed within each updateCalendar call, not held open between calls.
	 */
	SchedDbAdapter mDb = new SchedDbAdapter(getContext());

	SymbolButton btnPrev = new SymbolButton(
			getContext(), SymbolButton.symbol.arrowLeft);
	Button btnToday = new Button(getContext());
	SymbolButton btnNext = new SymbolButton(
			getContext(), SymbolButton.symbol.arrowRight);

	/**
	 * getCalendarStartDate computes an offset only for MONDAY and SUNDAY; any other value starts
	 * the grid on the 1st itself.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY;
	/**
	 * Copied from mCalendar by getCalendarStartDate; setPrevViewItem and setNextViewItem step
	 * these and write them back into mCalendar.
	 */
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;

	// builds an empty view of the given size
	public CalendarView(Context context, int iWidth, int iHeight) {
		super(context);

		this.setOrientation(VERTICAL);
		// No children are added, so days stays empty and updateCalendar fills no cells, though it
		// still opens the database and sets the month label.
		this.setLayoutParams(new LayoutParams(iWidth, iHeight));


	}

	/**
	 * Set by each navigation button; dispatchDraw rebuilds the cells while it is true and
	 * updateCalendar clears it, so a click leads to one more update at the next draw.
	 */
	public  boolean mRefresh = true;


	// builds the calendar view with its controls
	public CalendarView(Context context, AttributeSet attribute) {
		super(context, attribute);
		this.setOrientation(VERTICAL);

		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
		// The selected date starts as today.
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

		// default style
		ctlView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f));
		// Leftover height is shared 1:13 between the control row and the grid.
		cadView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 13f));

		generateContentView();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}

	// refreshes the day cells when requested, then keeps redrawing
	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		if (mRefresh) {
			updateCalendar();
		}
		// Requests another draw after every draw, so this method keeps running even when mRefresh
		// is false.
		invalidate();
	}

	// create a linear layout
	private LinearLayout createLayout(int iOrientation) {
		// Called from field initializers, which run after the LinearLayout super constructor, so
		// getContext() already returns the context here.
		LinearLayout lay = new LinearLayout(getContext());
		lay.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		lay.setOrientation(iOrientation);
		return lay;
	}

	private void generateTopButtons(LinearLayout layTopControls) {
		// today widget

		btnToday.setText("");
		// Weight 2 against 1 for each arrow gives the month label half of the row's spare width.
		btnToday.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 2.0f));
		btnToday.setBackgroundResource(android.R.drawable.btn_default_small);

		btnPrev.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f));
		btnPrev.setBackgroundResource(android.R.drawable.btn_default_small);

		btnNext.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f));
		btnNext.setBackgroundResource(android.R.drawable.btn_default_small);

		// setPrevViewItem already refreshes the cells; setting mRefresh adds one more refresh at
		// the next draw.
		btnPrev.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setPrevViewItem();
				mRefresh = true;
			}
		});

		btnToday.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setTodayViewItem();
				mRefresh = true;
			}
		});

		btnNext.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				setNextViewItem();
				mRefresh = true;
			}
		});

		layTopControls.setGravity(Gravity.CENTER_HORIZONTAL);
		layTopControls.addView(btnPrev);
		layTopControls.addView(btnToday);
		layTopControls.addView(btnNext);
	}

	// launch builder to construct the calendar view
	private void generateContentView() {

		// Clearing first lets this run again, as setOnDayClick does, without stacking duplicate
		// children.
		this.removeAllViews();
		ctlView.removeAllViews();
		cadView.removeAllViews();

		// construct
		generateTopButtons(ctlView);

		generateCalendar(cadView);

		this.addView(ctlView);
		this.addView(cadView);
	}

	// generate a calendar row
	private void generateCalendarRow(LinearLayout layRow) {

		LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 95f);
		// One params object is shared by all seven cells of the row; equal weights give equal
		// widths.
		LayoutParams linearunit = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 2.0f);

		layRow.setLayoutParams(linearParams);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayCell dayCell = new DateWidgetDayCell(getContext(),
					linearunit);
			// Each cell keeps the listener it gets here, which is why setOnDayClick rebuilds the
			// whole grid.
			dayCell.setItemClick(mOnDayCellClick);
			// Cells are appended in row order, so index 0 is the first cell of the first row and
			// updateCalendar can fill them by stepping one day per index.
			days.add(dayCell);
			layRow.addView(dayCell);
		}

	}

	// generate a header row
	private void generateCalendarHeader(LinearLayout layRow) {

		LayoutParams linearParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 100f);
		LayoutParams linearunit = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);

		layRow.setLayoutParams(linearParams);
		for (int iDay = 0; iDay < 7; iDay++) {
			DateWidgetDayHeader day = new DateWidgetDayHeader(getContext(),
					linearunit);
			int iWeekDay = DayStyle.getWeekDay(iDay, iFirstDayOfWeek);
			day.setData(iWeekDay);
			layRow.addView(day);
		}
	}

	// generate calendar
	private void generateCalendar(LinearLayout layContent) {
		cadHeader.removeAllViews();
		cadLineOne.removeAllViews();
		cadLineTwo.removeAllViews();

		cadLineThree.removeAllViews();
		cadLineFour.removeAllViews();
		cadLineFive.removeAllViews();
		cadLineSix.removeAllViews();

		// generateCalendarRow only appends, so without this a rebuild would leave 42 stale cells
		// ahead of the new ones.
		days.clear();
		// header days

		generateCalendarHeader(cadHeader);
		layContent.addView(cadHeader);
		// Calendar : 6 weeks * 7 days

		// generate first week row
		generateCalendarRow(cadLineOne);
		layContent.addView(cadLineOne);

		generateCalendarRow(cadLineTwo);
		layContent.addView(cadLineTwo);

		generateCalendarRow(cadLineThree);
		layContent.addView(cadLineThree);

		generateCalendarRow(cadLineFour);
		layContent.addView(cadLineFour);

		generateCalendarRow(cadLineFive);
		layContent.addView(cadLineFive);

		generateCalendarRow(cadLineSix);
		layContent.addView(cadLineSix);
	}

	// get start of month in case of monday == 0 based on FirstDayOfWeek system
	// option
	private Calendar getCalendarStartDate() {
		// init our update
		mBuildertmp.setFirstDayOfWeek(iFirstDayOfWeek);
		// No field of the reused calendar is read until DAY_OF_MONTH is set to 1, so it resolves
		// to the 1st of the shown month whatever day it held before.
		mBuildertmp.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
		mBuildertmp.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));

		// update indicator
		iMonthViewCurrentMonth = mCalendar.get(Calendar.MONTH);
		iMonthViewCurrentYear = mCalendar.get(Calendar.YEAR);

		// update date
		mBuildertmp.set(Calendar.DAY_OF_MONTH, 1);

		// update control
		UpdateCurrentMonthDisplay();

		// move calendar backwards to the beginning of the week
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			// Example: if the 1st is a Wednesday (4), 4 - 2 = 2, so the grid starts two days
			// earlier on Monday; if it is a Sunday (1), 1 - 2 = -1 becomes 6.
			iDay = mBuildertmp.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;

			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			// DAY_OF_WEEK - SUNDAY is already 0 to 6, so the negative check never fires here.
			iDay = mBuildertmp.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

			if (iDay < 0)
				iDay = 6;
		}

		// A negative add can cross into the previous month or year, e.g. a Wednesday 1st steps
		// back to the last Monday of the month before.
		mBuildertmp.add(Calendar.DAY_OF_WEEK, -iDay);

		// set our start date

		return mBuildertmp;
	}

	// updatecalendar
	public void updateCalendar() {

		// Must be open before HasSomething queries it for each cell.
		mDb.open();

		iToday.setTimeInMillis(System.currentTimeMillis());

		// use normal calendar
		Calendar iCalendar = getCalendarStartDate();

		// build every day
		for (int i = 0; i < days.size(); i++) {
			// process date infos
			int iYear 	= iCalendar.get(Calendar.YEAR);
			int iMonth 	= iCalendar.get(Calendar.MONTH);
			int iDay 	= iCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = iCalendar.get(Calendar.DAY_OF_WEEK);

			// update cell information
			DateWidgetDayCell dayCell = days.get(i);

			// check today
			boolean bToday = false;
			// Compares each grid date with the current date field by field; cells from the
			// neighbouring months can also match.
			if (iToday.get(Calendar.YEAR) == iYear)
				if (iToday.get(Calendar.MONTH) == iMonth)
					if (iToday.get(Calendar.DAY_OF_MONTH) == iDay)
						bToday = true;

			// check holiday

			boolean bHoliday = false;
			// Saturdays, Sundays and January 1 are the only days marked as holidays.
			if ((iDayOfWeek == Calendar.SUNDAY) || (iDayOfWeek == Calendar.SATURDAY)) {
				bHoliday = true;
			}
			if ((iMonth == Calendar.JANUARY) && iDay == 1) {
				bHoliday = true;
			}

			// check if selected
			boolean bSelected = false;
			// Compares with the stored selection, not mCalendar, so browsing months leaves the
			// selected mark where it was.
			if (mDay == iDay)
				if (mMonth == iMonth)
					if (mYear == iYear)
						bSelected = true;

			// One database query per cell, 42 per update.
			boolean bHas = HasSomething(mDb, iYear, iMonth, iDay);

			// set mark style for days with events:
			dayCell.setData(iYear, iMonth, iDay, bToday, bHoliday, bSelected, bHas, iMonthViewCurrentMonth);

			// increase calendar to the next day
			iCalendar.add(Calendar.DATE, +1);
		}

		// Cleared so dispatchDraw stops rebuilding until a button sets it again.
		mRefresh = false;
		mDb.close();
		invalidate();
	}

	// Update current month
	private void UpdateCurrentMonthDisplay() {

		// Calendar.MONTH is 0-based, so MONTH 2 shows as "/3".
		btnToday.setText(iMonthViewCurrentYear + "/" + (iMonthViewCurrentMonth + 1));
	}

	// set previous view item
	private void setPrevViewItem() {
		// update item
		iMonthViewCurrentMonth--;
		// Stepping back from January (0) gives -1, which wraps to DECEMBER of the previous year.
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = Calendar.DECEMBER;
			iMonthViewCurrentYear--;
		}

		// Day 1 is set before the month so a day such as the 31st cannot overflow a shorter target
		// month and roll the lenient calendar into the month after.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		mCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);
		updateCalendar();
	}

	// set today view item
	private void setTodayViewItem() {
		// Moves the shown month to now without changing the selected date.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		updateCalendar();
	}

	// set next view item
	private void setNextViewItem() {
		iMonthViewCurrentMonth++;
		// 12 is one past DECEMBER (11), so it wraps to January of the next year.
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = Calendar.JANUARY;
			iMonthViewCurrentYear++;
		}

		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		mCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

		updateCalendar();
	}

	// based on a date, indicate if there is something to do on selected day
	protected boolean HasSomething(SchedDbAdapter db, int year, int month, int day) {
		// Builds a year-MM-DD key with a 1-based month, e.g. month 2, day 7 gives "-03-07".
		Cursor cursor = db.fetchSchedByDate("" + year + "-"
				+ this.format((month + 1)) + "-" + this.format(day));
		boolean ret = false;
		// The cursor is closed on both branches; only its row count is used.
		if (cursor.getCount() > 0) {
			ret = true;
			cursor.close();
		}
		else {
			cursor.close();
		}

		return ret;
	}

	// pads a number to two digits
	private String format(int x) {
		// Only one-digit values get a leading zero: 7 becomes "07", 12 stays "12".
		String s = "" + x;
		if(s.length() == 1)
			s = "0" + s;
		return s;
	}

	////////////////////////////////////////////////////////////////
	// Event Handle Part
	////////////////////////////////////////////////////////////////
	// HANDLE onclick -----------------------------------------------
	public void setOnDayClick(DateWidgetDayCell.OnItemClick onclick)
	{
		// The new listener replaces the default one below, which updates the selection and month;
		// cells only see it after the rebuild.
		mOnDayCellClick = onclick;
		generateContentView();
	}
	// event handling
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		public void OnClick(DateWidgetDayCell item) {
			 // Clicking a leading or trailing cell also moves the shown month to that cell's
			 // month.
			 mCalendar.setTimeInMillis(item.getDate().getTimeInMillis());
			 // Runs before updateCalendar so the new selection is marked in the same pass.
			 updateControlsState();
			 updateCalendar();
		}
	};
	// Currently selected date
	private int mYear;
	private int mMonth;
	private int mDay;
	public void updateControlsState()
	{
		// DATE and DAY_OF_MONTH are the same Calendar field.
		mYear = mCalendar.get(Calendar.YEAR);
		mMonth = mCalendar.get(Calendar.MONTH);
		mDay = mCalendar.get(Calendar.DATE);
	}
	/**
	 * Return the selected date; the month is 0-based like Calendar.MONTH.
	 */
	public int getYear(){ return this.mYear;}
	public int getMonth(){ return this.mMonth;}
	public int getDay(){ return this.mDay;}

}
