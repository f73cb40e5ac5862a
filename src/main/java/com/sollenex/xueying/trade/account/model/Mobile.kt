/*
 * Holds a phone number with its area code and a validity flag, exposed to Gson and parcelled as
 * one int followed by two strings.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class Mobile(
        @Expose val valid: Boolean,
        @Expose val areaCode: String,
        @Expose val number: String
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them, and a null string in either slot throws
     * at the !!.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() == 1,
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeInt(if (valid) 1 else 0)
        dest?.writeString(areaCode)
        dest?.writeString(number)
    }

    /**
     * For area code 86 and number 138 this gives "86 138", and the validity flag is left out.
     */
    override fun toString(): String {
        return "$areaCode $number"
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Mobile> {
        override fun createFromParcel(parcel: Parcel): Mobile {
            return Mobile(parcel)
        }

        override fun newArray(size: Int): Array<Mobile?> {
            return arrayOfNulls(size)
        }
    }
}
