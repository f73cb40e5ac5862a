/*
 * Registers three routes under the module name "App", mapping /h5, /p/create and /my/cubes to
 * their activity classes in the inherited route list.
 */
package com.rensara.router.provider;

import com.rensara.router.RouterMap;
import com.rensara.router.Route;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.cube.CubeListActivity;

public class AppRouterMap extends RouterMap {
    public AppRouterMap() {
        // Each Route pairs a module name, a path and the activity class that path opens.
        getRoutes().add(new Route("App", "/h5", H5Activity.class));
        getRoutes().add(new Route("App", "/p/create", CreateCubeActivity.class));
        getRoutes().add(new Route("App", "/my/cubes", CubeListActivity.class));
    }
}
