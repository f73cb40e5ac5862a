/*
 * Reports the search banner's exposure when it turns visible with SearchBannerExposureModel data
 * bound: through AdEngine when ads are enabled, otherwise as a tracked event plus a click report.
 */
package com.sollenex.android.community.timeline.exposure.tracker

import com.sollenex.android.base.AdClickReporter
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.common.model.SearchBannerExposureModel
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

/**
 * 搜索框曝光监测器
 */
class SearchBannerExposure : ExposureTracker() {
    override fun reportExposure(visible: Boolean) {
        isVisible = visible
        if (isVisible && data != null && data is SearchBannerExposureModel && position > -1) {
            if (AdEngine.isAdEnabled()) {
                AdEngine.trackAdImpression(1,5,5,1)
            } else {
                // The fallback path sends the banner's promotionId as the ad_id property, then
                // passes the same id to AdClickReporter.
                val event = TrackEvent(2200, 4)
                event.addProperty(
                    "ad_id", (data as SearchBannerExposureModel).promotionId.toString()
                )
                EventFacade.report(event)
                val clickReporter = AdClickReporter.getInstance()
                clickReporter.reportClick((data as SearchBannerExposureModel).promotionId)
            }
        }
    }

    override val type: Int
        get() = 4

    companion object
}
