/*
 * Outcome of one tracking request; responseTime minus requestTime gives the round trip in
 * milliseconds.
 */
package com.sollenex.android.common.ad.model

data class MonitorResult(val url: String, val requestTime: Long, val responseTime: Long, val httpCode: Int)
