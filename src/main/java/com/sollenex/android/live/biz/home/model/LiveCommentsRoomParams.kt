/*
 * Carries a group id and a user id for a live comments room between Android components as a
 * Parcelable. writeToParcel and CREATOR must keep the same field order.
 */
package com.sollenex.android.live.biz.home.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class LiveCommentsRoomParams(
        val mGroupId: String? = "", var mUserId: String? = ""
) : Parcelable {

    // Written by hand: the build has no Parcelize compiler plugin.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mGroupId)
        dest.writeString(mUserId)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LiveCommentsRoomParams> {
            // Reads the two strings in the order writeToParcel wrote them, group id first and then
            // user id. A null written for either field comes back as null.
            override fun createFromParcel(source: Parcel): LiveCommentsRoomParams =
                    LiveCommentsRoomParams(source.readString(), source.readString())

            override fun newArray(size: Int): Array<LiveCommentsRoomParams?> = arrayOfNulls(size)
        }
    }
}
