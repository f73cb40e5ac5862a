/*
 * Carries the verification id that a code request returns, parsed by Gson and passed between
 * components as a Parcelable.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class VerifyCodeResult(
    @Expose
    val verificationId: String,
) : Parcelable {
    /**
     * The id is the only value written, so it is the first value read back. A null string in the
     * parcel throws at !!.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeString(verificationId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VerifyCodeResult> {
        override fun createFromParcel(parcel: Parcel): VerifyCodeResult {
            return VerifyCodeResult(parcel)
        }

        override fun newArray(size: Int): Array<VerifyCodeResult?> {
            return arrayOfNulls(size)
        }
    }
}
