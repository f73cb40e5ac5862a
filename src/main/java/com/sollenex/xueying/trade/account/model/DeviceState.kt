/*
 * Carries a device entry made of an aid string, an integer status and a description, all private
 * and so reached only through Gson, parceling, equals, hashCode and toString. writeToParcel writes
 * string, int, string, and the parcel constructor reads them back in that order, throwing a
 * NullPointerException if either string comes back null.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class DeviceState(@Expose private val aid: String,
                  @Expose private val status: Int,
                  @Expose private val desc: String) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!) {
    }

    override fun writeToParcel(dest: Parcel, flag: Int) {
        // dest is declared non-null in this signature, so each safe call always goes on to perform
        // the write.
        dest?.writeString(aid)
        dest?.writeInt(status)
        dest?.writeString(desc)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceState) return false

        return aid == other.aid
                && status == other.status
                && desc == other.desc
    }

    override fun hashCode(): Int {
        var result = aid.hashCode()
        result = 31 * result + status
        result = 31 * result + desc.hashCode()
        return result
    }

    override fun toString(): String {
        return "DeviceState(aid=$aid, status=$status, desc=$desc)"
    }


    companion object CREATOR : Parcelable.Creator<DeviceState> {
        override fun createFromParcel(parcel: Parcel): DeviceState {
            return DeviceState(parcel)
        }

        override fun newArray(size: Int): Array<DeviceState?> {
            return arrayOfNulls(size)
        }
    }
}
