/*
 * Defines the contract between the stock-detail discussion list and its presenter. The presenter
 * drives loading and reads the shown rows back through the view, and the view renders what it is
 * given.
 */
package com.sollenex.android.stock.stockdetail.hotstatus

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData
import com.sollenex.temp.stock.StockQuote

interface StockDetailContract {

    interface StatusListView : Viewer {

        /**
         * The rows currently shown, ad and recommend rows included. The presenter reads them for
         * paging anchors, ad de-duplication and recommend placement.
         */
        fun getStatuses(): List<Status>

        fun scrollToPosition(position: Int)

        fun insertStatus(status: Status, position: Int)

        /**
         * loadMore tells the view whether a page append or a full refresh failed.
         */
        fun showError(error: SNBFClientException?, loadMore: Boolean)

        fun showHotStocks(hotStocks: RecommendBannerData)

        fun showStatuses(statuses: ArrayList<Status>)

        /**
         * hasMore is false when the last page has been reached.
         */
        fun appendStatuses(statuses: ArrayList<Status>, hasMore: Boolean)

    }

    abstract class StatusListPresenter : BasePresenter<StatusListView>() {

        abstract fun updateQuote(quote: StockQuote, sortType: Int)

        abstract fun closeBannerAd(pageId: String, time: Long)

        abstract fun loadStatuses(loadMore: Boolean)

        abstract fun loadAd()

        abstract fun loadHotStocks()
    }
}
