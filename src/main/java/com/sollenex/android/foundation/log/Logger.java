/*
 * Wraps android.util.Log behind the static enabled switch, which starts false. Until the switch is
 * set, only the two-argument error prints. Every method except the three-argument error also drops
 * a null message or throwable.
 */
package com.sollenex.android.foundation.log;

import android.util.Log;

public class Logger {

    /**
     * Shared by every caller in the process, so flipping it affects all later calls.
     */
    public static boolean enabled;

    public static void debug(String tag, String message) {
        if (enabled && message != null) {
            Log.d(tag, message);
        }
    }

    public static void debug(String tag, String message, Throwable throwable) {
        if (enabled && message != null) {
            Log.d(tag, message, throwable);
        }
    }

    public static void info(String tag, String message) {
        if (enabled && message != null) {
            Log.i(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled && message != null) {
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, Throwable throwable) {
        if (enabled && throwable != null) {
            Log.w(tag, throwable);
        }
    }

    public static void error(String message) {
        if (enabled && message != null) {
            // Uses one fixed tag instead of a tag supplied by the caller.
            Log.e("snowball_log", message);
        }
    }

    /**
     * Logs regardless of the enabled flag.
     */
    public static void error(String tag, String message) {
        if (message != null) {
            Log.e(tag, message);
        }
    }

    /**
     * Only enabled is checked here, and message goes to Log.e as it was passed.
     */
    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }
}
