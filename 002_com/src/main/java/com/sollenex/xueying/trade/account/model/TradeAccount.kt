package com.sollenex.xueying.trade.account.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
open class TradeAccount(
    open val account: String,
    open val accountType: String
) : Parcelable {
    /**
     * Any type other than "fd", including empty or unknown, counts as paper trade.
     */
    open fun isPtAccount(): Boolean {
        return accountType != "fd"
    }

    open fun h5Parameter(): String {
        return if (this.isPtAccount()) {
            "PAPER_TRADE"
        } else {
            "FD_TRADE"
        }
    }
}
