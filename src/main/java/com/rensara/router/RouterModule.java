package com.rensara.router;

import androidx.annotation.Nullable;

/**
 * A module's plugin: registerRoutes() adds its routes, getRouteProvider() gives its services.
 */
public abstract class RouterModule {

    public abstract void registerRoutes();

    @Nullable
    public abstract RouteProvider getRouteProvider();
}
