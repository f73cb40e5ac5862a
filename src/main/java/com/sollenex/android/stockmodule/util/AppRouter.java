/*
 * Static lookups against the plugin registered under "App" in RouterFacade; the plugin is fetched
 * again on every call and never cached. Most getters cast it to CoreMethodProvider and return null
 * when it is missing. The app-type checks go through getAppType, and each caller decides how an
 * unresolved type is treated. getHomeFragment and getAppName fall back to fixed values instead of
 * null.
 */
package com.sollenex.android.stockmodule.util;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.stockmodule.quotecenter.fragment.FundCenterFragment;
import com.sollenex.methodProvider.APPType;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.methodProvider.QuoteMethodProvider;
import com.sollenex.methodProvider.StockFragmentProvider;
import com.sollenex.methodProvider.StockPageProvider;
import com.sollenex.util.PrivilegeIntentProvider;

public class AppRouter {
    /**
     * Returns false when no plugin is registered; otherwise it returns the plugin's isNightTheme
     * result.
     */
    public static boolean isAppReady() {
        CoreMethodProvider methodProvider = (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
        if (methodProvider == null) {
            return false;
        } else {
            return methodProvider.isNightTheme();
        }
    }

    public static QuoteMethodProvider getAppConfig() {
        CoreMethodProvider methodProvider = (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
        return methodProvider == null ? null : methodProvider.getQuoteMethodProvider();
    }

    public static CoreMethodProvider getAppProvider() {
        return (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
    }

    public static StockPageProvider getAppInfo() {
        CoreMethodProvider methodProvider = (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
        return methodProvider == null ? null : methodProvider.getStockPageProvider();
    }

    public static Intent getLaunchIntent() {
        // The same "App" plugin is cast to PrivilegeIntentProvider here, so a registered plugin
        // must also implement that interface or the cast throws ClassCastException.
        PrivilegeIntentProvider methodProvider = (PrivilegeIntentProvider)RouterFacade.INSTANCE.getPlugin("App");
        return methodProvider != null ? methodProvider.createQuoteServiceIntent() : null;
    }

    public static StockFragmentProvider getAppBridge() {
        CoreMethodProvider methodProvider = (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
        return methodProvider == null ? null : methodProvider.getFragmentProvider();
    }

    private static APPType getAppType() {
        CoreMethodProvider fragmentProvider = (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
        // Null when either the plugin or its page provider is missing.
        return fragmentProvider == null || fragmentProvider.getStockPageProvider() == null ? null : fragmentProvider.getStockPageProvider().getAppType();
    }

    public static boolean isXueqiuApp() {
        APPType appType = getAppType();
        // An unresolved type counts as a match, so with no plugin both this and isXueyingApp
        // return true.
        return appType == null || appType.equals(APPType.XUEQIU);
    }

    public static boolean isXueyingApp() {
        APPType appType = getAppType();
        return appType == null || appType.equals(APPType.XUEYING);
    }

    /**
     * The broker app opens a plate's table of stocks; the community app opens the plate's own page.
     */
    public static boolean isRankTableMode() {
        // Calling equals on the constant means a null type gives false here, where isXueyingApp
        // gives true.
        return APPType.XUEYING.equals(getAppType());
    }

    public static Fragment getHomeFragment() {
        CoreMethodProvider pagePanel = (CoreMethodProvider)RouterFacade.INSTANCE.getPlugin("App");
        // With no plugin or no page provider, each call creates a new FundCenterFragment.
        return pagePanel != null && pagePanel.getStockPageProvider() != null ? pagePanel.getStockPageProvider().getPageFragment() : new FundCenterFragment();
    }

    public static String getAppName() {
        APPType mAppType = getAppType();
        // An unknown type gets the same name as APPType.XUEQIU, and any other known type gets the
        // second literal.
        if (mAppType == null) {
            return "\u96ea\u7403";
        } else {
            return mAppType.equals(APPType.XUEQIU) ? "\u96ea\u7403" : "\u96ea\u76c8";
        }
    }
}
