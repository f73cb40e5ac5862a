/*
 * Wraps a single flag for whether paper trading is enabled, exposed to Gson and parcelled as one
 * int where any nonzero value reads back as true.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class PaperTrade(
        @Expose val enablePt: Boolean,
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enablePt) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform's Parcel reader can find it on the class.
     */
    companion object CREATOR : Parcelable.Creator<PaperTrade> {
        override fun createFromParcel(parcel: Parcel): PaperTrade {
            return PaperTrade(parcel)
        }

        override fun newArray(size: Int): Array<PaperTrade?> {
            return arrayOfNulls(size)
        }
    }

}
