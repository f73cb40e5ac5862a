/*
 * Gets the app and account services from the router by the plugin names "App" and "Account".
 */
package com.sollenex.gear.common.service

import com.rensara.framework.router.RouterFacade

class ServiceLocator {

    companion object Factory {

        @JvmStatic
        fun getAppService(): AppService? {
            // A null plugin gives null, but a plugin of another type throws ClassCastException.
            return RouterFacade.getPlugin("App") as AppService?
        }

        @JvmStatic
        fun getAccountService(): AccountService? {
            return RouterFacade.getPlugin("Account") as AccountService?
        }
    }
}
