/*
 * Static logging entry points at debug, info, warn and error levels, with tagged forms and a
 * bare-exception form; every body is empty.
 */
package com.pribevik.supportlib.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * General purpose logger
 * 
 */
public class Logger {

	/**
	 * An empty pattern makes format return an empty string for any date.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat(
		"");

	public static void debug(String message) {
	}

	public static void debugTagged(String tag, String message) {
	}

	public static void info(String message) {
	}

	public static void infoTagged(String tag, String message) {
	}

	public static void warn(String message) {
	}

	public static void warnTagged(String tag, String message) {
	}

	public static void error(String message, Exception e) {
	}

	public static void logException(Exception exception) {
	}


}
