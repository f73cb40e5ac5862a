package com.rensara.router;

import androidx.annotation.Nullable;

/**
 * A module's plugin: init() registers its routes, createRouteProvider() makes its services.
 */
public abstract class ModuleRouterPlugin {

    public abstract void init();

    @Nullable
    public abstract RouteProvider createRouteProvider();
}
