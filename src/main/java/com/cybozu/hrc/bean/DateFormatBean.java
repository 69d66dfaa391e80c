/*
 * Shared date formats: an English-locale pattern with weekday and zone, and a plain year-first
 * pattern the JSON beans parse with.
 */
package com.cybozu.hrc.bean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatBean 
{
	public static final DateFormat SINA_DATE_FORMAT = new SimpleDateFormat( "EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
	
	public static final DateFormat HRC_DATE_FORMAT = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);	
}
