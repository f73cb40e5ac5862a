/*
 * Fills the search box's rotating text banner with entries built from ads and hot topics. loadAds
 * fetches ads through the ad SDK or through a promotions request. Each callback rebuilds searchAds
 * and calls refreshBanner. Once a banner is bound, refreshBanner either shows the single exclusive
 * ad or requests hot topics and lays the ads over them by position. Every non-empty list shown is
 * saved as JSON in preferences; that cache, or a one-entry hint placeholder when it is empty,
 * fills the banner on bind and whenever a result list is empty.
 */
package com.sollenex.android.community.home.searchad

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.common.ad.callback.AdResponseCallback as AdRequestCallback
import com.sollenex.android.common.ad.model.AdResponseData
import com.sollenex.android.common.ad.model.AdResponseInfo
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.home.view.TextBannerView
import com.sollenex.android.community.model.HotTopicNew
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.JsonFieldReader

/**
 * title : 搜索广告数据提供
 */
object SearchAdManager {

    /**
     * Null until bindBannerView is called; while null, refreshBanner does nothing and every
     * setData call is skipped.
     */
    private var bannerView: TextBannerView? = null

    /**
     * Null until the first ad callback runs; error callbacks set it to an empty list, so a
     * non-null value means a load has finished.
     */
    var searchAds: ArrayList<SearchAdData>? = null

    // 独占广告：只展示该条广告，不再拉取热门话题
    var exclusive: Boolean = false


    fun loadAds() {
        // Reset so an exclusive result from an earlier load does not stick; only a callback that
        // meets an exclusive ad sets it again.
        exclusive = false
        if (AdEngine.isAdEnabled()) {
            fetchAdsFromAdSdk()
        } else {
            fetchAdsFromNetwork()
        }
    }


    fun bindBannerView(bannerView: TextBannerView) {
        this.bannerView = bannerView
        // Cached entries appear at once; if no load has finished yet, the load's callback
        // refreshes the banner later.
        showCachedAds()
        if (searchAds != null) {
            refreshBanner()
        }
    }

    fun refreshBanner() {
        if (this.bannerView != null) {
            if (exclusive) {
                // An exclusive ad is shown alone, and no hot topics are requested.
                showAds(searchAds)
            } else {
                fetchHotTopics()
            }
        }
    }


    private fun fetchHotTopics() {
        // The response arrives asynchronously in HotTopicAdCallback, which merges it with
        // searchAds.
        ApiManager.getHttpClient().getHotTopics(HotTopicAdCallback())
    }

    private fun showAds(ads: ArrayList<SearchAdData>?) {
        if (ads != null && ads.size > 0) {
            bannerView?.setData(ads)
            // Only a non-empty list replaces the cache; an empty one falls back to the cache and
            // leaves it unchanged.
            PreferenceHelper.putString("key_cache_search_ad_data", GsonHolder.getGson().toJson(ads))
        } else {
            showCachedAds()
        }
    }

    private fun showCachedAds() {
        val cacheData = PreferenceHelper.getString("key_cache_search_ad_data", "[]")
        // The "[]" default makes fromJson yield an empty list when nothing has been stored yet.
        val cachedAds = GsonHolder.getGson().fromJson<ArrayList<SearchAdData>>(cacheData, SearchAdListType().type)
        if (cachedAds.size > 0) {
            bannerView?.setData(cachedAds)
        } else {
            val tempAds = arrayListOf(
                    SearchAdData(-1, ResourceUtil.getString(R.string.search_input_hint), "", 0)
            )
            bannerView?.setData(tempAds)
        }
    }

    private fun fetchAdsFromAdSdk() {
        AdEngine.requestAd(4, 2, 0, 0, AdResponseCallback())
    }

    private fun fetchAdsFromNetwork() {
        ApiManager.getHttpClient().getPromotions(SNBAccountManager.getInstance().tokenTime, "0x04", "0x07", "0", AdJsonCallback())
    }


    class AdResponseCallback : AdRequestCallback {
        override fun onError(error: SNBFClientException) {
            // An empty, non-exclusive list makes the refresh fall through to plain hot topics.
            searchAds = ArrayList()
            LogManager.error(error)
            refreshBanner()
        }

