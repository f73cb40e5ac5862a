/*
 * Static helpers that take an Activity to open or finish a page, and that build label, URL and key
 * strings from integer values and text. buildKey is private, so only this class can call it.
 */
package com.android.dazhihui.view.util;

import android.app.Activity;

public class ViewStringUtils {

    public static void openPage(Activity ctx) {

    }

    public static String buildLabel(int dx1, String text) {
        return null;
    }

    public static String buildLabelWithSuffix(int dx1, String text, String testSuffix, int dx2) {
        return null;
    }

    public static String buildLabelWithRange(int dx1, String content, int dx2, int dx3, int dx4) {
        return null;
    }

    public static void finishPage(Activity ctx) {
    }

    public static String buildUrl(int p1, String p2) {
        return null;
    }

    private static String buildKey(int dx1,String text){
        return null;
    }
}
