package com.sollenex.android.base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rensara.framework.AppContext;

/**
 * Checks for other apps on the device (a broker's own client before its API is called).
 */
public class PackageUtils {

    /** True when the package is installed with at least the given version code. */
    public static boolean isInstalled(String packageName, int minVersion) {
        try {
            PackageInfo info = AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
