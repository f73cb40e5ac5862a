/*
 * Binds the module name "General" to GeneralModulePlugin as its plugin provider class.
 */
package com.rensara.router.provider;

import com.rensara.router.ModulePluginProxy;
import com.sollenex.general.GeneralModulePlugin;

public class GeneralModulePluginProxy implements ModulePluginProxy {

    @Override
    public Class getPluginProviderClass() {
        return GeneralModulePlugin.class;
    }

    @Override
    public String getModulePluginName() {
        return "General";
    }
}
