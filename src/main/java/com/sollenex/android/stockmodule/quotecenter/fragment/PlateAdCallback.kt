/*
 * Forwards the refresh header's ad-shown callback to the app info's ad report, tagged with the
 * page id given at construction.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.stockmodule.util.AppRouter

internal class PlateAdCallback(private val pageId:String) : SnowballRefreshHeader.AdShowListener{
    override fun onAdShow() {
        AppRouter.getAppInfo()?.reportAdShow(pageId)
    }
}
