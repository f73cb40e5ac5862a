/*
 * Static device queries whose shown bodies return null for strings and objects and 0 for ints,
 * without reading the Context passed in. Callers therefore get no device data from this class and
 * must handle null results before using them. The Uri constant is parsed once when the class
 * loads.
 */
package com.pribevik.supportlib.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

/**
 * Device info collector (NOP variant — returns null/zero values)
 */
public class DeviceInfo {
    private static final Uri GSERVICES_URI = Uri.parse("content://com.google.android.gsf.gservices");

    public static String getMacAddress() {
        return null;
    }

    public static String getImei(Context ctx) {
        return null;
    }

    public static String getSerial() {
        return null;
    }

    public static String getAndroidId(Context ctx) {
        return null;
    }

    public static String getBrand() {
        return null;
    }

    public static String getModel() {
        return null;
    }

    public static int getDisplayType(Context ctx) {
        return 0;
    }

    /**
     * Returns null, so reading widthPixels or density from the result throws NullPointerException;
     * check it first.
     */
    public static DisplayMetrics getDisplayMetrics(Context ctx) {
        return null;
    }

    public static int getDeviceType(Context ctx) {
        return 0;
    }

    public static String getOsVersion() {
        return null;
    }

    public static String getSimSerial(Context ctx) {
        return null;
    }

    public static String getCarrierName(Context ctx) {
        return null;
    }

    public static String getSubscriberId(Context ctx) {
        return null;
    }

    public static String getNetworkType(Context ctx) {
        return null;
    }

    /**
     * Suppresses lint's newer-API warning for this method only.
     */
    @SuppressLint("NewApi")
    public static String getWifiSsid(Context ctx) {
        return null;
    }

    private static String _cachedImei = null;
    private static String _cachedAndroidId = null;
    private static String _cachedMac = null;
}
