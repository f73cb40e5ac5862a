/*
 * Declares no routes of its own; everything comes from RouterMap.
 */
package com.rensara.router.provider;

import com.rensara.router.RouterMap;

public class GeneralRouterMap extends RouterMap {
}
