package com.rensara.router;

import com.rensara.framework.log.debug.LogManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts module plugins by name and keeps the RouteProvider each one made.
 */
public class PluginManager {

    private static final String PROXY_PACKAGE = "com.rensara.router.provider.";

    private final Map<String, RouteProvider> providers = new HashMap<>();
    private final Map<String, Boolean> started = new HashMap<>();

    /**
     * Starts the plugin of module name once: registers its routes and keeps its provider. A
     * module without a proxy class is logged and skipped.
     */
    public synchronized void init(String name) {
        if (started.containsKey(name)) {
            return;
        }
        try {
            Class<?> proxyClass = Class.forName(PROXY_PACKAGE + name + "ModulePluginProxy");
            ModulePluginProxy proxy = (ModulePluginProxy) proxyClass.getDeclaredConstructor().newInstance();
            Object plugin = proxy.getPluginProviderClass().getDeclaredConstructor().newInstance();
            RouteProvider provider = null;
            if (plugin instanceof ModuleRouterPlugin) {
                ((ModuleRouterPlugin) plugin).init();
                provider = ((ModuleRouterPlugin) plugin).createRouteProvider();
            } else if (plugin instanceof RouterModule) {
                ((RouterModule) plugin).registerRoutes();
                provider = ((RouterModule) plugin).getRouteProvider();
            }
            started.put(name, Boolean.TRUE);
            if (provider != null) {
                providers.put(name, provider);
            }
        } catch (ReflectiveOperationException | ClassCastException e) {
            LogManager.INSTANCE.error("module plugin " + name + " not started", e);
        }
    }

    /** The provider of module name, or null when the module was not started or has none. */
    public synchronized RouteProvider getPlugin(String name) {
        return providers.get(name);
    }
}
