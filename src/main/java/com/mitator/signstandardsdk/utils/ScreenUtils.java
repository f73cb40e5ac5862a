/*
 * Returns the display height in pixels from the context's resource display metrics, with no
 * conversion to dp.
 */
package com.mitator.signstandardsdk.utils;

import android.content.Context;

/**
 * Screen sizes in pixels.
 */
public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
