/*
 * Models a paper-trading account as a TradeAccount of type "pt", built from Gson-exposed class
 * fields and parcelled by writing its nine constructor properties as strings. Derived flags
 * compare accountClassType and accountClassMarkets with fixed codes, and accountIconResId uses
 * them with the theme's night mode to pick a flag drawable. The companion's CREATOR reads the
 * strings back in the same order writeToParcel writes them.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose
import com.sollenex.android.commonui.theme.ThemeManager
import android.os.Parcel
import android.os.Parcelable
import com.sollenex.android.R

/**
 * The Parcel form holds the primary constructor's properties only.
 */
open class PaperAccount constructor(
        @Expose open val accountId: String,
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
     * Builds an account from its id alone, with currency, xid, status and accountClassType null
     * and the other class fields empty, so every type and market flag below is false.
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

    val isUSHK: Boolean
        get() = "US_HK" == accountClassMarkets

    val isCN: Boolean
        get() = "CN" == accountClassMarkets

    /**
     * Order matters: a match account gets the match flag even if its markets are CN, otherwise CN
     * wins, and anything else, including null markets, gets the HK/US flag in its day or night
     * form.
     */
    fun accountIconResId(): Int {
        return if (isMatchType) {
            R.drawable.xy_icon_flag_match
        } else if (isCN) {
            R.drawable.xy_icon_flag_cn
        } else if (ThemeManager.getInstance().isNightMode) {
            R.drawable.xy_icon_flag_hkus_night
        } else {
            R.drawable.xy_icon_flag_hkus
        }
    }

    override val accountType: String
        get() = "pt"

    override fun isPtAccount(): Boolean {
        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accountId)
        dest.writeString(currency)
        dest.writeString(xid)
        // Status is written by enum name, or null when absent, and createFromParcel turns it back
        // with valueOf, which throws on an unknown name.
        dest.writeString(status?.name)
        dest.writeString(accountClassCode)
        dest.writeString(accountClassName)
        dest.writeString(accountClassMarkets)
        dest.writeString(accountClassType)
        dest.writeString(accountClassEnrollLink)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaperAccount> = object : Parcelable.Creator<PaperAccount> {
            // Only accountId must be non-null here, and the other eight reads may be null.
            override fun createFromParcel(source: Parcel): PaperAccount = PaperAccount(source.readString()!!,
                    source.readString(), source.readString(), source.readString()?.let { Status.valueOf(it) },
                    source.readString(), source.readString(), source.readString(), source.readString(), source.readString())
            override fun newArray(size: Int): Array<PaperAccount?> = arrayOfNulls(size)
        }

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
