package com.android.dazhihui.trade.reverserepo;

import android.app.Activity;
import android.os.Bundle;

import com.android.dazhihui.WindowsManager;

public class ReverseRepoNavigator {

    /**
     * Static, so this bundle outlives any single page or Activity until something replaces it.
     */
    private static Bundle pendingBundle;

    /**
     * Varargs, so callers may pass no bundles at all.
     */
    public static void openPageWithArgs(WindowsManager manager, Bundle... bundles) {
    }

    public static void reset() {
    }

    public static void start(Activity ctx) {
    }

    public static void start(Activity ctx, String title) {
    }

    public static void openOrder(WindowsManager manager) {
    }

    public static void openQuery(WindowsManager manager) {
    }

    public static void openPage(WindowsManager manager) {
    }
}
