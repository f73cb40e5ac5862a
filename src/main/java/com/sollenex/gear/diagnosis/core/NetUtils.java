/*
 * Reads the device's network state for the diagnosis report from system services: operator name,
 * active network type, whether it is connected, the Wi-Fi address, and the first IPv4 address of
 * any interface. getNetworkType and isNetworkConnected share activeNetwork, and a missing service
 * gives "", "NONE", false or an all-zero address instead of an error.
 */
package com.sollenex.gear.diagnosis.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * The device's network state as the diagnosis report prints it.
 */
public final class NetUtils {

    private NetUtils() {
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /**
     * Null when the connectivity service is missing or no network is active; both callers read
     * null as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }

    /** "WIFI", "MOBILE" (the active network's type) or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "NONE" : info.getTypeName().toUpperCase(Locale.US);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The address the Wi-Fi connection was given ("192.168.1.5"). */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /** The first IPv4 address of a network interface other than loopback, or "". */
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the system lists them, so
            // that order picks the result; an exception while listing gives "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
