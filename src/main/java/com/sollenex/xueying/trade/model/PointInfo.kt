package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 收益曲线点信息
 */
data class PointInfo(
        @Expose
        val value: Double,

        @Expose
        @SerializedName("twr")
        val percentage: Double,

        @Expose
        val date: String
)
