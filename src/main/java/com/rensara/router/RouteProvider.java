package com.rensara.router;

/**
 * The services a module offers to the others; RouterFacade.getPlugin(name) hands out the one a
 * module's plugin created.
 */
public interface RouteProvider {
}
