/*
 * Holds one currency's cash and market value, which Gson can serialize and Android can pass
 * between components as a Parcelable. The secondary constructor and CREATOR read the fields in the
 * same order that writeToParcel writes them, so a new field must go at the same position in both.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class BalanceDetail(
    @Expose
    private val currency: String,
    @Expose
    private val cashValue: Double,
    @Expose
    private val marketValue: Double
) : Parcelable {
    /**
     * Expects a non-null currency string first; a null there throws at the !! before either double
     * is read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(currency)
        dest?.writeDouble(cashValue)
        dest?.writeDouble(marketValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BalanceDetail) return false

        if (currency != other.currency) return false
        // Double.compare counts NaN as equal to NaN but 0.0 as unequal to -0.0, which matches the
        // Double hashCode used below.
        if (java.lang.Double.compare(cashValue, other.cashValue) != 0) return false
        if (java.lang.Double.compare(marketValue, other.marketValue) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = currency.hashCode()
        result = 31 * result + cashValue.hashCode()
        result = 31 * result + marketValue.hashCode()
        return result
    }

    override fun toString(): String {
        return "BalanceDetail(currency=$currency, cashValue=$cashValue, marketValue=$marketValue)"
    }

    companion object CREATOR : Parcelable.Creator<BalanceDetail> {
        override fun createFromParcel(parcel: Parcel): BalanceDetail {
            return BalanceDetail(parcel)
        }

        override fun newArray(size: Int): Array<BalanceDetail?> {
            return arrayOfNulls(size)
        }
    }
}
