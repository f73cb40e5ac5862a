/*
 * Carries one quote row that Gson builds from JSON, with prices, change and volume as numbers and
 * name, due date and bond type as text.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OptionInfo(@Expose var name: String,
                      @Expose var symbol: String,
                      @Expose var current: Double, // 当前价格
                      @Expose var bondType: String,
                      @Expose var dueDate: String,
                      @Expose var percent: Double, // 涨跌百分比
                      @Expose @SerializedName("chg")
                      var change: Double, // 涨跌
                      @Expose var volume: Double, // 成交量
                      @Expose @SerializedName("kzz_redempt_price")
                      var strikePrice: Double,
                      @Expose @SerializedName("convert_rate")
                      var strikeRate: String, // 转股比例
)
