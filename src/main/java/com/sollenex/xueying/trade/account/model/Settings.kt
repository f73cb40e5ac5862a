/*
 * Groups the three setting blocks a session can carry, keyed in JSON as GLOBAL, FD_TRADE and
 * PAPER_TRADE, and carries them between components as a Parcelable. The parcel constructor must
 * read the blocks in the order writeToParcel writes them: global, then fdTrade, then paperTrade.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Settings(
    @Expose
    @SerializedName("GLOBAL")
    val global: Global,
    @Expose
    @SerializedName("FD_TRADE")
    val fdTrade: FdTrade,
    @Expose
    @SerializedName("PAPER_TRADE")
    val paperTrade: PaperTrade,
) : Parcelable {
    /**
     * Each !! turns a null block read from the parcel into a NullPointerException. writeToParcel
     * writes only non-null blocks, because the fields are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Global::class.java.classLoader)!!,
        parcel.readParcelable(Global::class.java.classLoader)!!,
        parcel.readParcelable(Global::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(global, flags)
        parcel.writeParcelable(fdTrade, flags)
        parcel.writeParcelable(paperTrade, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel): Settings {
            return Settings(parcel)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }
}
