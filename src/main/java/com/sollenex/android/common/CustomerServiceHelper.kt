package com.sollenex.android.common

import android.content.Context
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.base.SnowBall

/**
 * Opens the customer service page (the settings screens' "customer service" row).
 */
class CustomerServiceHelper {
    companion object {
        @JvmStatic
        fun openCustomerService(context: Context?) {
            if (context == null) {
                return
            }
            DefaultUrlOpener.open(context, SnowBall.buildUrl("/service/customservice"))
        }
    }
}
