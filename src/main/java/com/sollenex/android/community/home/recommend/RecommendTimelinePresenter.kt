/*
 * Presenter for the recommend timeline: it loads statuses from a two-hour local cache or from the
 * server, merges server or cached editorial banners with ad banners, places timeline ad cards, and
 * drives a three-step new-user guide card. loadRecommendCache either shows cached statuses or
 * falls through to loadStatuses, and saveRecommendCache writes the cache that loadRecommendCache
 * reads back. A server response goes to the view first, then triggers ad placement and, on a full
 * load, a delayed guide check. The loading flag, the ad lists and newUserStep persist across
 * calls, so results depend on earlier calls made on the same instance.
 */
package com.sollenex.android.community.home.recommend

import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.data.db.user.cache.UserCacheManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.common.ad.AdSizeCalculator
import com.sollenex.android.common.ad.callback.AdResponseCallback
import com.sollenex.android.common.ad.model.AdResponseData
import com.sollenex.android.community.home.recommend.RecommendContract.RecommendPresenter
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.TimelineCategory
import com.sollenex.android.community.timeline.model.TimelineBanner
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.android.community.timeline.promotion.AdCardConverter
import com.sollenex.android.community.timeline.promotion.NewUserCardManager
import com.sollenex.android.cube.model.Editorial
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import java.util.Comparator
import java.util.concurrent.TimeUnit

class RecommendTimelinePresenter : RecommendPresenter() {

    companion object {
        /**
         * Preference key holding the JSON StatusCache written by saveRecommendCache.
         */
        private const val RECOMMEND_TIMELINE_CACHE_KEY = "recommend_timeline_cache_key"
        /**
         * Preference key holding the JSON editorial list written by fetchEditorialsFromServer.
         */
        private const val CACHED_EDITORIALS = "cached_editorials"
    }

    /** 正在加载时不加载 */
    private var loading = false

    /** banner 广告缓存 */
    private var editorials: ArrayList<Editorial>? = null

    /** timeline 广告缓存 */
    private val timelineAds = arrayListOf<TimelineAd>()

    /** 新手引导标识 */
    private var newUserStep = 1


    /**
     * The default "{}" parses to a cache with no list, and a parse error leaves cache null; both
     * count as expired and trigger loadStatuses(false, 0).
     */
    override fun loadRecommendCache() {
        val cacheStr = PreferenceHelper.getString(RECOMMEND_TIMELINE_CACHE_KEY, "{}")
        var cache: StatusCache? = null
        try {
            cache = GsonHolder.gson.fromJson<StatusCache>(cacheStr, StatusCache::class.java)
        } catch (e: Exception) {
            LogManager.error(e)
        }

        if (isCacheExpired(cache)) {
            loadStatuses(false, 0)
        } else {
            // cache is non-null here because isCacheExpired returns true for a null cache.
            val statuses = cache!!.statusList as ArrayList<Status>
            if (AdEngine.isAdEnabled()) {
                // 广告开启时，去掉该分类以及 mark 为 2 的动态
                for (index in statuses.indices.reversed()) {
                    if (statuses[index].recommendCategory == TimelineCategory.typeOneCode
                            || statuses[index].mark == 2) {
                        statuses.removeAt(index)
                    }
                }
                fetchTimelineAds()
            }
            view?.showStatuses(statuses)
        }
    }

    /**
     * Expired when there is no cache, no list, an empty list, or the cache is older than 7,200,000
     * ms; saved at time T and read at T+7,200,001 is expired.
     */
    private fun isCacheExpired(cache: StatusCache?): Boolean {
        if (cache != null) {
            val cacheList = cache.statusList
            return cacheList == null
                    || cacheList.isEmpty()
                    || System.currentTimeMillis() - cache.cacheTime > 1000 * 60 * 60 * 2
        } else {
            return true
        }
    }

    /**
     * Stores at most the first ten statuses with the current time; 25 shown items give sublist
     * 0..10, and an empty list is saved but later read as expired.
     */
    override fun saveRecommendCache() {
        val view = view ?: return
        val cacheList = view.getStatuses() ?: return
        val cache = StatusCache(
                System.currentTimeMillis(),
                cacheList.subList(0, Math.min(cacheList.size, 10))
        )
        PreferenceHelper.putString(RECOMMEND_TIMELINE_CACHE_KEY, GsonHolder.gson.toJson(cache))
    }

