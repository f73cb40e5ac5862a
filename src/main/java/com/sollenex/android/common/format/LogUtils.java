/*
 * Thin wrappers that write to android.util.Log at error level.
 */
package com.sollenex.android.common.format;

import android.util.Log;

/**
 * 辅助打印日志
 */

public class LogUtils {

    public static boolean enabled;

    public LogUtils() {}

    public static void logThrowable(String tag, Throwable e) {
        // Only this method checks the enabled flag, and it always logs under the fixed tag shown;
        // logMessage checks only for a null message.
        if (enabled && e != null) {
            Log.e("snowball_log", e.toString());
        }
    }

    public static void logMessage(String tag, String message) {
        if (message != null) {
            Log.e(tag, message);
        }
    }
}
