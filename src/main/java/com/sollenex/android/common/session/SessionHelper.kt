package com.sollenex.android.common.session

import android.content.Context
import android.os.Bundle
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.base.SnowBall

/**
 * The customer service session: the trade pages' "/service/customservice" link reaches it through
 * the "App" plugin (AppProviderImpl.refreshSession). It opens the customer service page in the
 * app's H5 screen, not through the link router, which would hand the link back here.
 */
object SessionHelper {

    @JvmStatic
    fun refreshSession(context: Context) {
        val bundle = Bundle()
        bundle.putString("url", SnowBall.buildUrl("/service/customservice"))
        DefaultUrlOpener.open(context, "/h5", bundle)
    }
}
