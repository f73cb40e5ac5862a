package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose

/**
 * 业绩组件
 */
data class EarningsData(
    @Expose private var quoteName: String,
    @Expose private var currency: String,
    @Expose var currencyName: String,
    @Expose var lastReportName: String,
    @Expose var list: ArrayList<JsonObject>,
    @Expose var statuses: ArrayList<RecommendStatus>?
)
