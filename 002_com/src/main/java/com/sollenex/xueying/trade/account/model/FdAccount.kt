package com.sollenex.xueying.trade.account.model

import kotlinx.android.parcel.Parcelize

@Parcelize
open class FdAccount(override val account: String) : TradeAccount(account, "fd") {
    override fun isPtAccount(): Boolean {
        return false
    }
}
