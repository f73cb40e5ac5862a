/*
 * Sends ad tracking requests. dispatchResponses keeps the responses whose ad group matches the
 * position and the monitors whose type matches. sendMonitors then starts one thread per callback
 * URL while the network is available. Each AdMonitorTask runs a blocking GET and passes the URL,
 * timings and HTTP status to onResponse on that worker thread, not on the caller's thread.
 */
package com.sollenex.android.common.ad

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.common.ad.model.AdResponseInfo
import com.sollenex.android.common.ad.model.Monitor
import com.sollenex.android.common.ad.model.MonitorCallback
import com.sollenex.android.common.ad.model.MonitorResult
import okhttp3.OkHttpClient
import okhttp3.Request

object AdMonitorDispatcher {

    /**
     * Requests every callback URL of the monitors with the given type, for the responses whose
     * ad group sits at the given ad position.
     */
    fun dispatchResponses(monitorType: Int, adPosition: Int, responseList: ArrayList<AdResponseInfo>, onResponse: (AdResponseInfo, MonitorResult) -> Unit) {
        // A response whose adGroup.adPosition differs is skipped entirely, and an empty list or no
        // matching monitor sends nothing.
        for (responseInfo in responseList) {
            if (responseInfo.adGroup.adPosition == adPosition) {
                for (monitor in responseInfo.monitors) {
                    if (monitor.monitorType == monitorType) {
                        sendMonitors(responseInfo, monitor, onResponse)
                    }
                }
            }
        }
    }

    private fun sendMonitors(responseInfo: AdResponseInfo, monitor: Monitor, onResponse: (AdResponseInfo, MonitorResult) -> Unit) {
        // When offline the callbacks are dropped rather than queued, and onResponse never fires
        // for them.
        if (NetworkUtil.isNetworkAvailable()) {
            for (callback in monitor.callbacks) {
                Thread(AdMonitorTask(callback, onResponse, responseInfo)).start()
            }
        }
    }

    private class AdMonitorTask(private val callback: MonitorCallback, private val onResponse: (AdResponseInfo, MonitorResult) -> Unit, private val responseInfo: AdResponseInfo) : Runnable {

        override fun run() {
            try {
                val requestTime = System.currentTimeMillis()
                val url = callback.url
                val client = OkHttpClient()
                val request = Request.Builder()
                        .url(url)
                        .build()
                // execute() returns for any HTTP status, so error codes also reach onResponse, and
                // use closes the response after the callback.
                client.newCall(request).execute().use { response ->
                    val responseTime = System.currentTimeMillis()
                    onResponse(responseInfo, MonitorResult(url, requestTime, responseTime, response.code()))
                }
            } catch (e: Exception) {
                // Failures such as a malformed URL or an I/O error are only logged, and onResponse
                // is not called.
                LogManager.error(e)
            }
        }
    }
}
