/*
 * Static toast helper: one shared Toast field beside a show method that takes a Context and a
 * message.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;

	public static void show(Context context, String message) {
	}
}
