package com.cybozu.hrc.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The date rules the lists, the pickers and the schedule form rest on. */
public class DateUtilsTest {

	/** The relative time the lists show, from each unit's lower boundary. */
	@Test
	public void compareDateGivesRelativeText() {
		Date now = new Date();
		assertEquals("刚刚", DateUtils.compareDate(now, ago(now, 59 * 1000L)));
		assertEquals("1分钟前", DateUtils.compareDate(now, ago(now, 60000L)));
		assertEquals("1小时前", DateUtils.compareDate(now, ago(now, 60 * 60000L)));
		assertEquals("2天前", DateUtils.compareDate(now, ago(now, 49 * 3600000L)));
	}

	/** The pickers take a 0-based month; what they give back formats to the same text. */
	@Test
	public void pickerValuesRoundTrip() {
		assertEquals(2013, DateUtils.getYearFromString("2013-01-31", "yyyy-MM-dd"));
		assertEquals(0, DateUtils.getMonthFromString("2013-01-31", "yyyy-MM-dd"));
		assertEquals(31, DateUtils.getDayFromString("2013-01-31", "yyyy-MM-dd"));
		assertEquals("2013-01-31", DateUtils.getDateWithFormat(2013, 0, 31, "yyyy-MM-dd"));
		assertEquals(23, DateUtils.getHourFromString("23:05", "HH:mm"));
		assertEquals(5, DateUtils.getMinuteFromString("23:05", "HH:mm"));
		assertEquals("09:05", DateUtils.getTimeWithFormat(9, 5, "HH:mm"));
	}

	/** The vote dialog's default dates: today plus 1, 2, 3 and 5 days. */
	@Test
	public void defaultVoteDatesCountFromToday() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(f.format(c.getTime()), DateUtils.getOneLastData("yyyy-MM-dd"));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(f.format(c.getTime()), DateUtils.getTwoLastData("yyyy-MM-dd"));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(f.format(c.getTime()), DateUtils.getThreeLastData("yyyy-MM-dd"));
		c.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(f.format(c.getTime()), DateUtils.getFiveLastData("yyyy-MM-dd"));
	}

	private static Date ago(Date now, long ms) {
		return new Date(now.getTime() - ms);
	}
}