    /**
     * 获取推荐流数据
     *
     * @param isRefresh 刷新/加载更多
     * @param requestType 请求类型，透传给接口
     */
    override fun loadStatuses(isRefresh: Boolean, requestType: Int) {

        if (loading) return
        loading = true

        // With isRefresh false the request anchors on the first shown id and replaces the list;
        // with true it anchors on the last shown id and appends. For shown ids 500..480, false
        // sends firstId 500 and true sends lastId 480.
        val firstId = if (isRefresh) 0 else getFirstRecommendId()
        val lastId = if (isRefresh) getLastRecommendId() else 0

        val timerStart: Long = System.currentTimeMillis()
        ApiManager.getHttpClient()
                .fetchRecommendTimeline(
                        firstId, lastId, 20, 200, null, 0,
                        requestType, !AdEngine.isAdEnabled(),
                        object : ResponseListener<ArrayList<Status>> {
                            override fun onResponse(response: ArrayList<Status>) {

                                // Appending keeps existing items; the other branch replaces the
                                // whole list.
                                if (isRefresh) {
                                    view?.appendStatuses(response)
                                } else {
                                    view?.showStatuses(response)
                                }

                                if (!isRefresh) {
                                    // 不是下拉刷新，检查新手引导
                                    RxSchedulers.mainWorker.schedule({
                                        checkNewUserGuide()
                                    }, 500, TimeUnit.MILLISECONDS)
                                }
                                // A full load requests fresh ads; an append re-inserts the ads
                                // already held, passing false as isRealAd.
                                if (AdEngine.isAdEnabled()) {
                                    if (!isRefresh) {
                                        fetchTimelineAds()
                                    } else {
                                        notifyTimelineAds(false)
                                    }
                                }
                                loading = false
                                // Appends and replaces report different event ids, each with the
                                // elapsed request time in ms and the number of statuses received.
                                val event = if (isRefresh) {
                                    TrackEvent(1100, 30)
                                } else {
                                    TrackEvent(1100, 29)
                                }
                                event.addProperty("duration", (System.currentTimeMillis() - timerStart).toString())
                                event.addProperty("count", response.size.toString())
                                EventFacade.report(event)
                            }

                            // Clearing loading lets the next call retry; isRefresh tells the view
                            // which load failed.
                            override fun onErrorResponse(exception: SNBFClientException?) {
                                LogManager.error(exception)
                                loading = false
                                view?.showError(exception, isRefresh)
                            }
                        })
    }

    /**
     * editorials 每次都请求，和缓存比较 merge
     */
    override fun loadEditorials(isRefresh: Boolean) {

        // The two requests run independently; each callback marks its side ready and merges only
        // if the other side is already done, so the merge runs once both have answered, whichever
        // finishes first.
        var snowAd: List<Editorial>? = null
        var editorialStr: String? = null
        var snowReady = false
        var skiingReady = false

        fetchEditorialsFromServer(isRefresh) {
            skiingReady = true
            editorialStr = it
            if (snowReady) {
                mergeEditorials(editorialStr, snowAd)
            }
        }

        fetchAdEditorials {
            snowReady = true
            snowAd = it
            if (skiingReady) {
                mergeEditorials(editorialStr, snowAd)
            }
        }
    }

    /**
     * 直接获取缓存的 editorial 然后和广告 merge
     */
    override fun loadEditorialCache() {
        // Merges only when a cached editorial string exists and the new ads are non-null and not
        // equal to the ads held before this fetch. previousAds is read first because a successful
        // fetch overwrites editorials.
        val cacheString = PreferenceHelper.getString(CACHED_EDITORIALS, "")
        if (cacheString.isNotEmpty()) {
            val previousAds = editorials
            fetchAdEditorials {
                if ((it != null) && (it != previousAds)) {
                    mergeEditorials(cacheString, it)
                }
            }
        }
    }

