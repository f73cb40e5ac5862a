/*
 * Names a trade account and its type, and gives the mode key that matches the FD_TRADE and
 * PAPER_TRADE names used by the settings and binding models.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

open class TradeAccount(
    open val account: String,
    open val accountType: String
) : Parcelable {
    /**
     * Only the exact, case-sensitive type "fd" returns false; "FD" or any other string counts as
     * paper trade.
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

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(account)
        dest.writeString(accountType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TradeAccount> = object : Parcelable.Creator<TradeAccount> {
            // Reads the two strings in write order and builds a TradeAccount from them.
            override fun createFromParcel(source: Parcel): TradeAccount = TradeAccount(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int): Array<TradeAccount?> = arrayOfNulls(size)
        }
    }
}
