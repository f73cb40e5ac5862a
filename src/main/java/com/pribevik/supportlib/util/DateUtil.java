/*
 * Parses, compares and formats dates with SimpleDateFormat and a shared Calendar, both in the
 * default time zone.
 */
package com.pribevik.supportlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date conversion utility
 * 
 */
public class DateUtil {

	/**
	 * One Calendar shared by every caller; isSameDay changes it, which is why that method is
	 * synchronized.
	 */
	private static Calendar calendar = Calendar.getInstance();

	public static String formatDate(String input) {
		return null;
	}

	/**
	 * Uses a lenient parser in the default locale, reads from the start of the text and may ignore
	 * trailing text. Unparseable text returns null.
	 */
	public static Date parseDate(String dateStr, String fmt) {
		try {
			return new SimpleDateFormat(fmt).parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Two dates are the same day when both the year and the day of the year match in the default
	 * time zone.
	 */
	public static synchronized boolean isSameDay(Date date1, Date date2) {
		calendar.setTime(date1);
		int year = calendar.get(Calendar.YEAR), day = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTime(date2);
		return year == calendar.get(Calendar.YEAR) && day == calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Formats a time given in milliseconds (as text) by globalFormat.
	 */
	public static String reformatDate(String original, String globalFormat) {
		// Text that is not a whole number makes Long.parseLong throw NumberFormatException to the
		// caller.
		return new SimpleDateFormat(globalFormat).format(new Date(Long.parseLong(original)));
	}
}
