/*
 * Pairs an email address with a validity flag for Gson and Android parceling, and the parcel
 * constructor reads the flag and address back in writeToParcel's order.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class Email(@Expose val valid: Boolean,
            @Expose val address: String): Parcelable {
    /**
     * The flag reads as true only for exactly 1, which is the only true value writeToParcel
     * writes, and a null address throws at !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readString()!!) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeInt(if (valid) 1 else 0)
        dest?.writeString(address)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Email) return false

        return valid == other.valid && address == other.address
    }

    override fun hashCode(): Int {
        // For example, valid=true gives 31 + address.hashCode().
        var result = if (valid) 1 else 0
        result = 31 * result + address.hashCode()
        return result
    }

    override fun toString(): String {
        return "Email(valid=$valid, address=$address)"
    }

    companion object CREATOR : Parcelable.Creator<Email> {
        override fun createFromParcel(parcel: Parcel): Email {
            return Email(parcel)
        }

        override fun newArray(size: Int): Array<Email?> {
            return arrayOfNulls(size)
        }
    }
}
