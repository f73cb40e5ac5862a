/*
 * Drives the follow timeline. It restores a cached first page from preferences and fetches newer
 * or older statuses through the HTTP client, using order ids read back from the view's list. After
 * a refresh it inserts at most one ad. setUserGroup must be called first, because loading, caching
 * and the ad checks all read the lateinit group. Flags stop timeline or ad requests from
 * overlapping, statuses with mark 2 serve as ads, and view calls are skipped while the view is
 * null.
 */
package com.sollenex.android.community.home.follow

import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.common.ad.AdSizeCalculator
import com.sollenex.android.common.ad.callback.AdResponseCallback
import com.sollenex.android.common.ad.model.AdResponseData
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusArrayList
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.android.community.timeline.promotion.AdCardConverter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException

/**
 * 跟踪
 */
class FollowTimelinePresenter : FollowContract.FollowPresenter() {

    companion object {

        /**
         * Preference key holding the JSON of the last saved first page together with its user
         * group.
         */
        private const val KEY_STORE = "follow_timeline_cache_key"
    }

    private lateinit var userGroup: UserGroup
    /**
     * Once an ad has been added, no further ad is requested by this presenter; adLoading blocks a
     * second request while one is in flight.
     */
    private var adLoaded: Boolean = false
    private var adLoading: Boolean = false
    /**
     * Set while a timeline request is pending and cleared in both callbacks, so loadData calls in
     * between are dropped, not queued.
     */
    private var loading: Boolean = false

    override fun setUserGroup(userGroup: UserGroup) {
        this.userGroup = userGroup
    }

    override fun loadCache() {
        try {
            // A missing entry defaults to "{}", which carries no statuses and so counts as stale.
            // Malformed JSON throws and falls back to a network load in the catch.
            val json = PreferenceHelper.getString(KEY_STORE, "{}")
            val cache = GsonHolder.gson().fromJson(json, FollowTimelineCache::class.java)
            if (isCacheStale(cache)) {
                loadData(false)
                return
            }
            // A fresh cache is shown at index 0 without any network request.
            view?.showStatusesAt(cache.statuses as java.util.ArrayList<Status>, 0)
        } catch (error: Exception) {
            loadData(false)
        }
    }

    /**
     * Groups are compared by name only, so a different group with the same name still accepts the
     * cache.
     */
    private fun isCacheStale(cache: FollowTimelineCache): Boolean {
        // no cached statuses, or they belong to another group
        return cache.statuses.isNullOrEmpty()
                || cache.userGroup?.name != userGroup.name
    }

    override fun saveCache() {
        // Example: with 15 statuses, of which 2 in the first 10 are RECOMMEND_TOPIC, 8 are saved;
        // a null view saves nothing.
        val max = 10
        val statuses = view?.statuses
        var take = statuses?.subList(0, kotlin.math.min(statuses.size, max)) ?: return
        take = ArrayList(take.filter { it.type != "RECOMMEND_TOPIC" })
        val json = GsonHolder.gson().toJson(FollowTimelineCache(userGroup, take))
        PreferenceHelper.putString(KEY_STORE, json)
    }

    override fun loadData(loadMore: Boolean) {
        if (loading) {
            return
        }

        loading = true
        // A refresh asks for statuses newer than the current top one, and a load-more asks for
        // older ones below the current bottom one.
        val sinceId = if (loadMore) 0L else getTopOrderId()
        val maxId = if (loadMore) getBottomOrderId() else 0L
        val startTime = System.currentTimeMillis()
        LogManager.debug("loadData userGroup = $userGroup")
        // Only the "all" source sends sinceId. Other sources send 0, so their refresh always goes
        // through findInsertIndex.
        val orderId = if (userGroup.source == "all") sinceId else 0L
        ApiManager.getHttpClient().getFollowTimeline(orderId, maxId, 0, 10, userGroup.groupId, userGroup.source,
                userGroup.subType,
                object : ResponseListener<java.util.ArrayList<Status>> {

                    override fun onResponse(response: java.util.ArrayList<Status>) {
                        // The client must return a StatusArrayList, or this cast throws
                        // ClassCastException.
                        val arrayList = response as StatusArrayList
                        val nextId = arrayList.nextId

                        if (loadMore) {
                            view?.appendStatuses(response, arrayList.hasMore())
                        } else {
                            // A refresh that sent a positive order id and got nextId -1 replaces
                            // the whole list. Any other refresh is placed where the previous top
                            // status reappears.
                            if (!loadMore && orderId > 0 && nextId == -1L) {
                                view?.replaceStatuses(response)
                            } else {
                                val index = findInsertIndex(sinceId, response)
                                view?.showStatusesAt(response, index)
                            }
                        }
                        if (!loadMore) {
                            // Ads are only requested after a successful refresh, never after
                            // paging.
                            loadAd()
                        }
                        loading = false
                        // Reports how long the request took and how many statuses came back, with
                        // separate events for refresh and paging.
                        val event = if (loadMore) {
                            TrackEvent(1300, 20)
                        } else {
                            TrackEvent(1300, 19)
                        }
                        event.addProperty("duration", (System.currentTimeMillis() - startTime).toString())
                        event.addProperty("count", response.size.toString())
                        EventFacade.report(event)
                    }

                    override fun onErrorResponse(error: SNBFClientException?) {
                        LogManager.error(error)
                        loading = false
                        // The error path reports no tracking event and requests no ad.
                        view?.showLoadError(error, loadMore)
                    }
                })
    }

