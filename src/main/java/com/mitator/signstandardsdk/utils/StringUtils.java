package com.mitator.signstandardsdk.utils;

import android.content.Context;

/**
 * Reads the numbers the server sends as text.
 */
public class StringUtils {

    /** The text's int value; 0 when it is empty or no number (logged). */
    public static int stringToInt(Context context, String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            LogUtil.loge("ttd", "not a number: " + text);
            return 0;
        }
    }
}
