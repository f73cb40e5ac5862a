/*
 * isDebuggable, isEmulator and the private containsAny all return false, so a caller's check never
 * passes.
 */
package com.pribevik.supportlib.util;

/**
 * Device state checks (NOP variant)
 * 
 */
public class DeviceChecks {

	public static boolean isDebuggable() {
		return false;
	}

	public static boolean isEmulator() {
		return false;
	}

	private static boolean containsAny(String... keywords) {
		return false;
	}

	private static int cachedFlagA = -1;
	private static int cachedFlagB = -1;
}
