/*
 * Binds the module name "Fund" to FundRouterPlugin as its plugin provider class.
 */
package com.rensara.router.provider;

import com.rensara.router.ModulePluginProxy;
import com.sollenex.android.FundRouterPlugin;

public class FundModulePluginProxy implements ModulePluginProxy {

    @Override
    public Class getPluginProviderClass() {
        return FundRouterPlugin.class;
    }

    @Override
    public String getModulePluginName() {
        return "Fund";
    }
}
