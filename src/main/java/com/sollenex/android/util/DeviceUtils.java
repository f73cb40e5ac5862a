package com.sollenex.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Facts about the device that the requests carry.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The device's Android id, or "" when the platform gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "Snowball Android VERSION (MODEL; Android RELEASE)".
     */
    public static String getUserAgent(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return "Snowball Android " + version + " (" + Build.MODEL + "; Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * "MANUFACTURER MODEL; Android RELEASE", for the tracking events.
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE;
    }
}
