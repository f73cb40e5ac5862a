/*
 * Defines a TradeAccount built with the type string "fd" whose isPtAccount is always false. It
 * parcels only the account string, and CREATOR always rebuilds a plain FdAccount from that string.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

open class FdAccount(override val account: String) : TradeAccount(account, "fd") {
    override fun isPtAccount(): Boolean {
        return false
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(account)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FdAccount> = object : Parcelable.Creator<FdAccount> {
            override fun createFromParcel(source: Parcel): FdAccount = FdAccount(source.readString()!!)
            override fun newArray(size: Int): Array<FdAccount?> = arrayOfNulls(size)
        }
    }
}
