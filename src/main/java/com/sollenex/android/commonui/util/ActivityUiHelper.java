package com.sollenex.android.commonui.util;

import android.app.Activity;

import com.rensara.framework.log.debug.LogManager;

/**
 * Page start hook of the base activity (called from onStart while its analytics are on): writes
 * the page that came to the front to the debug log, so the log shows the order pages were seen.
 */
public final class ActivityUiHelper {

    private ActivityUiHelper() {
    }

    public static void onStart(Activity activity) {
        LogManager.INSTANCE.debug("page start: " + activity.getClass().getName());
    }
}
