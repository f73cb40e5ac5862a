/*
 * Holds risk figures for one product and a reference index, parsed from JSON whose snake_case keys
 * match the constructor properties. The getters below only re-expose those values and add no
 * conversion.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

/**
 * Each metric comes as a this_ and referred_ pair, so a screen can show the product's value next
 * to the index's.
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
) {
    // The screens read the JSON fields under their camel-case names.
    val referredAnnualizedVolatility: Double? get() = referred_annualized_volatility
    /**
     * Each getter reads its backing property on every call, so it returns exactly what the parser
     * stored, including null for the Double metrics. referred_index_code has no camel-case getter
     * and is read under its JSON name.
     */
    val referredIndexName: String get() = referred_index_name
    val referredMaxDrawdown: Double? get() = referred_max_drawdown
    val referredSharpRaito: Double? get() = referred_sharp_raito
    val thisAnnualizedVolatility: Double? get() = this_annualized_volatility
    val thisMaxDrawdown: Double? get() = this_max_drawdown
    val thisSharpRaito: Double? get() = this_sharp_raito
}
