/*
 * Singleton front for one PluginManager created with the object: init logs the name and passes it
 * on, and getPlugin casts the manager's result to the RouteProvider type the caller asks for.
 */
package com.rensara.framework.router

import com.rensara.framework.log.debug.LogManager
import com.rensara.router.PluginManager
import com.rensara.router.RouteProvider

/**
 * RouterFacade
 *
 *
 * 路由的门面
 *
 */
object RouterFacade {

    private val router: PluginManager = PluginManager()

    fun init(name: String) {
        LogManager.info("init() name = " + name)
        router.init(name)
    }

    fun <T : RouteProvider> getPlugin(pluginName: String): T? {
        return router.getPlugin(pluginName) as T?
    }
}
