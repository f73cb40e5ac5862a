/*
 * Loads a stock's status timeline page by page for a view and keeps the paging state in fields.
 * load(symbol, sortType, tabType) must run first to store the arguments. load(Boolean) then builds
 * a cursor from the statuses the view already holds, picks a sort key and a request type, and
 * calls loadStatuses. Each reply has its blocked statuses removed, then is either appended to the
 * view or replaces its list after a tab index is chosen. refresh fetches hot info separately, and
 * while view is null every result is dropped.
 */
package com.sollenex.android.stock.privatedetail.feed

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.community.model.Status
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData

class StatusListPresenter: StatusContract.StatusPresenter() {

    private lateinit var symbol: String
    /**
     * A value of 1 selects the "alpha" sort key; every other value, including the default 0,
     * selects "time".
     */
    private var sortType: Int = 0
    private var tabType: Int = 0
    /**
     * Reset to 1 on a fresh load and advanced before each load-more request, even when that
     * request later fails.
     */
    private var page: Int = 1

    /**
     * This only stores the arguments and sends no request. symbol is lateinit, so load(Boolean)
     * and refresh throw if this has not run first.
     */
    override fun load(symbol: String, sortType: Int, tabType: Int) {
        this.symbol = symbol
        this.sortType = sortType
        this.tabType = tabType
    }

    /**
     * loadMore true loads the next page after the last normal status already shown, or with
     * maxId -1 if there is none. false restarts at page 1 with maxId -1.
     */
    override fun load(loadMore: Boolean) {
        // Scanned from the view's current list on every call but used only for load-more; for
        // example, [normal 7, normal 9, mark 2 id 12] gives 9.
        var maxId = findLastNormalId()
        val sortKey = sortKey()
        if (loadMore) {
            page += 1
        } else {
            page = 1
            maxId = -1
        }
        loadStatuses(symbol, getRequestType(), maxId, sortKey, loadMore)
    }

    override fun refresh() {
        StockClientManager.instance().basicApi.getStrategySort(symbol, 6, object : ResponseListener<RecommendBannerData> {
            override fun onResponse(data: RecommendBannerData) {
                view?.showHotInfo(data)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                LogManager.error(error)
            }
        })
    }

    private fun loadStatuses(symbol: String?, requestType: Int, maxId: Long, sortKey: String?, loadMore: Boolean) {
        ApiManager.getHttpClient().fetchTimeline(null, symbol, "all", page, 10, maxId, sortKey, false, requestType, object : ResponseListener<ArrayList<Status>> {
            override fun onResponse(statuses: ArrayList<Status>) {
                // Filtering runs before the size check, so a page made up only of blocked items
                // passes false as the second argument to appendStatuses.
                removeBlocked(statuses)
                if (loadMore) {
                    view?.appendStatuses(statuses, statuses.size != 0)
                } else {
                    // Runs before showStatuses, so findFirstNormalId still reads the old list
                    // while the index is looked up in the new one.
                    scrollToStatus(statuses)
                    view?.showStatuses(statuses)
                }
            }

            override fun onErrorResponse(error: SNBFClientException) {
                LogManager.error(error)
                view?.showError(error, loadMore)
            }
        })
    }

    private fun scrollToStatus(list: ArrayList<Status>) {
        val firstNormalId: Long = findFirstNormalId()
        // When the view holds no normal status, no tab is selected.
        if (firstNormalId == -1L) return
        var i = 100
        // Every match overwrites i, so the last match wins; for example, an old first normal id of
        // 42 found at index 3 of the new list selects tab 3.
        list.forEachIndexed { index, status ->
            if(status.statusId == firstNormalId) {
                i = index
            }
        }
        view?.setSelectedTab(i)
    }

    private fun sortKey(): String {
        return if (sortType != 1) "time" else "alpha"
    }

    private fun findFirstNormalId(): Long {
        val list: List<Status>? = view?.getStatuses()
        if (list != null) {
            var i = 0
            while (i < list.size) {
                val isNormal: Boolean = isNormalStatus(list.get(i))
                if (isNormal) {
                    return list.get(i).statusId
                }
                i++
            }
        }
        return -1
    }

    private fun findLastNormalId(): Long {
        val list: List<Status>? = view?.getStatuses()
        if (list != null) {
            var i = list.size - 1
            // Scans from the end so that load-more continues after the last normal status in the
            // list; items of another type, or with mark 2 or 3, are skipped.
            while (i >= 0) {
                val isNormal = isNormalStatus(list!!.get(i))
                if (isNormal) {
                    return list!!.get(i).statusId
                }
                i--
            }
        }
        return -1
    }

    private fun isNormalStatus(status: Status): Boolean {
        // A null type fails the equality check, so such a status is never treated as normal.
        return "normal" == status.type && status.mark != 3 && status.mark != 2
    }

    private fun removeBlocked(list: ArrayList<Status>) {

        // Removing through the iterator avoids the ConcurrentModificationException that calling
        // list.remove inside a for loop would throw.
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val t = iterator.next()
            if (t.isBlocked) {
                iterator.remove()
            }
        }
    }

    private fun getRequestType(): Int {
        return if (tabType == 1) 27 else 21
    }
}
