package com.cybozu.hrc.calendar;

/**
 * Week day arithmetic for the month grid.
 */
public class DayStyle {

	/**
	 * The Calendar week day (SUNDAY = 1 .. SATURDAY = 7) shown in column index of a week that
	 * starts on iFirstDayOfWeek: with MONDAY first, column 0 is MONDAY and column 6 SUNDAY.
	 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		return (iFirstDayOfWeek - 1 + index) % 7 + 1;
	}
}
