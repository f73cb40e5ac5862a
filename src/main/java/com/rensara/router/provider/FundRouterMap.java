/*
 * Registers routes under "Fund" that use the same three paths and activity classes as the App map,
 * differing only in module name.
 */
package com.rensara.router.provider;

import com.rensara.router.RouterMap;
import com.rensara.router.Route;
import com.sollenex.android.base.h5.H5Activity;
import com.sollenex.android.cube.CreateCubeActivity;
import com.sollenex.android.cube.CubeListActivity;

public class FundRouterMap extends RouterMap {
    public FundRouterMap() {
        // Entries differ from AppRouterMap only by the "Fund" module name.
        getRoutes().add(new Route("Fund", "/h5", H5Activity.class));
        getRoutes().add(new Route("Fund", "/p/create", CreateCubeActivity.class));
        getRoutes().add(new Route("Fund", "/my/cubes", CubeListActivity.class));
    }
}
