package com.pribevik.supportlib.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date conversion utility
 * 
 */
public class DateUtil {

	private static Calendar calendar = Calendar.getInstance();

	public static String formatDate(String input) {
		return null;
	}

	public static Date parseDate(String dateStr, String fmt) {
		return null;
	}

	public static boolean isSameDay(Date date1, Date date2) {
		return false;
	}

	public static String reformatDate(String original, String globalFormat) {
		return null;
	}
}
