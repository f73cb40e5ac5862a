/*
 * Static window-styling entry points for the status and navigation bars. Every method, including
 * the two private helpers, has an empty body, so calls leave the Window and View unchanged.
 */
package com.pribevik.supportlib.device;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Window style utility (NOP)
 */
public class WindowStyler {

    private static void setTransparentStatus(Window border) {
    }

    private static void clearTransparentStatus(Window border) {
    }

    public static void applyTheme(Context context, View view) {
    }

    public static void setStatusBar(Context context, Window window, boolean isNavBar, View view, boolean isTransparent) {
    }

    public static void setNavigationBar(Context context, Window window, boolean isStatusBar, boolean isTransparent, View view, boolean translucent) {
    }
}
