package com.sollenex.android.live.biz.home.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Both fields default to empty strings; mUserId may be reassigned later.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class LiveCommentsRoomParams(
        val mGroupId: String? = "", var mUserId: String? = ""
) : Parcelable
