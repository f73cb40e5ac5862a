/*
 * Writes error-level log lines; a null message is logged as the text "null".
 */
package com.mitator.signstandardsdk.utils;

import android.util.Log;

/**
 * The SDK's log.
 */
public class LogUtil {

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
