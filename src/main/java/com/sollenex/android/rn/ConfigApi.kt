/*
 * Builds the two requests sent to the remote config service. Each method fills a string parameter
 * map and passes it to the shared HTTP service from FoundationManager, together with the caller's
 * listener and a parser for JsonObject responses. It then returns the request handle.
 */
package com.sollenex.android.rn

import android.os.Build
import com.google.gson.JsonObject
import com.sollenex.android.client.parser.ResponseParser
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import java.util.HashMap

object ConfigApi {
    /**
     * Read once, when the object is first used, and sent with every content request.
     */
    private val osVersion = Build.VERSION.RELEASE

    @JvmStatic
    fun fetchMatchVersion(appKey: String, versionName: String, listener: ResponseListener<JsonObject>?): HttpRequest<JsonObject> {
        val params: MutableMap<String, String> = HashMap()
        params["app_key"] = appKey
        params["bundle_version"] = versionName
        return FoundationManager.getInstance().httpService.request("https://config.example/mpaas/rn/releases/match_version", params, listener, ResponseParser<JsonObject>(JsonObject::class.java))
    }

    @JvmStatic
    fun fetchConfigContent(appKey: String, key: String, listener: ResponseListener<JsonObject>?): HttpRequest<JsonObject> {
        val params: MutableMap<String, String> = HashMap()
        params["appkey"] = appKey
        params["keys"] = key
        // Fixed at "0" on every call; no earlier update time is kept here.
        params["last_update"] = "0"
        params["os_version"] = osVersion
        params["device_name"] = NetworkUtil.getDeviceModelName()
        return FoundationManager.getInstance().httpService.request("https://config.example/mpaas/config/content", params, listener, ResponseParser<JsonObject>(JsonObject::class.java))
    }
}
