/*
 * Describes a pop-window ad with its image, target link, end time and the page it shows on, and
 * Android can pass it between components as a Parcelable.
 */
package com.sollenex.xueying.trade.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * desc : 弹窗广告接口
 */
data class GeneralPushPopWindow(
    @Expose val id: Long,
    @Expose private val endTime: Long,
    @Expose val imgUrl: String?,
    @Expose val destinationUrl: String?,
    @Expose private val pushLocation: GeneralPushPage?
) : Parcelable {

    // Written by hand in the field order, as the Parcelize plugin would: the build has no
    // Parcelize compiler plugin.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(endTime)
        dest.writeString(imgUrl)
        dest.writeString(destinationUrl)
        // Written by enum name, or null when there is none; createFromParcel turns it back with
        // valueOf, which throws for a name not in GeneralPushPage.
        dest.writeString(pushLocation?.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * Makes CREATOR a static field, which Android looks up when it rebuilds the object from a
         * Parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeneralPushPopWindow> {
            override fun createFromParcel(source: Parcel): GeneralPushPopWindow = GeneralPushPopWindow(
                    source.readLong(),
                    source.readLong(),
                    source.readString(),
                    source.readString(),
                    source.readString()?.let { GeneralPushPage.valueOf(it) })

            override fun newArray(size: Int): Array<GeneralPushPopWindow?> = arrayOfNulls(size)
        }
    }
}
