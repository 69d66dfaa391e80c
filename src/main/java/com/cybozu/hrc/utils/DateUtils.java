package com.cybozu.hrc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers for the lists, pickers and forms. Months are 0-based, as the pickers and Calendar
 * take them.
 */
public class DateUtils {

	/**
	 * The age of then, seen from now, as the lists show it: "刚刚" under a minute (or in the
	 * future), then "N分钟前", "N小时前" and "N天前".
	 */
	public static String compareDate(Date now, Date then) {
		long minutes = (now.getTime() - then.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	public static String date2Str(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static Date str2Date(String str, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(str);
	}

	/**
	 * Null when str does not parse with format.
	 */
	private static Date parse(String str, String format) {
		try {
			return str2Date(str, format);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getCurrentDate(String format) {
		return date2Str(new Date(), format);
	}

	/**
	 * str read with format; the current time when it does not parse.
	 */
	private static Calendar toCalendar(String str, String format) {
		Calendar c = Calendar.getInstance();
		Date d = parse(str, format);
		if (d != null) {
			c.setTime(d);
		}
		return c;
	}

	public static int getYearFromString(String str, String format) {
		return toCalendar(str, format).get(Calendar.YEAR);
	}

	/**
	 * 0-based, as DatePickerDialog takes it.
	 */
	public static int getMonthFromString(String str, String format) {
		return toCalendar(str, format).get(Calendar.MONTH);
	}

	public static int getDayFromString(String str, String format) {
		return toCalendar(str, format).get(Calendar.DAY_OF_MONTH);
	}

	public static int getHourFromString(String str, String format) {
		return toCalendar(str, format).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinuteFromString(String str, String format) {
		return toCalendar(str, format).get(Calendar.MINUTE);
	}

	/**
	 * month is 0-based, as the date picker gives it.
	 */
	public static String getDateWithFormat(int year, int month, int day, String format) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		return date2Str(c.getTime(), format);
	}

	public static String getTimeWithFormat(int hour, int minute, String format) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return date2Str(c.getTime(), format);
	}

	/**
	 * True when time is later than now.
	 */
	public static boolean isGreaterThanCurTime(String time, String format) {
		Date d = parse(time, format);
		return d != null && d.after(new Date());
	}

	/**
	 * True when end is not before start.
	 */
	public static boolean compareTo(String start, String end, String format) {
		Date s = parse(start, format);
		Date e = parse(end, format);
		return s != null && e != null && !e.before(s);
	}

	private static String getLastData(int days, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return date2Str(c.getTime(), format);
	}

	/** Today plus one day. */
	public static String getOneLastData(String format) {
		return getLastData(1, format);
	}

	/** Today plus two days. */
	public static String getTwoLastData(String format) {
		return getLastData(2, format);
	}

	/** Today plus three days. */
	public static String getThreeLastData(String format) {
		return getLastData(3, format);
	}

	/** Today plus five days. */
	public static String getFiveLastData(String format) {
		return getLastData(5, format);
	}
}
