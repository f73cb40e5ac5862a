package com.android.dazhihui.trade;

import android.content.Context;
import android.content.SharedPreferences;

import com.pribevik.supportlib.SdkConfig;

import org.json.JSONArray;
import org.json.JSONException;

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

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("trade_session", Context.MODE_PRIVATE);
    }
    
    /**
     * Reads back the session last saved (its user and key); loggedIn stays as it is: only a login
     * sets it.
     */
    public static void initSession(Context context) {
        String user = prefs(context).getString("last_user", null);
        if (user != null) {
            loadSession(context, user, prefs(context).getString("last_key", ""));
        }
    }
    
    private static void loadSession(Context context, String userName, String compositeKey) {
        String kept = readSessionValue(context, userName, compositeKey);
        if (kept == null) {
            return;
        }
        try {
            parseSessionArray(new JSONArray(kept));
            lastUser = userName;
        } catch (JSONException e) {
            // not a session: nothing is read back
        }
    }
    
    /**
     * Keeps the session fields for userName under compositeKey (e.g. branch and account), with the
     * app's version, as the session that initSession reads back.
     */
    public static void saveSession(Context context, String userName, String compositeKey) {
        saveSessionExtra(context, userName, SdkConfig.appVersion, compositeKey);
    }
    
    private static void saveSessionExtra(Context context, String userName, String clientVersion, String compositeKey) {
        JSONArray session = new JSONArray().put(lastServer).put(lastAccount).put(lastBranch).put(lastToken)
                .put(lastSession).put(autoLogin).put(clientVersion);
        prefs(context).edit().putString(userName + "/" + compositeKey, session.toString())
                .putString("last_user", userName).putString("last_key", compositeKey).apply();
    }
    
    private static String readSessionValue(Context context, String userName, String key) {
        return prefs(context).getString(userName + "/" + key, null);
    }
    
    /**
     * Back to the start: logged out, every field empty.
     */
    public static void clearSession() {
        loggedIn = false;
        autoLogin = false;
        lastUser = lastServer = lastAccount = lastBranch = lastToken = lastSession = "";
    }

    /**
     * 解析存储的session
     */
    private static void parseSessionArray(JSONArray jsarr) {
        lastServer = jsarr.optString(0);
        lastAccount = jsarr.optString(1);
        lastBranch = jsarr.optString(2);
        lastToken = jsarr.optString(3);
        lastSession = jsarr.optString(4);
        autoLogin = jsarr.optBoolean(5);
    }
}
