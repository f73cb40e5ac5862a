/*
 * Loads the discussion list on a stock's detail page and hands it to a StatusListView, choosing
 * one of three endpoints by the sort type that updateQuote sets. A refresh resets paging and
 * replaces the list. A load-more advances the page and sends the id of the last normal status
 * already shown as sinceId. Each response has blocked statuses removed and may be merged with a
 * user-recommend card; after a refresh a single ad card may be added. The view's current list is
 * read back to find anchor ids, keep the scroll position and avoid inserting the same ad twice.
 */
package com.sollenex.android.stock.stockdetail.hotstatus

import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.common.ad.AdSizeCalculator
import com.sollenex.android.common.ad.callback.AdResponseCallback
import com.sollenex.android.common.ad.model.AdResponseData
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRecommend
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.android.community.timeline.promotion.AdCardConverter
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

/**
 * 股票详情讨论列表网络请求和数据处理
 */
class HotStatusPresenter : StockDetailContract.StatusListPresenter() {

    /**
     * Set by updateQuote. getStockSymbol dereferences its type with !!, so updateQuote must run
     * before loadStatuses or loadHotStocks.
     */
    private var stockQuote: StockQuote? = null
    /**
     * The 1-based page sent with every list request; it is reset to 1 on refresh and incremented
     * on each load-more.
     */
    private var pageNumber = 1
    /**
     * Selects the endpoint, the orderBy name and the ad slot: 0 is recommended, 3 is
     * recommend-only, and any other value is time order.
     */
    private var sortType = 1

    override fun updateQuote(quote: StockQuote, sortType: Int) {
        this.stockQuote = quote
        this.sortType = sortType
    }

    override fun loadStatuses(loadMore: Boolean) {
        // sinceId is read before the branch and overwritten with -1 on a refresh. Example: a
        // load-more after page 1 sends page 2 and the id of the last normal status on screen.
        var sinceId = findLastStatusId()
        val orderBy = getSortName()

        if (loadMore) {
            pageNumber += 1

        } else {
            pageNumber = 1
            sinceId = -1
        }

        val stockSymbol = getStockSymbol()
        // A null symbol ends the call without a request, and the view is left unchanged.
        if (stockSymbol == null) {
            return
        }
        // 按排序方式请求不同的接口
        when (sortType) {
            0 -> {
                requestRecommend(stockSymbol, sinceId, orderBy, loadMore)
            }
            3 -> {
                requestRecommendOnly(stockSymbol, loadMore)
            }
            else -> {
                requestTimeline(stockSymbol, stockQuote?.type!!, sinceId, orderBy, loadMore)
            }
        }

    }

    /**
     * Runs before showStatuses, while the view still holds the old list. The id of the old first
     * normal status is searched for in the new data, so the reader stays at the same item.
     */
    private fun scrollToStatus(statuses: ArrayList<Status>) {
        // 通过第一条讨论的id重新定位列表位置
        val statusId = findFirstStatusId()
        if (statusId == -1L) {
            return
        }
        var scrollPos = 100
        // 找到目标位置
        statuses.forEachIndexed { index, status ->
            if (status.statusId == statusId) {
                scrollPos = index
            }
        }

        this.view?.scrollToPosition(scrollPos)
    }

