/*
 * Opens the reverse-repo window through WindowNavigator, first copying arguments gathered in the
 * static pendingBundle into GlobalConfig.sharedArgs. openPageWithArgs replaces the pending
 * arguments with a merge of its bundles, and start with a title adds to them. openPage never
 * clears them, so they carry into every later open until reset() sets them to null.
 */
package com.android.dazhihui.trade.reverserepo;

import android.app.Activity;
import android.os.Bundle;

import com.android.dazhihui.GlobalConfig;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.util.WindowNavigator;

public class ReverseRepoNavigator {

    private static Bundle pendingBundle;

    public static void openPageWithArgs(WindowsManager manager, Bundle... bundles) {
        pendingBundle = new Bundle();
        for (Bundle bundle : bundles) {
            // Bundles merge in order, so a key present in several bundles keeps the last bundle's
            // value; with no bundles the pending arguments become empty.
            pendingBundle.putAll(bundle);
        }
        openPage(manager);
    }

    public static void reset() {
        pendingBundle = null;
    }

    /**
     * Opens the reverse-repo page from a trading window; another Activity has none to open it from.
     */
    public static void start(Activity ctx) {
        if (ctx instanceof WindowsManager) {
            openPage((WindowsManager) ctx);
        }
    }

    public static void start(Activity ctx, String title) {
        if (pendingBundle == null) {
            pendingBundle = new Bundle();
        }
        // The title is kept even when start then opens nothing, so a later open still carries it;
        // after openOrder, start with title X opens with page order and title X.
        pendingBundle.putString("title", title);
        start(ctx);
    }

    public static void openOrder(WindowsManager manager) {
        openPageWithArgs(manager, page("order"));
    }

    public static void openQuery(WindowsManager manager) {
        openPageWithArgs(manager, page("query"));
    }

    private static Bundle page(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("page", name);
        return bundle;
    }

    /**
     * Opens the window with the pending arguments in GlobalConfig.sharedArgs, which it reads.
     */
    public static void openPage(WindowsManager manager) {
        if (pendingBundle != null) {
            GlobalConfig.sharedArgs.putAll(pendingBundle);
        }
        WindowNavigator.openWindow(manager);
    }
}
