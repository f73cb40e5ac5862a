package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's in-app update SDK (long removed, not served): asks no server, so no
 * update is ever offered.
 */
public final class UmengUpdateAgent {
    private UmengUpdateAgent() {
    }

    public static void update(Context context) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }
}
