/*
 * getCurrentActivity always returns null, so callers must check it before use.
 */
package com.pribevik.supportlib.util;

import android.app.Activity;

public class ActivityHolder {

	public static Activity getCurrentActivity() {
		return null;
	}
}
