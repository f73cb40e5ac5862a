/*
 * Router module plugin that, when registerRoutes runs, adds every route of a freshly made
 * GeneralRouterMap to the shared DefaultUrlOpener; it offers no RouteProvider and returns null
 * instead.
 */
package com.sollenex.general;

import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.router.Route;
import com.rensara.router.RouteProvider;
import com.rensara.router.RouterModule;
import com.rensara.router.annotation.ModulePlugin;
import com.rensara.router.provider.GeneralRouterMap;

import org.jetbrains.annotations.Nullable;

@ModulePlugin(name = "General")
public class GeneralModulePlugin extends RouterModule {
    @Override
    public void registerRoutes() {
        for (Route route : new GeneralRouterMap().getRoutes()) {
            DefaultUrlOpener.INSTANCE.addRoute(route);
        }
    }

    @Nullable
    @Override
    public RouteProvider getRouteProvider() {
        return null;
    }
}
