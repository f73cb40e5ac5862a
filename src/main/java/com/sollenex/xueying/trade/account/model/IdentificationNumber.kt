/*
 * Pairs an identification number with a validity flag, exposed to Gson and carried across Android
 * components as a Parcel of one int and one string.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class IdentificationNumber(
        @Expose val valid: Boolean,
        @Expose val number: String
) : Parcelable {
    /**
     * Only the int 1 reads back as valid, matching the 1 or 0 written, and a null string throws at
     * the !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeInt(if (valid) 1 else 0)
        dest?.writeString(number)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IdentificationNumber> {
        override fun createFromParcel(parcel: Parcel): IdentificationNumber {
            return IdentificationNumber(parcel)
        }

        override fun newArray(size: Int): Array<IdentificationNumber?> {
            return arrayOfNulls(size)
        }
    }
}
