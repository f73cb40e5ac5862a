/*
 * Pairs the view interface of the recommend tab with an abstract presenter base; BasePresenter's
 * type argument ties the presenter to a RecommendView. The view receives banner editorials,
 * statuses to show or append, inserted cards and ads, and errors. The presenter side declares the
 * cache, loading and update-check calls an implementation must provide.
 */
package com.sollenex.android.community.home.recommend

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.android.cube.model.Editorial
import com.sollenex.android.foundation.http.SNBFClientException

/**
 * The recommend tab of the home page: RecommendFragment shows what RecommendTimelinePresenter loads.
 */
interface RecommendContract {

    interface RecommendView : Viewer {
        fun showBannerEditorials(data: ArrayList<Editorial>)
        fun showStatuses(statusList: ArrayList<Status>)
        fun appendStatuses(statusList: ArrayList<Status>)
        fun showError(e: SNBFClientException?, loadMore: Boolean)
        fun insertNewUserCard(status: Status, t: Int)
        /**
         * This is the only view method that returns data; it lets the presenter read the statuses
         * the view currently holds.
         */
        fun getStatuses(): MutableList<Status>
        fun insertTimelineAds(timelineAds: ArrayList<TimelineAd>, loadBegin: Boolean)
    }

    abstract class RecommendPresenter : BasePresenter<RecommendView>() {
        abstract fun loadRecommendCache()
        abstract fun saveRecommendCache()
        abstract fun loadStatuses(isRefresh: Boolean, requestType: Int)
        abstract fun loadEditorials(isRefresh: Boolean)
        abstract fun loadEditorialCache()
        abstract fun checkForUpdates()
    }
}