    /**
     * merge 缓存/服务端编辑精选 和广告编辑精选
     */
    private fun mergeEditorials(cache: String?, ads: List<Editorial>?) {
        // Each ad replaces the editorial at its adPosition, and ads whose position is not below
        // the list size are dropped. With six editorials, ads at 1 and 8 replace index 1 and
        // discard the other.
        if (cache.isNullOrEmpty()) return

        //原缓存的editorials
        val oldEditorials: ArrayList<Editorial>? = GsonHolder.gson.fromJson(cache, MergeEditorialsType().type)

        if (oldEditorials == null || oldEditorials.size == 0) {
            return
        }
        if (ads != null && ads.isNotEmpty()) {
            for (ad in ads) {
                if (ad.adPosition < oldEditorials.size) {
                    oldEditorials[ad.adPosition] = ad
                }
            }
        }
        // merge 后更新 ui
        if (oldEditorials.size > 0) {
            view?.showBannerEditorials(oldEditorials)
        }
    }

    /**
     * 拉取广告数据
     */
    private fun fetchAdEditorials(callback: (List<Editorial>?) -> Unit) {
        // With ads disabled the callback runs immediately with null, so callers go on with
        // editorials alone.
        if (AdEngine.isAdEnabled()) {
            AdEngine.requestAd(
                    2, 7, AdSizeCalculator.largeWidth, AdSizeCalculator.largeHeight,
                    object : AdResponseCallback {
                        override fun onSuccess(adResponseData: AdResponseData) {
                            val baners: ArrayList<Editorial> = arrayListOf()
                            adResponseData.responseInfo.forEach {
                                // Only the first image and first landing page are used, and adMark
                                // becomes 0 when the control block is absent.
                                val imageUrl: String? = it.creative.content.images?.get(0)?.url
                                val link: String? = it.creative.content.landingPages?.get(0)?.url
                                val adMark: Int? = it.creative.content.control?.adMark
                                val adPosition: Int = it.adGroup.adPosition

                                val banner = Editorial().apply {
                                    image = imageUrl
                                    url = link
                                    this.adMark = adMark ?: 0
                                    this.adPosition = adPosition
                                    source = 1
                                }
                                baners.add(banner)
                            }
                            // Saved before the callback so loadEditorialCache can compare later
                            // fetches against it.
                            editorials = baners
                            callback(baners)
                        }

                        // An ad error yields null, so mergeEditorials shows the editorials without
                        // ad replacements.
                        override fun onError(error: SNBFClientException) {
                            callback(null)
                        }
                    })
        } else {
            callback(null)
        }
    }

