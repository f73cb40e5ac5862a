package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.xueying.trade.TradeResources

import kotlinx.android.parcel.Parcelize

/**
 * The Parcel form is generated from the primary constructor's properties only.
 */
@Parcelize
open class PaperAccount constructor(
        @Expose override val accountId: String,
        @Expose val currency: String?,
        @Expose val xid: String?,
        @Expose val status: Status?,
        @Expose val accountClassCode: String?,
        @Expose open val accountClassName: String?,
        @Expose val accountClassMarkets: String?,
        @Expose open val accountClassType: String?,
        @Expose open val accountClassEnrollLink: String?
) : TradeAccount(accountId, "pt") {

    enum class Status {
        OPENED, NOTOPEN, TOOPEN
    }

    /**
     * Only the id is known here. Markets and class type stay empty or null, so isFixedType,
     * isMatchType, isUSHK and isCN are all false.
     */
    constructor(accountId: String) : this(
            accountId,
            null,
            null,
            null,
            "",
            "",
            "",
            null,
            ""
    )

    override val account: String
        get() = accountId

    val isFixedType: Boolean
        get() = ACCOUNT_TYPE_FIXED == accountClassType

    val isMatchType: Boolean
        get() = ACCOUNT_TYPE_MATCH == accountClassType

    /**
     * These checks compare the whole string exactly, so case matters and null gives false.
     */
    val isUSHK: Boolean
        get() = "US_HK" == accountClassMarkets

    val isCN: Boolean
        get() = "CN" == accountClassMarkets

    /**
     * The match type wins over the market. Any market other than "CN", including null, gets the
     * HK/US flag, which has a night-mode variant.
     */
    fun accountIconResId(): Int {
        return if (isMatchType) {
            TradeResources.drawable.xy_icon_flag_match
        } else if (isCN) {
            TradeResources.drawable.xy_icon_flag_cn
        } else if (ThemeManager.getInstance().isNightMode) {
            TradeResources.drawable.xy_icon_flag_hkus_night
        } else {
            TradeResources.drawable.xy_icon_flag_hkus
        }
    }

    /**
     * Always "pt", the same type passed to TradeAccount.
     */
    override val accountType: String
        get() = "pt"

    override fun isPtAccount(): Boolean {
        return true
    }

    companion object {
        /** 现实模拟账户  */
        const val ACCOUNT_TYPE_FIXED = "FIXED"
        /** 比赛账户  */
        const val ACCOUNT_TYPE_MATCH = "MATCH"
        /** 旧的模拟账户  */
        const val ACCOUNT_TYPE_OLD_SIMULATE = "old_simulate"

        const val ACCOUNT_TYPE_CODE_CN = "FCN"

        const val ACCOUNT_TYPE_CODE_US = "FUS"

        const val ACCOUNT_TYPE_CODE_MUS1 = "MUS1"
    }
}
