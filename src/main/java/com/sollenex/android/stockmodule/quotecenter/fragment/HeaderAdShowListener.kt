/*
 * Forwards refresh-header ad shows to AppRouter's app info with the given page id; when that app
 * info is null, the report is dropped.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.stockmodule.util.AppRouter

internal class HeaderAdShowListener(private val pageId: String) : SnowballRefreshHeader.AdShowListener {
    override fun onAdShow() {
        val reporter = AppRouter.getAppInfo()
        reporter?.reportAdShow(pageId)
    }

}
