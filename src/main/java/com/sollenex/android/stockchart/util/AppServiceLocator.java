package com.sollenex.android.stockchart.util;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.methodProvider.QuoteMethodProvider;

/**
 * Looks up the quote method provider through the router's "App" plugin.
 */
public class AppServiceLocator {

    /**
     * Returns null when no "App" plugin is registered. A plugin that is not a CoreMethodProvider
     * throws ClassCastException at the cast.
     */
    public static QuoteMethodProvider getAppProvider() {
        CoreMethodProvider provider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (provider == null) {
            return null;
        }
        return provider.getQuoteMethodProvider();
    }
}
