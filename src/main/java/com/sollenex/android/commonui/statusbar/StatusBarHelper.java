package com.sollenex.android.commonui.statusbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

import com.sollenex.android.commonui.theme2.StatusBarUtil2;
import com.sollenex.general.audio.SystemUiUtils;

/**
 * Status bar calls of the screens, handed on to StatusBarUtil2 and SystemUiUtils.
 */
public class StatusBarHelper {

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtil2.getStatusBarHeight(context);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color) {
        StatusBarUtil2.setStatusBarColor(activity, color);
    }

    public static void setStatusBarColor(Activity activity, @ColorInt int color, boolean usingToolbar, boolean isDarkMode) {
        StatusBarUtil2.setColorForContent(activity, color, usingToolbar, isDarkMode);
    }

    public static void setColor(Activity activity, @ColorInt int color) {
        StatusBarUtil2.setStatusBarColor(activity, color);
    }

    public static void setStatusBarDark(Activity activity, boolean dark) {
        StatusBarUtil2.setDarkStatusIcon(activity.getWindow(), dark);
    }

    public static void setStatusBarStyle(Activity activity, boolean visible) {
        SystemUiUtils.INSTANCE.setStatusBarStyle(activity, visible);
    }

    /** Translucent status bar on or off. */
    public static void setTranslucent(Activity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** The window draws the status bar in its own color (the one set before). */
    public static void applyStatusBar(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** Content is laid out under the status bar, which the window draws. */
    public static void applyWindowStyle(Window window) {
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /** Applies the window's flags again. */
    public static void refresh(Window window) {
        window.setAttributes(window.getAttributes());
    }
}
