/*
 * Binds the module name "App" to AppRouterPlugin as its plugin provider class.
 */
package com.rensara.router.provider;

import com.rensara.router.ModulePluginProxy;
import com.sollenex.android.AppRouterPlugin;

public class AppModulePluginProxy implements ModulePluginProxy {

    @Override
    public Class getPluginProviderClass() {
        return AppRouterPlugin.class;
    }

    @Override
    public String getModulePluginName() {
        return "App";
    }
}
