package com.android.dazhihui.trade;

import android.content.Context;

import org.json.JSONArray;

public class TradeSessionState {
    
    /**
     * All session fields are public static, so they are shared process-wide and not tied to any
     * Context.
     */
    public static boolean loggedIn = false;
    
    /**
     * String fields start as empty strings rather than null.
     */
    public static String lastUser = "";
    public static String lastServer = "";
    public static String lastAccount = "";
    public static String lastBranch = "";
    public static String lastToken = "";
    public static String lastSession = "";
    public static boolean autoLogin = false;
    
    public static void initSession(Context context) {}
    
    private static void loadSession(Context context, String userName, String compositeKey) {}
    
    public static void saveSession(Context context, String userName, String compositeKey) {}
    
    private static void saveSessionExtra(Context context, String userName, String clientVersion, String compositeKey) {}
    
    private static String readSessionValue(Context context, String userName, String key) {
        // Returns null for every user and key.
        return null;
    }
    
    public static void clearSession() {}

    /**
     * 解析存储的session
     */
    private static void parseSessionArray(JSONArray jsarr) {}
}
