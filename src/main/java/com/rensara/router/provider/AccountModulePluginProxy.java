package com.rensara.router.provider;

import com.rensara.router.ModulePluginProxy;
import com.sollenex.android.account.AccountModulePlugin;

/**
 * Links the module name "Account" to its plugin provider class.
 */
public class AccountModulePluginProxy implements ModulePluginProxy {

    @Override
    public Class getPluginProviderClass() {
        return AccountModulePlugin.class;
    }

    @Override
    public String getModulePluginName() {
        return "Account";
    }
}
