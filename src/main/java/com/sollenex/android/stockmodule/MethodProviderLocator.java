/*
 * Looks up the router plugin registered as "App", casts it to CoreMethodProvider and returns its
 * ViewProvider, or returns null when no such plugin is registered.
 */
package com.sollenex.android.stockmodule;

import com.rensara.framework.router.RouterFacade;
import com.sollenex.methodProvider.CoreMethodProvider;
import com.sollenex.methodProvider.ViewProvider;

public class MethodProviderLocator {

    public static ViewProvider getMethodProvider() {
        CoreMethodProvider coreMethodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (coreMethodProvider == null) return null;
        return coreMethodProvider.getViewProvider();
    }
}
