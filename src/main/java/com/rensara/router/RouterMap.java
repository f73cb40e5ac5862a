package com.rensara.router;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes of one module; subclasses add them in their constructor.
 */
public class RouterMap {

    private final List<Route> routes = new ArrayList<>();

    public List<Route> getRoutes() {
        return routes;
    }
}
