/*
 * Holds one report's revenue and profit with their rates; the report date is private, and only
 * revenue and profit can be changed.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

data class EarningsItem (
    private val reportDate: Long,
    val reportName: String,
    var revenue: Double,
    val revenueRate: Double,
    var profit: Double,
    val profitRate: Double
)
