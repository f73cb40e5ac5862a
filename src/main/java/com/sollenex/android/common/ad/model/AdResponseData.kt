/*
 * Top-level ad response: a request id, the per-ad entries whose monitors AdMonitorDispatcher
 * fires, and creatives listed for caching.
 */
package com.sollenex.android.common.ad.model

import com.google.gson.annotations.Expose
import com.sollenex.android.common.ad.creative.Creative

data class AdResponseData(
        @Expose
        val requestId: String,
        @Expose
        val responseInfo: ArrayList<AdResponseInfo>,
        @Expose
        val cacheCreative: ArrayList<Creative>)