    /**
     * 拉取服务端编辑精选数据
     */
    private fun fetchEditorialsFromServer(isRefresh: Boolean, callback: (String?) -> Unit) {
        //原缓存的editorials
        val oldCacheStr = if (isRefresh) readCachedEditorials() else ""
        // On refresh, readCachedEditorials shows the cached banners at once and supplies the old
        // JSON. The preference is rewritten only when the new JSON differs, and without refresh
        // the old value is empty, so it is always rewritten. An empty response or an error falls
        // back to the cached string.
        ApiManager.getHttpClient().fetchEditorials(1, 6, object : ResponseListener<ArrayList<Editorial>> {
            override fun onResponse(response: ArrayList<Editorial>) {
                // 缓存 editorials
                if (response.size > 0) {
                    //新的editorials的缓存字符串
                    val newCacheStr: String = GsonHolder.gson.toJson(response)
                    if (oldCacheStr != newCacheStr) {
                        PreferenceHelper.putString(CACHED_EDITORIALS, newCacheStr)
                    }
                    callback(newCacheStr)
                } else {
                    callback(readCachedEditorials())
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                LogManager.error(exception)
                callback(readCachedEditorials())
            }
        })
    }

    /**
     * Besides returning the stored JSON, or an empty string when none is stored, it pushes the
     * cached banners to the view as a side effect.
     */
    private fun readCachedEditorials(): String {
        val cacheString: String = PreferenceHelper.getString(CACHED_EDITORIALS, "")
        if (cacheString.isNotEmpty()) {
            //原缓存的editorials
            val oldEditorials: ArrayList<Editorial>? = GsonHolder.gson.fromJson(cacheString, RestoreEditorialsType().type)
            view?.showBannerEditorials(oldEditorials!!)
        }
        return cacheString
    }

    /**
     * 请求的起止 id
     */

    private fun getFirstRecommendId(): Long {
        view?.getStatuses()?.let {
            if (it.isNotEmpty()) {
                return it.first().recommendId.toLong()
            }
        }
        return 0L
    }

    /**
     * recommendId of the last shown status, with the same 0 fallback.
     */
    private fun getLastRecommendId(): Long {
        view?.getStatuses()?.let {
            if (it.isNotEmpty()) {
                return it.last().recommendId.toLong()
            }
        }
        return 0L
    }

    /**
     * timeline 独立广告逻辑
     * fetch => update => show
     */

    private fun fetchTimelineAds() {
        // A successful response replaces the held ads, sorts them by ascending position and
        // inserts them; an error changes nothing, so earlier ads stay available for appends.
        AdEngine.requestAd(3, 7, 0, 0, object : AdResponseCallback {
            override fun onSuccess(adResponseData: AdResponseData) {
                timelineAds.clear()
                adResponseData.responseInfo.forEach { info ->
                    timelineAds.add(AdCardConverter.fromAdInfo(info, 3, 7))
                }
                timelineAds.sortWith(TimelineAdComparator)
                notifyTimelineAds(true)
            }

            override fun onError(error: SNBFClientException) {
            }
        })
    }

    private fun notifyTimelineAds(isRealAd: Boolean) {
        // An empty ad list sends nothing to the view.
        if (timelineAds.size > 0) {
            view?.insertTimelineAds(timelineAds, isRealAd)
        }
    }

    /**
     * Orders ads by ascending position by subtracting one position from the other.
     */
    private object TimelineAdComparator : Comparator<TimelineAd> {
        override fun compare(timelineAd: TimelineAd, timelineAd1: TimelineAd) = timelineAd.position - timelineAd1.position
    }


    /**
     * The TypeToken subclass keeps the generic type ArrayList<Editorial> at runtime, so Gson can
     * build a typed list despite type erasure.
     */
    private class MergeEditorialsType : TypeToken<ArrayList<Editorial>>()

    private class RestoreEditorialsType : TypeToken<ArrayList<Editorial>>()

    /**
     * Delegates to the guide check so the view can re-check without reloading statuses.
     */
    override fun checkForUpdates() {
        checkNewUserGuide()
    }

    /**
     * Steps advance once their card was shown, their task is already done, or their exposure limit
     * is reached. A completed step 3 returns without a card. Otherwise the card for the current
     * step is shown if switched on, or skipped toward the next step for the next call. A new user
     * holding two stocks, with step 2 not yet done, moves to step 2, and findCard(2) is consulted.
     */
    private fun checkNewUserGuide() {
        if (!NewUserCardManager.isNewUser()) {
            return
        }

        if (NewUserCardManager.areAllCardsShown()) {
            //新手引导全部展示完毕
            return
        }
        if (newUserStep > 3) {
            return
        }

        if (newUserStep == 1) {//第一步：添加股票
            // A user missing from the cache counts as holding zero stocks.
            val myseelf: User? = UserCacheManager.getInstance().getUser(SNBAccountManager.getInstance().userId)
            if ((myseelf?.stocksCount ?: 0) > 0
                    || NewUserCardManager.isCardShown(1)
                    || StockPreferences.getStockNameStorage().getBoolean("timeline_new_user_add_stock", false)
                    || StockPreferences.getStockNameStorage().getBoolean("timeline_new_user_stock_detail_show", false)
                    || NewUserCardManager.isExposureLimitReached(newUserStep)
            ) {
                newUserStep++
            }
        }

        if (newUserStep == 2) {//第二步：找人
            if (NewUserCardManager.isCardShown(2)
                    || SnowballPrefs.getEditor().getBoolean("timeline_new_user_find_people_show", false)
                    || NewUserCardManager.isExposureLimitReached(newUserStep)
            ) {
                newUserStep++
            }
        }

        if (newUserStep == 3) {//第三步：交易 tab
            if (NewUserCardManager.isCardShown(3)
                    || SnowballPrefs.getEditor().getBoolean("timeline_new_user_trade_tab_show", false)
                    || NewUserCardManager.isExposureLimitReached(newUserStep)
            ) {
                return
            }
        }

        // When no card exists for this step, nothing is shown and the step stays as it is.
        val guideBanner: TimelineBanner? = NewUserCardManager.findCard(newUserStep)
        if (guideBanner != null) {
            if (guideBanner.switch) {
                //展示卡片
                val guideStatus = Status().apply {
                    timelineNewUser = guideBanner
                }
                view?.insertNewUserCard(guideStatus, guideBanner.position)
            } else {
                //下一步
                if (newUserStep < 3) {
                    newUserStep++
                }
            }
        }
    }
}