    /**
     * Example: sinceId 500 and normal order ids [700, 600, 500] give index 2. With no match,
     * including sinceId 0, the result is index 0.
     */
    private fun findInsertIndex(orderId: Long, statuses: java.util.ArrayList<Status>): Int {
        var insertIndex = 0
        for (index in statuses.indices) {
            if (isNormalStatus(statuses[index])) {
                if (orderId == statuses[index].orderId) {
                    insertIndex = index
                    break
                }
            }
        }

        return insertIndex
    }

    private fun loadAd() {
        // 是否关注页
        if (adLoaded || adLoading || hasAdInList() || userGroup.source != "all") {
            return
        }

        // Set before the request so a refresh arriving meanwhile returns early; both callbacks
        // clear it.
        adLoading = true
        if (AdEngine.isAdEnabled()) {

            AdEngine.requestAd(3, 3, AdSizeCalculator.contentWidth,
                    AdSizeCalculator.contentHalfWidth,
                    object : AdResponseCallback {
                        override fun onSuccess(adResponseData: AdResponseData) {
                            adLoading = false
                            // Only the first returned ad is used. An empty response leaves
                            // adLoaded false, so the next refresh tries again.
                            if (adResponseData.responseInfo.size > 0) {
                                val adInfo = adResponseData.responseInfo[0]
                                val timelineAd = AdCardConverter.fromAdInfo(adInfo, 3, 3)
                                addAdStatus(timelineAd)
                                adLoaded = true
                            }
                        }

                        override fun onError(error: SNBFClientException) {
                            adLoading = false
                            LogManager.error(error)
                        }
                    })

        } else {
            // When AdEngine is disabled, ads come from the HTTP client's JSON response instead,
            // again using only the first entry of "ads".
            ApiManager.getHttpClient().requestAds("0x04", "0x20",
                    object : ResponseListener<JsonObject> {
                        override fun onResponse(response: JsonObject) {
                            adLoading = false
                            val jAdsArray = response.getAsJsonArray("ads")
                            if (jAdsArray.size() > 0) {
                                val adJson = jAdsArray.get(0).asJsonObject
                                val ad = AdCardConverter.fromUserAd(adJson)
                                addAdStatus(ad)
                                adLoaded = true
                            }
                        }

                        override fun onErrorResponse(exception: SNBFClientException) {
                            adLoading = false
                            LogManager.error(exception)
                        }
                    })
        }
    }

    private fun addAdStatus(ad: TimelineAd) {
        val status = Status()
        status.timelineAd = ad
        // Mark 2 is what hasAdInList and isNormalStatus use to recognise this entry as an ad.
        status.mark = 2

        view?.showAdStatus(status, ad.position)
    }

    /**
     * True when any status in the view has mark 2; a null view counts as having no ad.
     */
    private fun hasAdInList(): Boolean {
        var status: Status? = null
        view?.statuses?.forEach { status2 ->
            if (status2.mark == 2) {
                status = status2
                return@forEach
            }
        }
        return status != null
    }

    private fun isNormalStatus(status: Status): Boolean {
        // Only these statuses supply order ids for paging and insertion, which keeps ads, mark-3
        // entries and non-"normal" types out of the request ids.
        return "normal" == status.type && status.mark != 3 && status.mark != 2
    }

    override fun getTopOrderId(): Long {
        // Example: [ad, normal 900, normal 800, topic] gives 900; an empty list or a null view
        // gives 0.
        view?.statuses?.forEachIndexed { index, status ->
            if (isNormalStatus(status)) {
                return status.orderId
            }
        }
        return 0
    }

    private fun getBottomOrderId(): Long {
        val statuses = view?.statuses ?: return 0
        // Scans from the end, so the same example gives 800. The method returns 0 when no normal
        // status exists, and a load-more then sends 0 as maxId.
        for (index in statuses.size - 1 downTo 0) {
            if (isNormalStatus(statuses[index])) {
                return statuses[index].orderId
            }
        }
        return 0
    }
}