    private fun requestTimeline(stockSymbol: String,
                                type: Int,
                                sinceId: Long,
                                orderBy: String,
                                loadMore: Boolean) {

        // The loadMore value captured here decides whether the page is appended or replaces the
        // list.
        val listener = object : ResponseListener<ArrayList<Status>> {
            override fun onResponse(response: ArrayList<Status>) {
                handleResponse(response as ArrayList<Status>)
            }

            fun handleResponse(response: ArrayList<Status>) {
                removeBlocked(response)

                if (loadMore) {
                    // An empty page is passed as hasMore = false, which signals the end of paging.
                    view?.appendStatuses(response, response.size != 0)

                } else {
                    scrollToStatus(response)
                    view?.showStatuses(response)
                    // Ads are requested only after a refresh, so load-more pages never add another
                    // ad.
                    loadAd()

                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                LogManager.error(exception)
                view?.showError(exception, loadMore)
            }
        }

        val client = ApiManager.getHttpClient()
        // Requests 10 items per page with the "all" filter; type is the quote's type.
        client.fetchTimeline(null, stockSymbol, "all", pageNumber, 10,
                sinceId, orderBy, false, type, listener)
    }

    /**
     * 普通热门讨论
     */
    private fun requestRecommend(stockSymbol: String,
                                 sinceId: Long,
                                 orderBy: String,
                                 loadMore: Boolean) {
        val listener = object : ResponseListener<ArrayList<StatusRecommend>> {
            override fun onResponse(response: ArrayList<StatusRecommend>) {
                handleResponse(response as ArrayList<StatusRecommend>)
            }

            fun handleResponse(response: ArrayList<StatusRecommend>) {
                // Flattens the grouped response, possibly adding a user-recommend row, before
                // blocked entries are filtered out.
                var statuses = buildRecommendStatuses(response)
                removeBlocked(statuses)

                if (loadMore) {
                    view?.appendStatuses(statuses, statuses.isNotEmpty())

                } else {
                    scrollToStatus(statuses)
                    view?.showStatuses(statuses)
                    loadAd()

                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                LogManager.error(exception)
                view?.showError(exception, loadMore)
            }
        }

        val client = ApiManager.getHttpClient()
        client.fetchRecommend(stockSymbol, pageNumber, 10, sinceId, orderBy, listener)
    }

    /**
     * Recommend-only mode sends neither sinceId nor orderBy, so paging relies on pageNumber alone.
     */
    private fun requestRecommendOnly(stockSymbol: String, loadMore: Boolean) {
        val listener = object : ResponseListener<ArrayList<StatusRecommend>> {
            override fun onResponse(response: ArrayList<StatusRecommend>) {
                handleResponse(response as ArrayList<StatusRecommend>)
            }

            fun handleResponse(response: ArrayList<StatusRecommend>) {
                var statuses = buildTimeRecommendStatuses(response)
                removeBlocked(statuses)

                if (loadMore) {
                    view?.appendStatuses(statuses, statuses.isNotEmpty())

                } else {
                    // Unlike the other two modes, a refresh here does not call loadAd.
                    scrollToStatus(statuses)
                    view?.showStatuses(statuses)

                }
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                LogManager.error(exception)
                view?.showError(exception, loadMore)
            }

        }

        val client = ApiManager.getHttpClient()
        client.fetchRecommendOnly(stockSymbol, pageNumber, 10, listener)
    }

    /**
     * Uses one of two ad sources. If the ad engine is enabled, it is asked for slot 9 when sorting
     * by recommendation and 8 otherwise. If not, the ads endpoint is queried with a position
     * string that is also chosen by sort type. Both paths use only the first returned ad and
     * ignore failures.
     */
    override fun loadAd() {
        if (AdEngine.isAdEnabled()) {
            val adPos = if (this.sortType == 0) 9 else 8
            AdEngine.requestAd(3, adPos,
                    AdSizeCalculator.paddedWidth,
                    AdSizeCalculator.paddedHalfWidth,
                    object : AdResponseCallback {
                        override fun onSuccess(adResponseData: AdResponseData) {
                            if (adResponseData.responseInfo.size > 0) {
                                val responseInfo = adResponseData.responseInfo[0]
                                val ad = AdCardConverter.fromAdInfo(responseInfo,
                                        3, adPos)
                                insertAd(ad)
                            }
                        }

                        override fun onError(error: SNBFClientException) {

                        }
                    })

        } else {
            val adPosStr = if (this.sortType == 0) "0x23" else "0x21"
            val listener = object : ResponseListener<JsonObject> {
                override fun onResponse(response: JsonObject) {
                    this.handleAdResponse(response as JsonObject)
                }

                fun handleAdResponse(response: JsonObject) {
                    val ads = response.getAsJsonArray("ads")
                    if (ads.size() > 0) {
                        val json = ads.get(0).asJsonObject
                        val ad = AdCardConverter.fromUserAd(json)
                        insertAd(ad)
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException) {

                }
            }
            ApiManager.getHttpClient().fetchAds("0x04", adPosStr, listener)
        }
    }

    override fun loadHotStocks() {
        val stockSymbol = getStockSymbol()
        if (stockSymbol == null) {
            return
        }
        // Asks for 6 hot stocks for the same symbol. Errors are only logged, so the view keeps
        // whatever banner it already had.
        StockClientManager.instance().basicApi.fetchHotStocks(stockSymbol, 6,
            object : ResponseListener<RecommendBannerData>{
            override fun onResponse(response: RecommendBannerData) {
                handleHotStocks(response as RecommendBannerData)
            }

            private fun handleHotStocks(response: RecommendBannerData) {
                view?.showHotStocks(response)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                LogManager.error(exception)
            }

        })
    }

    /**
     * An ad is stored as an ordinary Status row marked 2. isNormalStatus excludes that mark, so ad
     * rows never serve as sinceId or scroll anchors.
     */
    private fun insertAd(ad: TimelineAd) {
        //  去重
        val existed = findAdStatus()
        // Compares by equals with the first ad already in the list. A refresh that returns the
        // same ad adds no second card, but a different ad is inserted next to the old one.
        if (existed != null && existed == ad) {
            return
        }

        val status = Status()
        status.timelineAd = ad
        status.mark = 2

        // The insert position comes from the ad itself, as set by AdCardConverter.
        this.view?.insertStatus(status, ad.position)
    }

    private fun findAdStatus(): TimelineAd? {

        val statuses = this.view?.getStatuses() ?: return null

        return statuses.find {
            it.mark == 2
        }?.timelineAd

    }

    /**
     * Reports the banner close together with the account's token time; the callback logs success
     * and shows a toast on error.
     */
    override fun closeBannerAd(pageId: String, time: Long) {
        val httpClient = ApiManager.getHttpClient()
        val tokenTime = SNBAccountManager.getInstance().tokenTime
        val listener = CloseBannerAdCallback()
        httpClient.postAdEvent(tokenTime, "0x04", pageId, time, listener)
    }

    /**
     * Recommend-only mode gets an empty name, and that mode never sends orderBy anyway.
     */
    private fun getSortName(): String {
        return when (sortType) {
            0 -> "recommend"
            3 -> ""
            else -> "time"
        }
    }

    private fun getStockSymbol(): String? {
        // For quote types that StockUtils reports as having an underlying symbol, discussions are
        // loaded for the underlying rather than the quote's own symbol.
        return if (StockUtils.hasUnderlyingSymbol(stockQuote?.type!!)) {
            stockQuote?.underlyingSymbol
        } else {
            stockQuote?.symbol
        }
    }

    /**
     * 第一条讨论的id
     */
    private fun findFirstStatusId(): Long {
        // The return inside let leaves the whole function at the first match; -1 means there is no
        // view or no normal status.
        return this.view?.getStatuses()?.let {
            for (i in it.indices) {
                if (isNormalStatus(it[i])) {
                    return it[i].statusId
                }
            }
            -1L
        } ?: -1L
    }

    private fun findLastStatusId(): Long {
        return this.view?.getStatuses()?.let {
            // Scans from the end, so a load-more continues after the last normal row currently
            // shown.
            for (i in it.indices.reversed()) {
                if (isNormalStatus(it[i])) {
                    return it[i].statusId
                }
            }
            -1L
        } ?: -1L
    }

    private fun isNormalStatus(status: Status): Boolean {
        // Only statuses of type "normal" count, and rows marked 2 (ads) or 3 are skipped.
        return status.type == "normal"
                && status.mark != 3
                && status.mark != 2
    }

    private fun removeBlocked(statuses: ArrayList<Status>) {
        // Removes entries in place through the iterator, so the caller's own list is changed.
        val iterator = statuses.iterator()
        while (iterator.hasNext()) {
            val status = iterator.next()
            if (status.isBlocked) {
                iterator.remove()
            }
        }
    }

    private fun buildRecommendStatuses(recommends: ArrayList<StatusRecommend>): ArrayList<Status> {
        var statuses = ArrayList<Status>()
        var userRecommend: StatusRecommend? = null

        recommends.forEach {
            // Groups without a name are skipped. The group named "讨论" supplies the statuses, and a
            // later one replaces an earlier one. The group named "用户" becomes the user card.
            when (it.name ?: return@forEach) {
                "讨论" -> statuses = ArrayList(it.list)
                "用户" -> userRecommend = it
            }
        }

        if (userRecommend != null) {
            val count = userRecommend!!.meta.size
            val total = this.view?.getStatuses()?.size ?: 0
            // 列表中讨论足够时，在指定位置插入用户推荐
            if (count <= total && userRecommend!!.meta.pos - 1 <= statuses.size) {
                val status = Status()
                status.statusRecommend = userRecommend!!
                statuses.add(userRecommend!!.meta.pos - 1, status)
            }
        }

        return statuses
    }

    /**
     * Same grouping as buildRecommendStatuses, except that the user card may be placed even when
     * no statuses came back.
     */
    private fun buildTimeRecommendStatuses(recommends: ArrayList<StatusRecommend>): ArrayList<Status> {
        var statuses = ArrayList<Status>()
        var userRecommend: StatusRecommend? = null

        recommends.forEach {
            when (it.name ?: return@forEach) {
                "讨论" -> statuses = ArrayList(it.list)
                "用户" -> userRecommend = it
            }
        }

        if (userRecommend != null) {
            val count = userRecommend!!.meta.size
            val total = this.view?.getStatuses()?.size ?: 0
            // 列表中讨论足够时，在指定位置插入用户推荐
            if (count <= total) {
                val status = Status()
                status.statusRecommend = userRecommend!!
                var recommendPos = userRecommend!!.meta.pos - 1
                // On an empty page the card goes to index 0 and is flagged as having no statuses,
                // so meta.pos is ignored.
                if (statuses.isEmpty()) {
                    // 没有讨论时，推荐放在第一位
                    userRecommend!!.isHasStatus = false
                    recommendPos = 0
                }
                // The card shows the current stock's name, which is null when there is no quote.
                userRecommend!!.stockName = stockQuote?.name
                if (recommendPos <= statuses.size) {
                    statuses.add(recommendPos, status)
                }
            }
        }

        return statuses
    }


    /**
     * The listener used by closeBannerAd; it keeps no state.
     */
    class CloseBannerAdCallback : ResponseListener<JsonObject> {

        override fun onResponse(response: JsonObject) {
            logBannerClosed(response as JsonObject)
        }

        fun logBannerClosed(response: JsonObject) {
            
            LogManager.debug("closeBannerAd response = $response")
        }

        override fun onErrorResponse(error: SNBFClientException) {

            // Only failures reach the user, as an error toast.
            ToastUtils.showError(error)
        }
    }
}
