/*
 * Requests ads from a search endpoint and caches each parsed response by ad type and page type,
 * both in memory and as JSON in preferences. It reports request and impression events through
 * AdTrackingLogger. configure sets the product type, version and market ID used in request bodies,
 * forwards them to AdTrackingLogger and reloads the persisted cache; until it runs, the defaults
 * apply and the cache starts empty. requestAdWithTimeout posts a JSON body with user, app, device
 * and resource sections, and AdRequestCallback parses the reply, shifts positions for some types,
 * caches it and notifies the caller. trackAdImpression later reads that cached entry to dispatch
 * monitors and log each one.
 */
package com.sollenex.android.common.ad

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder.GsonProvider
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.SnowballPrefs as AppPrefs
import com.sollenex.android.base.util.RemoteConfigSync
import com.sollenex.android.client.parser.ResponseParser
import com.sollenex.android.common.ad.callback.AdResponseCallback
import com.sollenex.android.common.ad.model.AdResponseData
import com.sollenex.android.common.ad.device.DeviceInfo
import com.sollenex.android.foundation.FoundationConfig
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFRequestPolicy
import com.sollenex.android.foundation.http.TimeoutInterceptor
import com.sollenex.gear.account.AccountSession

object AdEngine {

    /**
     * Evaluated lazily once: the first isAdEnabled call reads the remote switch and caches it.
     * Later changes to the remote value are not seen for the rest of the process.
     */
    private var adEnabled = false
    private var adEnabledChecked = false

    fun isAdEnabled(): Boolean {
        if (!adEnabledChecked) {
            adEnabled = RemoteConfigSync.getInstance().isNewAdEngineEnabled
            adEnabledChecked = true
        }
        return adEnabled
    }

    /**
     * These defaults go into request bodies until configure replaces them: productType in the
     * resource section, version and marketId in the app section.
     */
    private var productType: Int = 10
    private var version: String = ""
    private var marketId: String = "stockforum"

    /**
     * Keyed by makeCacheKey. Each successful response overwrites the entry for its key, and the
     * whole map is then persisted.
     */
    private var adCache: HashMap<String, AdResponseData> = HashMap()

    fun configure(productType: Int, version: String, marketId: String) {
        AdEngine.productType = productType
        AdEngine.version = version
        AdEngine.marketId = marketId
        AdTrackingLogger.setConfig(productType, version, marketId)

        // Restores the map that AdRequestCallback persists under the same key. An empty stored
        // string leaves the current map untouched, and the TypeToken lets Gson rebuild the generic
        // map type.
        val json = AppPrefs.getString(AppEngine.getInstance().context, "ad_snow_system_cache", "")
        if (json.isNotEmpty()) {
            val type = object : TypeToken<HashMap<String, AdResponseData>>() {}.type
            adCache = Gson().fromJson(json, type)
        }
    }

    /**
     * Joins the decimal digits with no separator, so adType 2 and pageType 7 give "27".
     */
    fun makeCacheKey(adType: Int, pageType: Int): String = "" + adType + pageType

    fun trackAdImpression(adMonitorType: Int, adType: Int, pageType: Int, exposureIndex: Int) {
        val cacheKey = makeCacheKey(adType, pageType)
        // When no response is cached for this pair, nothing is dispatched or logged.
        val responseData = adCache[cacheKey] ?: return
        // The lambda gets a cached response entry and a monitor result, and logs one impression
        // that carries the request ID of the cached response.
        AdMonitorDispatcher.dispatchResponses(adMonitorType, exposureIndex, responseData.responseInfo) { responseInfo, monitorResult ->
            AdTrackingLogger.logImpression(
                requestId = responseData.requestId,
                impressId = responseInfo.impressId,
                requestTime = monitorResult.requestTime,
                responseTime = monitorResult.responseTime,
                monitorType = adMonitorType,
                monitorUrl = monitorResult.url,
                positionId = responseInfo.adGroup.positionId,
                httpCode = monitorResult.httpCode,
                adType = adType,
                pageType = pageType
            )
        }
    }

    /**
     * A timeout of 0 means no request policy is attached.
     */
    fun requestAd(adType: Int, pageType: Int, width: Int, height: Int, callback: AdResponseCallback?) {
        requestAdWithTimeout(adType, pageType, width, height, 0, callback)
    }