        override fun onSuccess(adResponseData: AdResponseData) {
            searchAds = ArrayList()
            for (item in adResponseData.responseInfo) {
                val adResponseInfo = item as AdResponseInfo
                val adId = adResponseInfo.creative.creativeId.toLong()
                // Only the first title and the first landing page are used; either is null when
                // its list is missing.
                val title = adResponseInfo.creative.content.titles?.get(0)?.text
                val link = adResponseInfo.creative.content.landingPages?.get(0)?.url
                // The SDK position is one-based: an adPosition of 1 becomes index 0, the first
                // banner slot.
                val position = adResponseInfo.adGroup.adPosition - 1
                val searchAdData = SearchAdData(adId, title, link, position)
                LogManager.debug(searchAdData.title)
                val exclusive = adResponseInfo.adGroup.exclusive
                if (exclusive == 1) {
                    // An exclusive ad discards the ads collected so far, and the break ignores
                    // every later item.
                    searchAds?.clear()
                    searchAdData.exclusive = true
                    searchAds?.add(searchAdData)
                    SearchAdManager.exclusive = true
                    break
                }
                searchAds?.add(searchAdData)
            }
            refreshBanner()
        }
    }

    class AdJsonCallback : ResponseListener<JsonObject> {
        override fun onResponse(response: JsonObject) {
            buildAdsFromJson(response)
        }

        override fun onErrorResponse(error: SNBFClientException) {
            searchAds = ArrayList()
            LogManager.error(error)
            refreshBanner()
        }

        private fun buildAdsFromJson(json: JsonObject) {
            searchAds = ArrayList()
            val adsData = json.getAsJsonArray("ads")

            // Unlike the SDK path, "position" is used as-is with no shift of one.
            for (i in 0..adsData.size() - 1) {
                val adData = adsData.get(i).asJsonObject
                val adId = JsonFieldReader.getLong(adData, "promotion_id")
                val title = JsonFieldReader.getString(adData, "title")
                val link = JsonFieldReader.getString(adData, "link")
                val position = JsonFieldReader.getInt(adData, "position")
                val exclusive = JsonFieldReader.getInt(adData, "exclusive")
                val searchAdData = SearchAdData(adId, title, link, position)
                LogManager.debug(searchAdData.title)
                if (exclusive == 1) {
                    searchAds?.clear()
                    searchAdData.exclusive = true
                    searchAds?.add(searchAdData)
                    SearchAdManager.exclusive = true
                    break
                }
                searchAds?.add(searchAdData)
            }
            refreshBanner()
        }
    }

    class HotTopicAdCallback : ResponseListener<List<HotTopicNew>> {

        override fun onResponse(response: List<HotTopicNew>) {
            buildHotTopicAds(response)
        }

        override fun onErrorResponse(error: SNBFClientException) {
            // Without topics, the ads are shown on their own in list order, and their positions
            // are ignored; an empty or null list falls back to the cache.
            showAds(searchAds)
            LogManager.error(error)
        }

        private fun buildHotTopicAds(hotTopics: List<HotTopicNew>) {
            val hotTopicAds = arrayListOf<SearchAdData>()
            // At most six topics are used; with ten topics, only indices 0 to 5 are built.
            val size = Math.min(hotTopics.size, 6)

            for (i in 0..size - 1) {
                val hotTopic = hotTopics[i]
                // Topic entries carry id 0 and their own index as position, with '#' removed from
                // the title.
                val new_item = SearchAdData(0, hotTopic.title.replace("#", ""), hotTopic.url, i)
                hotTopicAds.add(new_item)
            }
            // 广告覆盖其位置上的热门话题
            searchAds?.forEach {
                // Each ad replaces the hot topic at its own index; an ad whose index is not below
                // the number of topics built is skipped.
                if (it.position >= 0 && it.position < hotTopicAds.size) {
                    hotTopicAds.set(it.position, it)
                }
            }
            // The merged list is also what gets cached for the next bind.
            showAds(hotTopicAds)
        }

    }

    /**
     * Subclassing TypeToken keeps the generic element type, so Gson can parse the cached JSON back
     * into SearchAdData items.
     */
    class SearchAdListType : TypeToken<ArrayList<SearchAdData>>()
}
