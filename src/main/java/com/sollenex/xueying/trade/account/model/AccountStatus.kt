/*
 * Describes two customer records, open and link, each with an exists flag, a required status
 * string and optional info text, plus a canTrade flag. It is filled from JSON through Gson @Expose
 * fields and passed between Android components as a Parcelable whose parcel constructor mirrors
 * writeToParcel field for field. hasTradeAccess combines canTrade with the link record to give a
 * single yes or no answer.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * Represents the trade account status
 */
class AccountStatus(
        @Expose val existOpenCustomer: Boolean,
        @Expose val openCustomerStatus: String,
        @Expose val openCustomerInfo: String?,
        @Expose val existLinkCustomer: Boolean,
        @Expose val linkCustomerStatus: String,
        @Expose val linkCustomerInfo: String?,
        @Expose val canTrade: Boolean) : Parcelable {
    /**
     * writeToParcel always writes the status strings non-null, so the !! reads hold for parcels it
     * produced, while the info strings may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt() != 0) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (existOpenCustomer) 1 else 0)
        parcel.writeString(openCustomerStatus)
        parcel.writeString(openCustomerInfo)
        parcel.writeInt(if (existLinkCustomer) 1 else 0)
        parcel.writeString(linkCustomerStatus)
        parcel.writeString(linkCustomerInfo)
        parcel.writeInt(if (canTrade) 1 else 0)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The javaClass comparison rejects null and any object of another class before the cast
        // below.
        if (javaClass != other?.javaClass) return false

        other as AccountStatus

        if (existOpenCustomer != other.existOpenCustomer) return false
        if (openCustomerStatus != other.openCustomerStatus) return false
        if (openCustomerInfo != other.openCustomerInfo) return false
        if (existLinkCustomer != other.existLinkCustomer) return false
        if (linkCustomerStatus != other.linkCustomerStatus) return false
        if (linkCustomerInfo != other.linkCustomerInfo) return false
        if (canTrade != other.canTrade) return false

        return true
    }

    override fun hashCode(): Int {
        var result = existOpenCustomer.hashCode()
        result = 31 * result + openCustomerStatus.hashCode()
        // A null info string contributes 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (openCustomerInfo?.hashCode() ?: 0)
        result = 31 * result + existLinkCustomer.hashCode()
        result = 31 * result + linkCustomerStatus.hashCode()
        result = 31 * result + (linkCustomerInfo?.hashCode() ?: 0)
        result = 31 * result + canTrade.hashCode()
        return result
    }

    /**
     * True when canTrade is set, or when a link customer exists and its status equals
     * LinkStatus.CONFIRMED.value. For example, canTrade=false with existLinkCustomer=true and a
     * confirmed status returns true, while a confirmed status with existLinkCustomer=false returns
     * false.
     */
    fun hasTradeAccess(): Boolean {
        return canTrade || (existLinkCustomer && linkCustomerStatus == LinkStatus.CONFIRMED.value)
    }

    override fun toString(): String {
        return "AccountStatus(existOpenCustomer=$existOpenCustomer, openCustomerStatus=$openCustomerStatus, openCustomerInfo=$openCustomerInfo, existLinkCustomer=$existLinkCustomer, linkCustomerStatus=$linkCustomerStatus, linkCustomerInfo=$linkCustomerInfo, canTrade=$canTrade)"
    }

    companion object CREATOR : Parcelable.Creator<AccountStatus> {
        override fun createFromParcel(parcel: Parcel): AccountStatus {
            return AccountStatus(parcel)
        }

        override fun newArray(size: Int): Array<AccountStatus?> {
            return arrayOfNulls(size)
        }
    }
}
