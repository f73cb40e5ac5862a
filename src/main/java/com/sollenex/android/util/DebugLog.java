package com.sollenex.android.util;

import android.util.Log;

/**
 * The app's debug log. It writes only while enabled (a debug build's app key switches it on);
 * each line names the method that logged.
 */
public final class DebugLog {
    private static final String TAG = "SnowBall";

    public static boolean enabled = false;

    private DebugLog() {
    }

    public static void d() {
        if (enabled) {
            Log.d(TAG, caller());
        }
    }

    public static void e() {
        if (enabled) {
            Log.e(TAG, caller());
        }
    }

    public static void log() {
        if (enabled) {
            Log.d(TAG, caller());
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Throwable error) {
        if (enabled) {
            Log.e(tag, message, error);
        }
    }

    /**
     * Logs the stack that led here.
     */
    public static void trace() {
        if (enabled) {
            Log.d(TAG, caller(), new Throwable("trace"));
        }
    }

    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // 0 is caller(), 1 the DebugLog method, 2 its caller
        StackTraceElement element = stack.length > 2 ? stack[2] : stack[stack.length - 1];
        return element.getClassName() + "." + element.getMethodName() + ":" + element.getLineNumber();
    }
}
