/*
 * Answers device and network questions: the SDK level, whether the active network is Wi-Fi, and
 * which carrier proxy host to use; it also opens the dialer. getProxyHost first rules out Wi-Fi
 * through isWifiConnected. It then reads the extra info of the mobile NetworkInfo and, when that
 * names none of the listed WAP APNs, the user column of the preferred APN row queried from
 * PREFERRED_APN_URI.
 */
package com.sollenex.fund.djbasiclib.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.logging.core.Logger;

/**
 * 设备相关的helper
 */
public class DeviceUtils2 {

    public static int sNetworkType = -1;

    private static int cachedSdkVersion = -1;
    /**
     * These flags are evaluated once, when the class is initialized.
     */
    public static boolean isPreIcs = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    public static boolean isPreGingerbread = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;


    public static int getSdkVersion() {
        // -1 means the version has not been read yet; the first call stores SDK_INT, and later
        // calls return the stored value.
        if (-1 == cachedSdkVersion) {
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }

        return cachedSdkVersion;
    }

    private static int sStateFlag = 0;
    private static int sMode = 0;
    private static int sLastNetworkType = -1;
    private static int sLastSubtype = -1;

    private static String sApnUser = "";


    /**
     * 移动网络下返回wap代理地址，wifi或无代理时返回null
     */
    public static String getProxyHost(Context ctx) {
        if (null == ctx) {
            return null;
        }

        // On Wi-Fi no proxy applies, so the carrier checks are skipped.
        if (isWifiConnected(ctx))
            return null;

        String host = null;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {
                    String ext = info.getExtraInfo();
                    if (null != ext) {
                        ext = ext.toLowerCase();
                        // The extra info is lowercased first, so these three APN names match in
                        // any case, and all three share one proxy host.
                        if (ext.equals("cmwap") || ext.equals("3gwap") || ext.equals("uniwap")) {
                            host = "10.0.0.172";
                        } else {
                            // Other APN names fall back to the preferred APN's user field; a user
                            // starting with ctwap, in any case, selects a second host.
                            Cursor cursor = ctx.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    String apnUser = cursor.getString(cursor.getColumnIndex("user"));

                                    if (!TextUtils.isEmpty(apnUser) && apnUser.toLowerCase().startsWith("ctwap")) {
                                        host = "10.0.0.200";
                                    }
                                } finally {
                                    // The cursor is closed in finally, so it is released even when
                                    // reading it throws.
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the lookup gives null, the same answer as having no proxy.
            return null;
        }

        return host;
    }


    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Logger.log("DeviceUtils", "couldn't get connectivity manager");
            return false;
        } else {
            NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
            // No active network counts as not Wi-Fi.
            return activeInfo == null ? false : activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
    }


    public static void dialPhone(Context context, String phoneNumber) {

        Uri uri = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
        context.startActivity(dialIntent);
    }

    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
}
