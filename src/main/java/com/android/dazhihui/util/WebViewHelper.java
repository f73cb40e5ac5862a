/*
 * Static helpers around WebView pages and app windows. They open URLs, pages, tabs and share
 * screens from an Activity or a WindowsManager, convert between dp and px, join, split, compare
 * and trim text, and encode and decode URLs, HTML, MD5 and Base64. Shared state is held in three
 * private statics: the last URL, a text pattern and a date format. In the code shown, every method
 * has an empty body or returns null, 0 or false.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.listener.MessageListener;

import java.text.SimpleDateFormat;
import java.util.Map;

public class WebViewHelper {
    private static String lastUrl;
    /**
     * A character class with a + quantifier, so it matches runs of one or more characters from its
     * range.
     */
    private static String chineseCharPattern = "[\u4e00-\u9fa5]+";
    /**
     * Formats as twelve digits: a four-digit year, then two digits each for month, day, 24-hour
     * hour and minute. SimpleDateFormat keeps working state in the object, so calls on this shared
     * instance from more than one thread must be serialized.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    
    public static void openWindowWithBundle(WindowsManager windowsManager, Bundle bundleData){}

    public static void showTip(Activity activity, boolean success, String message, int arg) {
    }

    public static void showToast(Context context, String message){}
    
    /**
     * Takes no Context, unlike pxToDp. It returns 0 in the code shown.
     */
    public static int dpToPx(float dp){
        return 0;
    }
    
    public static int pxToDp(Context context, float px){
        return 0;
    }
    
    public static Dialog createDialog(Activity activity){
    return null;
    }
    
    public static String getStringRes(int resId){
        return null;
    }

    public static String getStringOrDefault(Context context, String key, String def){
        return null;
    }
    
    /**
     * Takes a base and a path. It returns null in the code shown, so callers that build requests
     * from it must handle null.
     */
    public static String joinUrl(String base, String path){
        return null;
    }
    
    public static void initialize(){}
    
    public static void openUrl(Activity activity, String url){}
    
    public static void openWebPage(Activity activity, Map<String, String> paramsMap){}
    
    /**
     * Same map argument as openWebPage, with one extra parameter string.
     */
    public static void openWebPageWith(Activity activity, Map<String, String> paramsMap, String extraParams){}
    
    public static void openPages(Activity activity, String... params){}
    
    public static void startService(Context context){}

    public static void openDefaultPage(WindowsManager windowsManager){}
    
    public static void openLink(WindowsManager windowsManager, String url){}
    
    /**
     * Takes the URL, then post parameters and headers as strings, then a parameter map.
     */
    public static void openPostPage(WindowsManager windowsManager, String url, String postParams, 
            String headers, Map<String, String> params){}

    /**
     * Public entry point. The private loadUrlInto takes the same window, view and URL but no
     * fourth argument.
     */
    public static void loadUrl(WindowsManager windowsManager, WebView webView, String url, String other){
    }
    
    private static void loadUrlInto(WindowsManager windowsManager, WebView webView, String url){}
    
    public static void openWithCallbackTag(WindowsManager windowsManager, boolean isSuccess, 
            String msg, MessageListener listener){}
    
    public static void openWithCallback(WindowsManager windowsManager, boolean isSuccess, MessageListener listener){}
    
    public static void openTab(WindowsManager windowsManager, int achieve){}
    
    /**
     * Takes an int event time, the view and the window. It returns false for every input in the
     * code shown.
     */
    public static boolean handleKey(int eventTime, WebView webview, WindowsManager windowsManager){
        return false;
    }
    
    public static String[] splitLines(String text){
        return null;
    }
    
    /**
     * Returns 0 for every pair in the code shown, so callers that treat 0 as equal see all strings
     * as equal.
     */
    public static int compareStrings(String str1, String str2){
        return 0;
    }
    
    public static String trimText(String text){
        return null;
    }
    
    public static void reset(){}
    
    public static void openShare(Activity activity, Map<String, String> param){}
    
    public static void bindListener(Context context, MessageListener listener){}
    
    public static boolean isWindowVisible(WindowsManager windowsManager){
        return false;
    }
    
    /**
     * Returns null in the code shown, as does decodeUrl, so encoded text cannot be recovered from
     * the pair.
     */
    public static String encodeUrl(String encodeStr){
        return null;
    }

    public static void clearCache(){
    }
    
    public static String getVersion(){
        return null;
    }
    
    public static String decodeUrl(String decodeStr){
        return null;
    }
    
    public static void logout(){}
    
    /**
     * Returns null in the code shown, as does unescapeHtml.
     */
    public static String escapeHtml(String htmlStr){
        return null;
    }
    
    /**
     * Returns false in the code shown, so callers gating on it take the logged-out path.
     */
    public static boolean isLoggedIn(){
        return false;
    }
    
    public static String unescapeHtml(String escapedStr){
        return null;
    }
    
    public static String md5Text(String input){
        return null;
    }
    
    /**
     * Returns null in the code shown, as do base64Decode and md5Text.
     */
    public static String base64Encode(String input){
        return null;
    }

    public static String base64Decode(String encodeStr){
        return null;
    }
    
    public static void bindCallback(Context context, MessageListener listener){}
}
