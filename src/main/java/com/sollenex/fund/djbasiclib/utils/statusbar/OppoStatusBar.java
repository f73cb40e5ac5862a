package com.sollenex.fund.djbasiclib.utils.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.sollenex.android.common.format.NetworkUtils;

/**
 * OPPO ColorOS
 */
public class OppoStatusBar {

    /**
     * Sets or clears the light status bar flag on the decor view. The result is true only when
     * the brand is "OPPO".
     */
    public boolean setOppoDarkMode(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        View decorView = window == null ? null : window.getDecorView();
        if (decorView != null) {
            int source = decorView.getSystemUiVisibility();
            int modified = dark ? source | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : source & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            if (modified != source) {
                decorView.setSystemUiVisibility(modified);
            }
        }
        return "OPPO".equalsIgnoreCase(NetworkUtils.getBrand());
    }
}
