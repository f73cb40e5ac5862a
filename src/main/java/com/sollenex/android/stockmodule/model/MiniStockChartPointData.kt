package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * 迷你版图表点数据
 * 昨收和时间戳
 */
data class MiniStockChartPointData(
        @Expose val lastClose: Double,
        @Expose val timestamp: Long
)
