/*
 * Holds five account-wide feature switches that Gson can map through their exposed fields and that
 * pass between Android components as a Parcel, each flag written as one int.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class Global(
        @Expose val enableTradeAuth: Boolean,
        @Expose val enablePasswordLogin: Boolean, // 交易密码是否启用用来登录，true - 启用， false - 不启用
        @Expose val enableDeviceLock: Boolean,
        @Expose val enableAssetMask: Boolean,
        @Expose val enalbeTimebasedPassword: Boolean
) : Parcelable {
    /**
     * Reads the five ints in the order writeToParcel writes them, and any nonzero value becomes
     * true, so both methods must change together when a flag is added.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (enableTradeAuth) 1 else 0)
        parcel.writeInt(if (enablePasswordLogin) 1 else 0)
        parcel.writeInt(if (enableDeviceLock) 1 else 0)
        parcel.writeInt(if (enableAssetMask) 1 else 0)
        parcel.writeInt(if (enalbeTimebasedPassword) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the platform can find it on the class when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<Global> {
        override fun createFromParcel(parcel: Parcel): Global {
            return Global(parcel)
        }

        override fun newArray(size: Int): Array<Global?> {
            return arrayOfNulls(size)
        }
    }
}
