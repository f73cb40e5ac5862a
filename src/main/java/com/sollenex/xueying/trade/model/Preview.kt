/*
 * Holds the commission and margin figures of an order preview, each kept as a nullable String as
 * received, so absent keys stay null and no number parsing happens here.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose

data class Preview(
        @Expose
        val commissionCurrency: String?,
        @Expose
        val commissions: String?,
        @Expose
        val initMargin: String?,
        @Expose
        val initMarginBefore: String?,
        @Expose
        val initMarginDiff: String?,
        @Expose
        val maintMargin: String?,
        @Expose
        val maintMarginBefore: String?,
        @Expose
        val maintMarginDiff: String?,
        @Expose
        val marginCurrency: String?,
        @Expose
        val maxCommissions: String?,
        @Expose
        val minCommissions: String?,
        @Expose
        val text: String?
)
