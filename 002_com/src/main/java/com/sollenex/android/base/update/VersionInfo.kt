package com.sollenex.android.base.update

import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class VersionInfo(
        @SerializedName(alternate = arrayOf("apk_version"), value = "apkVersion")
        @Expose
        val apkVersion: String,

        @SerializedName("downloadUrl")
        @Expose
        val downloadUrl: String,

        @SerializedName("changeLog")
        @Expose
        val changeLog: String,

        @SerializedName("isGray")
        @Expose
        val isGray: Boolean,

        @SerializedName("hasDownloaded")
        @Expose
        var hasDownloaded: Boolean
): Parcelable
