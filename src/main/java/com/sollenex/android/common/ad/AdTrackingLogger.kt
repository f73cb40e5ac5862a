/*
 * Builds ad tracking records as flat key-value maps and uploads each one as a single encoded field
 * to an endpoint chosen by the environment setting. logRequest (log_type 1) and logImpression
 * (log_type 2) both start from buildBaseParams, add their own fields and skip empty optional
 * strings. They then call send, which encodes the map and posts it, and LogResponseCallback only
 * writes the outcome to the debug log. Version and product type come from setConfig, which
 * AdEngine.configure calls; until then the defaults are used.
 */
package com.sollenex.android.common.ad

import android.text.TextUtils
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs as AppPrefs
import com.sollenex.android.client.parser.ResponseParser
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.FoundationConfig
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession

object AdTrackingLogger {

    private var productType: Int = 10
    private var version: String = ""
    private var marketId: String = "stockforum"

    fun setConfig(productType: Int, version: String, marketId: String) {
        this.productType = productType
        this.version = version
        this.marketId = marketId
    }

    /**
     * Joins each pair with a non-empty value as key>>value, with :: between pairs and the trailing
     * separator removed. For example {a=1, b=""} gives "a>>1". Pair order follows HashMap
     * iteration, not insertion order.
     */
    private fun encodeParams(params: HashMap<String, String>): String {
        val sb = StringBuilder()
        for ((key, value) in params) {
            if (!TextUtils.isEmpty(value)) {
                sb.append(key).append(">>").append(value).append("::")
            }
        }
        return sb.toString().removeSuffix("::")
    }

    private fun buildBaseParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        // These fixed fields go with every record. app_version stays empty until setConfig runs,
        // and encodeParams then drops it.
        params["log_version"] = "1.0.1"
        params["app_version"] = version
        params["device_type"] = 2.toString()
        params["os_type"] = 2.toString()
        params["client_type"] = 1.toString()
        params["product_type"] = productType.toString()
        return params
    }

    /**
     * An empty requestId or positionId is left out of the record. httpCode defaults to "200",
     * which is what AdEngine's success path relies on.
     */
    fun logRequest(
        requestId: String = "",
        requestTime: Long,
        responseTime: Long,
        positionId: String = "",
        httpCode: String = "200",
        adType: Int,
        pageType: Int
    ) {
        val params = buildBaseParams()
        if (requestId.isNotEmpty()) {
            params["request_id"] = requestId
        }
        if (positionId.isNotEmpty()) {
            params["position_id"] = positionId
        }
        params["log_type"] = "1"
        params["request_time"] = requestTime.toString()
        params["response_time"] = responseTime.toString()
        params["http_code"] = httpCode
        params["ad_type"] = adType.toString()
        params["page_type"] = pageType.toString()
        val accountSession = AccountSession.getInstance()
        params["user_id"] = accountSession.tokenTime.toString()
        send(params)
    }

    /**
     * Optional strings are left out when empty, while the numeric fields are always sent.
     */
    fun logImpression(
        requestId: String,
        impressId: String,
        requestTime: Long,
        responseTime: Long,
        monitorType: Int,
        monitorUrl: String,
        positionId: String,
        httpCode: Int,
        adType: Int,
        pageType: Int
    ) {
        val params = buildBaseParams()
        params["log_type"] = "2"
        if (requestId.isNotEmpty()) {
            params["request_id"] = requestId
        }
        if (impressId.isNotEmpty()) {
            params["impress_id"] = impressId
        }
        if (monitorUrl.isNotEmpty()) {
            params["url"] = monitorUrl
        }
        if (positionId.isNotEmpty()) {
            params["position_id"] = positionId
        }
        params["request_time"] = requestTime.toString()
        params["response_time"] = responseTime.toString()
        params["monitor_type"] = monitorType.toString()
        params["http_code"] = httpCode.toString()
        params["ad_type"] = adType.toString()
        params["page_type"] = pageType.toString()
        val accountSession = AccountSession.getInstance()
        params["user_id"] = accountSession.tokenTime.toString()
        send(params)
    }

    private fun send(params: HashMap<String, String>) {
        // Only the stored value "sep" selects the test upload address. Anything else, including
        // the default "production", selects the normal one.
        val envSetting = AppPrefs.getEditor().getString(
                ResourceUtil.getString(R.string.key_environment_setting),
                "production"
        )
        val logUrl = if (envSetting == "sep") {
            "https://stockforum.example/upload/web/ad/business_sdk_buy_test"
        } else {
            "https://stockforum.example/upload/web/ad/business_sdk_buy"
        }
        // The whole record travels as one form field named content that holds the encoded string.
        val requestParams = HashMap<String, String>()
        requestParams["content"] = encodeParams(params)
        FoundationConfig.getInstance().httpService.request(
                logUrl,
                requestParams,
                LogResponseCallback(),
                ResponseParser<JsonObject>(JsonObject::class.java)
        )
    }

    /**
     * Failures are only logged: there is no retry, and nothing reaches the ad caller.
     */
    private class LogResponseCallback : ResponseListener<JsonObject> {
        override fun onResponse(bigObject: JsonObject?) {
            this.logResponse(bigObject)
        }

        override fun onErrorResponse(exception: SNBFClientException) {
            LogManager.error(exception)
        }

        fun logResponse(jsonObject: JsonObject?) {
            LogManager.debug(jsonObject.toString())
        }
    }
}
