package com.sollenex.android.community.home.searchad

import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SearchAdData(
        @Expose
        val id: Long = 0,
        @Expose
        val title: String? =  "",
        @Expose
        val link: String? =  "",
        @Expose
        val position: Int = 0,
        @Expose
        var exclusive: Boolean = false
): Parcelable
