/*
 * Registers a CommonServiceProvider under AppBridge's simple class name on creation, and onStop
 * removes that registration.
 */
package com.sollenex.fund.commonlib.component

import com.sollenex.app.component.AppLike
import com.sollenex.app.bridge.AppBridge
import com.sollenex.app.component.ComponentRouter

class DJCommonAppLike : AppLike {
    private val router = ComponentRouter.getInstance()
    override fun onCreate() {
        router.register(AppBridge::class.java.simpleName, CommonServiceProvider())
    }

    fun onStop() {
        router.unregister(AppBridge::class.java.simpleName)
    }
}
