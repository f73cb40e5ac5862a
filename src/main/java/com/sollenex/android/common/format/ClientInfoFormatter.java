package com.sollenex.android.common.format;

import android.os.Build;

/**
 * The client's platform as the device settings upload sends it.
 */
public class ClientInfoFormatter {

    /** "Android RELEASE; MANUFACTURER MODEL", e.g. "Android 14; Google Pixel 8". */
    public static String getPlatformInfo() {
        return String.format("Android %s; %s %s", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }
}
