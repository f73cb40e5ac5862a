/*
 * Registers the fund module components with ComponentRouter by class name and looks up their
 * bridge services by interface name.
 */
package com.sollenex.android

import com.sollenex.app.bridge.AppBridge
import com.sollenex.app.bridge.FragmentHolder
import com.sollenex.app.bridge.FragmentProvider
import com.sollenex.app.component.ComponentRouter

class ComponentLoader {
    companion object{
        // Registers the fund module components by their class names
        @JvmStatic fun initModules(){
            ComponentRouter.registerComponent("com.sollenex.fund.commonlib.component.DJCommonAppLike")
            ComponentRouter.registerComponent("com.sollenex.fund.account.component.DJAccountAppLike")
            ComponentRouter.registerComponent("com.sollenex.fund.quoation.component.DJQuotationAppLike")
        }
        @JvmStatic fun getAppBridge(): AppBridge? {
            // The service key is the interface's simple name, here "AppBridge"; a missing service
            // gives null, and a service of another type under that name throws ClassCastException
            // at the cast.
            val component: Any? = ComponentRouter.getInstance().getService(AppBridge::class.java.simpleName)
            return component as AppBridge?
        }
        @JvmStatic fun getFragmentProvider(): FragmentProvider? {
            val component: Any? = ComponentRouter.getInstance().getService(FragmentProvider::class.java.simpleName)
            return component as FragmentProvider?
        }
        fun getFragmentHolder(): FragmentHolder? {
            val component: Any? = ComponentRouter.getInstance().getService(FragmentHolder::class.java.simpleName)
            return component as FragmentHolder?
        }
    }
}
