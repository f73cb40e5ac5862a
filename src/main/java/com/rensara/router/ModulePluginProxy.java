package com.rensara.router;

/**
 * Names the plugin class of a module. PluginManager finds the proxy of module "X" as
 * com.rensara.router.provider.XModulePluginProxy.
 */
public interface ModulePluginProxy {

    Class getPluginProviderClass();

    String getModulePluginName();
}