    /**
     * @param timeoutMs 大于 0 时为请求设置超时
     */
    fun requestAdWithTimeout(adType: Int, pageType: Int, width: Int, height: Int, timeoutMs: Int, callback: AdResponseCallback?) {
        val postBody = JsonObject()
        postBody.add("user", buildUserInfo())
        postBody.add("app", buildAppInfo())
        postBody.add("device", DeviceInfo.buildDeviceInfo())
        postBody.add("resource", buildResourceInfo(adType, pageType, width, height))
        // Captured before sending, so the logged request_time marks when the request went out and
        // the callback can pair it with its own response time.
        val currentTime = System.currentTimeMillis()
        // Only a positive timeout builds a policy, for example 3000 adds a 3000 ms
        // TimeoutInterceptor. Zero or a negative value passes null.
        val requestPolicy = if (timeoutMs > 0) {
            SNBFRequestPolicy().apply {
                addInterceptor(TimeoutInterceptor(timeoutMs.toLong()))
            }
        } else null
        FoundationConfig.getInstance().httpService.request(
            "/brand/search/v1",
            postBody,
            null,
            requestPolicy,
            AdRequestCallback(callback, currentTime, adType, pageType),
            ResponseParser<JsonObject>(JsonObject::class.java)
        )
    }

    private fun buildUserInfo(): JsonObject {
        val userInfo = JsonObject()
        val accountSession = AccountSession.getInstance()
        userInfo.addProperty("user_id", accountSession.tokenTime.toString())
        return userInfo
    }

    private fun buildAppInfo(): JsonObject {
        val appInfo = JsonObject()
        appInfo.addProperty("version", version)
        appInfo.addProperty("market_id", marketId)
        return appInfo
    }

    private fun buildResourceInfo(adType: Int, pageType: Int, width: Int, height: Int): JsonObject {
        val resourceInfo = JsonObject()
        resourceInfo.addProperty("ad_type", adType)
        resourceInfo.addProperty("product_type", productType)
        resourceInfo.addProperty("page_type", pageType)
        resourceInfo.addProperty("width", width)
        resourceInfo.addProperty("height", height)
        return resourceInfo
    }

    private class AdRequestCallback(
        private val responseCallback: AdResponseCallback?,
        private val requestTime: Long,
        private val adType: Int,
        private val pageType: Int
    ) : ResponseListener<JsonObject> {
        override fun onResponse(bigObject: JsonObject?) {
            this.handleResponse(bigObject)
        }

        /**
         * The caller is notified first, then a request log is sent. For an SNBFApiError the first
         * three characters of its error code become the http code, so "50012" logs "500". Any
         * other exception logs "400".
         */
        override fun onErrorResponse(exception: SNBFClientException) {
            this.responseCallback?.onError(exception)
            val httpCode = if (exception is SNBFApiError) exception.getErrorCode().subSequence(0, 3) else "400"
            AdTrackingLogger.logRequest(
                requestTime = this.requestTime,
                responseTime = System.currentTimeMillis(),
                httpCode = httpCode.toString(),
                adType = this.adType,
                pageType = this.pageType
            )
        }

        fun handleResponse(jsonObject: JsonObject?) {
            LogManager.debug("AdEngine adType-> " + this.adType + "  pageType -> " + this.pageType)
            LogManager.debug("AdEngine -> " + jsonObject)
            // A null body returns after the debug logs, so neither the caller nor the tracking log
            // hears about it.
            if (jsonObject == null) return
            val data = GsonProvider.getGson().fromJson<AdResponseData>(
                jsonObject.getAsJsonObject("data"),
                object : TypeToken<AdResponseData>() {}.type
            )
            // && binds tighter than ||, so this matches adType 3 on any page, or adType 2 on page
            // 7 only. Each ad group's adPosition drops by one, for example 5 becomes 4, before
            // caching and before onSuccess, so both see the shifted value.
            if (adType == 3 || adType == 2 && pageType == 7) {
                data.responseInfo.forEach { responseInfo ->
                    val adGroup = responseInfo.adGroup
                    adGroup.adPosition = adGroup.adPosition - 1
                }
            }
            adCache[makeCacheKey(adType, pageType)] = data
            // The whole cache is serialized on every success, under the same key that configure
            // reads.
            AppPrefs.setString(AppEngine.getInstance().context, "ad_snow_system_cache", Gson().toJson(adCache))
            // Collects position IDs comma-separated with the trailing comma removed, so IDs 11 and
            // 12 give "11,12". An empty list gives "", and logRequest then omits position_id.
            val sb = StringBuilder("")
            data.responseInfo.forEach { responseInfo ->
                sb.append(responseInfo.adGroup.positionId).append(",")
            }
            // The caller is notified before the tracking log is sent.
            this.responseCallback?.onSuccess(data)
            val positionIds = sb.toString().removeSuffix(",")
            AdTrackingLogger.logRequest(
                requestId = data.requestId,
                requestTime = this.requestTime,
                responseTime = System.currentTimeMillis(),
                positionId = positionIds,
                adType = this.adType,
                pageType = this.pageType
            )
        }
    }
}
