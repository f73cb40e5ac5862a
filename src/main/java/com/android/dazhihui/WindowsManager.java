package com.android.dazhihui;

import android.app.Activity;

/**
 * Base of the trading screens (windows); GlobalConfig.windowStack holds them.
 */
public class WindowsManager extends Activity {

    /**
     * A screen's session, passed to WindowManagerListener on attach and on detach.
     */
    public static class Session {
    }
}
