/*
 * Works out how much bottom space the system navigation bar takes for an activity. The inset is 0
 * when a brand-specific global setting flag is non-zero; otherwise it is the framework's
 * navigation bar height, but only while the window's navigation bar background view exists and is
 * visible.
 */
package com.sollenex.android.stockmodule.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

/**
 * a simple util to get NavigationBar(bottom navigation bar) visibility and size
 */

public class NavigationBarUtils {

    /**
     * The context must be an Activity: the cast throws ClassCastException for any other context
     * once the setting check returns false.
     */
    public static int getNavigationBarInsetHeight(final Context context) {
        if (isNavigationBarSettingEnabled(context)) {
            return 0;
        }
        return getActivityNavigationBarHeight((Activity)context);
    }

    public static boolean isNavigationBarSettingEnabled(final Context context) {
        // A missing setting reads as 0, which counts as the bar being shown.
        int settingValue = Settings.Global.getInt(context.getContentResolver(), getNavigationBarSettingKey(), 0);
        return settingValue != 0;
    }

    /**
     * Chooses the Settings.Global key from Build.BRAND, compared without case; an empty or
     * unlisted brand falls back to the same key as the first listed brand.
     */
    public static String getNavigationBarSettingKey() {
        String BRAND = Build.BRAND;

        if (TextUtils.isEmpty(BRAND)) {
            return "navigationbar_is_min";
        } else if (BRAND.equalsIgnoreCase("HUAWEI")) {
            return "navigationbar_is_min";
        } else if (BRAND.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        } else if (BRAND.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        } else if (BRAND.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        } else {
            return "navigationbar_is_min";
        }
    }

    public static int getActivityNavigationBarHeight(Activity activity) {
        if (isNavigationBarVisible(activity)) {
            return getNavigationBarHeightPx(activity);
        }
        return 0;
    }

    /**
     * The system adds a view with this id only when the window draws a navigation bar background,
     * so a missing view is treated as no visible bar.
     */
    public static boolean isNavigationBarVisible(Activity activity) {
        View navigationBarBackground = activity.findViewById(android.R.id.navigationBarBackground);
        if (navigationBarBackground == null) {
            return false;
        }
        int visibility = navigationBarBackground.getVisibility();
        return visibility != View.GONE && visibility != View.INVISIBLE;
    }

    public static int getNavigationBarHeightPx(Context context) {
        final Resources resources = context.getResources();
        // The height comes from the framework's own dimen resource looked up by name;
        // getIdentifier returns 0 when the resource is missing, and the method then returns 0.
        int heightResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightResId > 0 ? resources.getDimensionPixelSize(heightResId) : 0;
    }
}
