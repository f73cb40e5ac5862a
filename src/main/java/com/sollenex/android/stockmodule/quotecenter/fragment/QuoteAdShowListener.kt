/*
 * Forwards the refresh header's ad-shown callback as an ad-show report for the page id it was
 * built with, and does nothing when no app info is available.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.stockmodule.util.AppRouter

class QuoteAdShowListener(private val pageId: String) : SnowballRefreshHeader.AdShowListener {
    override fun onAdShow() {
        if (AppRouter.getAppInfo() != null) {
            AppRouter.getAppInfo()!!.reportAdShow(this.pageId)
        }
    }
}
