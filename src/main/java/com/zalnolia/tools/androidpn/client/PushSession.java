/*
 * Process-wide push state kept in static fields: the connection and registration flags,
 * subscription and pending-message lists, and a token that setToken stores and getToken returns.
 */
package com.zalnolia.tools.androidpn.client;

import java.util.ArrayList;
import java.util.List;

public class PushSession {

    public static boolean connected = false;
    /**
     * These raw lists are shared by every caller, and no access to them is synchronized.
     */
    public static List subscriptions = new ArrayList<>();
    public static List pendingMessages = new ArrayList<>();
    public static boolean registered = false;
    private static String token;

    public static void clearPending() {
        pendingMessages.clear();
    }

    /**
     * The device's push token, null until setToken keeps one.
     */
    public static String getToken() {
        return token;
    }


    public static void setToken(final String value) {
        token = value;
    }
}
