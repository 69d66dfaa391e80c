package com.cybozu.hrc.utils;

import java.util.Locale;

/**
 * Turns the server's distance in metres into the text the lists show.
 */
public class DistanceUtils {

	/**
	 * Under 1000 m gives whole metres ("350米"), from 1000 m on kilometres with one decimal
	 * ("1.5公里"). An empty or non-numeric value gives "".
	 */
	public static String format(String distance) {
		double metres;
		try {
			metres = Double.parseDouble(distance);
		} catch (Exception e) {
			return "";
		}
		if (metres < 1000) {
			return Math.round(metres) + "米";
		}
		return String.format(Locale.ENGLISH, "%.1f公里", metres / 1000);
	}
}
