/*
 * Holds a fund's profit figures, parsed by Gson from fields marked @Expose, whose snake_case names
 * serve as the JSON keys. The fields are private, and the camelCase properties only read them.
 * Every return and net value is nullable, so callers must handle a missing figure, while the two
 * dates are plain strings.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

/**
 * @Description: 盈利信息
 */

data class ProfitInfo(
        // 累计净值
        @Expose
        private val acc_net_value: Double?,
        // 年化收益
        @Expose
        private val annual_return_year: Double?,
        // 最近净值更新日期
        @Expose
        private val last_netvalue_date: String,
        // 成立日期
        @Expose
        private val launch_date: String,
        // 成立以来收益
        @Expose
        private val return_since_founded: Double?,
        // 今年以来
        @Expose
        private val return_this_year: Double?,
        // 单位净值
        @Expose
        private val unit_net_value: Double?
) {
    val accNetValue get() = acc_net_value

    val annualReturnYear get() = annual_return_year

    val lastNetvalueDate get() = last_netvalue_date

    val launchDate get() = launch_date

    val returnSinceFounded get() = return_since_founded

    val returnThisYear get() = return_this_year

    val unitNetValue get() = unit_net_value
}
