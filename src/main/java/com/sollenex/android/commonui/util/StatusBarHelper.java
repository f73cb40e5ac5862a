package com.sollenex.android.commonui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.commonui.theme2.StatusBarUtil2;

/**
 * Status bar calls of the screens, handed on to theme2.StatusBarUtil2.
 */
public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil2.getStatusBarHeight(context);
    }

    /** Transparent status bar with the content laid out under it (callers pad their root). */
    public static void applyStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** The default status bar of the app. */
    public static void setup(Activity activity) {
        StatusBarUtil2.setDefaultStatusBar(activity);
    }
}
