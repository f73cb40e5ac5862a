/*
 * Paints the status and navigation bars dark for an activity when legacy night mode is on and the
 * device runs Lollipop or later; otherwise the window is left unchanged.
 */
package com.sollenex.android.commonui.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.theme.ThemeManager;

public class StatusBarUtil2 {
    public static void setStatusBarDark(Activity generalActivity) {
        Activity activity = generalActivity;
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                ThemeManager.getInstance().isNightModeLegacy(activity)) {
            // The bar colors are drawn only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
            // translucent navigation is cleared; without these two steps the color setters below
            // have no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setNavigationBarColor(activity.getResources().getColor(R.color.status_bar_color_dark));
            window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_color_dark));
        }
    }
}
