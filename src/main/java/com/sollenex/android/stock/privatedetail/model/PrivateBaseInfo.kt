/*
 * Holds one private fund's detail record as Gson reads it from JSON. Each constructor property
 * keeps its JSON key as its name, and the class body adds read-only camel-case getters over some
 * of those properties. Amounts, fee rates and dates arrive as text. Net values and the rate are
 * Double, while counts, status and risk level are Int. Nothing is computed or checked here.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class PrivateBaseInfo(
    @Expose val ac_net_value: Double,
    @Expose val add_amount: String,
    @Expose val adviser_fee_rate: String,
    @Expose val close_period: String,
    @Expose val close_period_is_open: String,
    @Expose val comment_count: Int,
    @Expose val end_date: String,
    @Expose val expire_day: String,
    @Expose val fd_code: String,
    @Expose val float_adviser_feerate: String,
    @Expose val follows_num: Int,
    @Expose val full_name: String,
    @Expose val fund_manager_desc: String,
    @Expose val fund_manager_tags: String,
    @Expose val has_select: Boolean,
    @Expose val investment_adviser: String,
    @Expose val investment_adviser_manager: String,
    @Expose val investment_adviser_manager_desc: String,
    @Expose val investment_strategy: String,
    @Expose val investor_auth_standard: String,
    @Expose val launch_date: String,
    @Expose val management_fee_rate: String,
    @Expose val manager_name: String,
    @Expose val manager_nick_name: String,
    @Expose val manager_photo_url: String,
    @Expose val full_manager_photo_url: String,
    @Expose val manager_xueqiu_id: String,
    @Expose val name: String,
    @Expose val net_value: Double,
    @Expose val open_day: String,
    @Expose val performance_benchmark: String,
    @Expose val performance_fee_rate: String,
    @Expose val purchase_amount: String,
    @Expose val purchase_fee_rate: String,
    @Expose val rate: Double,
    @Expose val rate_type: String,
    @Expose val redeem_fee_rate: String,
    @Expose val risk_rating: String,
    @Expose val risk_rating_level: Int,
    @Expose val sale_amount: String,
    @Expose val say_count: Int,
    @Expose val security_broker: String,
    @Expose val status: Int,
    @Expose val status_name: String,
    @Expose val stop_line: String,
    @Expose val strategy: String,
    @Expose val strut_type: String,
    @Expose val subscribe_fee_rate: String,
    @Expose val symbol: String,
    @Expose val trust_comp_name: String,
    @Expose val trusteeship_rate: String,
    @Expose val typical: String,
    @Expose val warning_line: String,
    @Expose val redeem_dead_line: String
) {
    // The screens read the JSON fields under their camel-case names.
    val riskRating: String get() = risk_rating
    // None of these getters has a backing field, so they add nothing to Gson output or data-class
    // equality and always return the current constructor value.
    val managerXueqiuId: String get() = manager_xueqiu_id
    val investmentStrategy: String get() = investment_strategy
    val fullManagerPhotoUrl: String get() = full_manager_photo_url
    val managerNickName: String get() = manager_nick_name
    val fundManagerTags: String get() = fund_manager_tags
    val fullName: String get() = full_name
    val investmentAdviserManager: String get() = investment_adviser_manager
    val investmentAdviser: String get() = investment_adviser
    val managerName: String get() = manager_name
    val openDay: String get() = open_day
    val closePeriod: String get() = close_period
    // This is the only getter typed String?, so callers must null-check it even though
    // redeem_dead_line is declared as a non-null String.
    val redeemDeadLine: String? get() = redeem_dead_line
    val purchaseAmount: String get() = purchase_amount
    val addAmount: String get() = add_amount
    val warningLine: String get() = warning_line
    val stopLine: String get() = stop_line
    val trustCompName: String get() = trust_comp_name
    val securityBroker: String get() = security_broker
    val floatAdviserFeerate: String get() = float_adviser_feerate
    val performanceBenchmark: String get() = performance_benchmark
    // The fee and rate getters return raw text, so a caller must parse it before doing any
    // arithmetic with it.
    val performanceFeeRate: String get() = performance_fee_rate
    val redeemFeeRate: String get() = redeem_fee_rate
    val subscribeFeeRate: String get() = subscribe_fee_rate
    val purchaseFeeRate: String get() = purchase_fee_rate
    val trusteeshipRate: String get() = trusteeship_rate
    val adviserFeeRate: String get() = adviser_fee_rate
    val managementFeeRate: String get() = management_fee_rate
}
