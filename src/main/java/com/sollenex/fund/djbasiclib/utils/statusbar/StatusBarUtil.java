/*
 * Tries the MIUI, Flyme and OPPO handlers in that order and returns the constant for the first one
 * that reports success, or NONE.
 */
package com.sollenex.fund.djbasiclib.utils.statusbar;

import android.app.Activity;
import android.os.Build;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * StatusBar tools.
 */
public class StatusBarUtil {

    @Retention(RetentionPolicy.SOURCE)
    public @interface SystemType {
    }

    public static final int NONE = 0;
    public static final int MIUI = 1;
    public static final int FLYME = 2;
    public static final int OPPO = 3;

    /**
     * 设置状态栏样式
     */
    public static @SystemType
    int setDarkStatusBar(Activity activity, boolean dark) {
        // Below KitKat no handler is attempted. Each handler runs before the next, so an earlier
        // one may already have changed the window even when it returned false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (new MiuiStatusBar().setMiuiDarkMode(activity, dark)) {
                return MIUI;
            } else if (new MeizuStatusBar().setMeizuDarkIcon(activity, dark)) {
                return FLYME;
            } else if (new OppoStatusBar().setOppoDarkMode(activity, dark)) {
                return OPPO;
            }
        }
        return NONE;
    }
}
