/*
 * Reports on the device and its connection for the rest of the app. A random installation id is
 * made once, kept in the default shared preferences under KEY_DEVICE_ID, and returned by
 * getDeviceId and getToken until resetDeviceId removes it. Every connection check goes through
 * activeNetwork, which reads the active NetworkInfo from ConnectivityManager, and a missing or
 * unconnected network counts as offline. Methods without a Context parameter use the context
 * AppEngine holds, and device details come from Build fields.
 */
package com.sollenex.android.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sollenex.android.base.AppEngine;

import java.util.UUID;

/**
 * The phone and its connection: the app's device id, the model, and whether and how it is online.
 */
public final class NetworkUtil {

    /**
     * Preference key of the stored id; renaming it gives every installation a new id on its next
     * call.
     */
    private static final String KEY_DEVICE_ID = "network_util_device_id";
    /**
     * Tallest bitmap most GPUs can draw as one texture.
     */
    private static final int MAX_TEXTURE_SIZE = 4096;

    private NetworkUtil() {
    }

    private static Context context() {
        // The overloads without a Context parameter rely on AppEngine's instance having a context
        // here.
        return AppEngine.getInstance().getContext();
    }

    // ---- device ----

    /**
     * A random id made on first use and kept until resetDeviceId.
     */
    public static synchronized String getDeviceId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
        String id = prefs.getString(KEY_DEVICE_ID, null);
        // Covers both a missing key (null) and an empty stored value; either way a fresh id is
        // made.
        if (TextUtils.isEmpty(id)) {
            // A UUID's 36 characters minus its 4 hyphens leave 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk later, but the preferences in memory hold the id at once, and
            // the class lock keeps two threads from each making an id.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static synchronized void resetDeviceId() {
        // The next getDeviceId call makes a new id, so getToken changes with it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().remove(KEY_DEVICE_ID).apply();
    }

    /**
     * The token the app identifies this installation by: its device id.
     */
    public static String getToken() {
        return getDeviceId();
    }

    /**
     * The model with spaces as "_", e.g. "Vivo_Y51A".
     */
    public static String getDeviceModel() {
        // String.valueOf turns a null model into "null" rather than throwing.
        return String.valueOf(Build.MODEL).replace(' ', '_');
    }

    public static String getDeviceModelName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getMaxImageHeight() {
        // A fixed value; the device's own limit is not queried.
        return MAX_TEXTURE_SIZE;
    }

    /**
     * Screenshots can be watched for (through the media store) from Android 5 on.
     */
    public static boolean isScreenShotSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // ---- connection ----

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null both when the service is missing and when no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(context());
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable(context());
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that is not yet connected gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi() {
        return isWifi(context());
    }

    public static boolean isWifiConnected() {
        return isWifi(context());
    }

    /**
     * "wifi", "2g", "3g", "4g", "5g", "mobile" for another cellular kind, or "none".
     */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork(context());
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Every connected network other than Wi-Fi is sorted by its subtype: LTE gives "4g", and a
        // subtype not listed below gives "mobile".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "mobile";
        }
    }

    /**
     * The carrier's name, or "" without one.
     */
    public static String getNetworkOperator() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        // The service may be missing, and the name may be null; both give "".
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }
}
