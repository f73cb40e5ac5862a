package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

/**
 * Property names must match the JSON keys exactly; the nullable Doubles stay null when a metric is
 * absent.
 */
data class AnalysisIndicator(
        @Expose
        val referred_annualized_volatility: Double?,
        @Expose
        val referred_index_code: String,
        @Expose
        val referred_index_name: String,
        @Expose
        val referred_max_drawdown: Double?,
        @Expose
        val referred_sharp_raito: Double?,
        @Expose
        val this_annualized_volatility: Double?,
        @Expose
        val this_max_drawdown: Double?,
        @Expose
        val this_sharp_raito: Double?
)
