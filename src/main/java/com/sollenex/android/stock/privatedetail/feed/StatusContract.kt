/*
 * Pairs the view and presenter of a status feed page under the framework's MVP base types. The
 * presenter loads a symbol's statuses for a tab type and status type, then pages further or
 * refreshes. The view shows a first page, appends more pages with a flag saying whether further
 * ones exist, and shows errors marked as coming from a refresh or not.
 */
package com.sollenex.android.stock.privatedetail.feed

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData

public class StatusContract {

    interface StatusView : Viewer {

        fun showStatuses(statuses: ArrayList<Status>)

        fun appendStatuses(statuses: ArrayList<Status>, canLoadMore: Boolean)

        fun showHotInfo(info: RecommendBannerData)

        fun showError(error: SNBFClientException?, refresh: Boolean)

        fun setSelectedTab(tabType: Int)

        fun getStatuses(): List<Status>

    }

    abstract class StatusPresenter : BasePresenter<StatusView>() {

        abstract fun load(symbol: String, tabType: Int, statusType: Int)

        abstract fun load(loadMore: Boolean)

        abstract fun refresh()

    }


}
