/*
 * Holds one release's update details. Gson fills it from JSON, and apkVersion is also accepted
 * under "apk_version". It is passed between components as a Parcelable. writeToParcel and CREATOR
 * must keep the same order: three strings, then two ints for the booleans. hasDownloaded is the
 * only mutable field and is set after a download finishes.
 */
package com.sollenex.android.base.update

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName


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
): Parcelable {

    // Written by hand: the build has no Parcelize compiler plugin.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(apkVersion)
        dest.writeString(downloadUrl)
        dest.writeString(changeLog)
        dest.writeInt(if (isGray) 1 else 0)
        dest.writeInt(if (hasDownloaded) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VersionInfo> {
            // Reads in write order. A null string comes back as empty, and only the int 1 counts
            // as true.
            override fun createFromParcel(source: Parcel): VersionInfo = VersionInfo(
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readString() ?: "",
                    source.readInt() == 1,
                    source.readInt() == 1)

            override fun newArray(size: Int): Array<VersionInfo?> = arrayOfNulls(size)
        }
    }
}
