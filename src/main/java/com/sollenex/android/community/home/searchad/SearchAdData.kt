/*
 * Holds a search ad read through Gson's @Expose fields and lets it be passed in a Parcel.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order, because Parcel values
 * carry no names.
 */
package com.sollenex.android.community.home.searchad

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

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
        var exclusive: Boolean = false,
        @Expose
        val version: Int = 0
): Parcelable {
    // Written by hand in the field order, as the Parcelize plugin would.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(link)
        dest.writeInt(position)
        // exclusive is written as the int 1 or 0, and createFromParcel reads any nonzero value as
        // true.
        dest.writeInt(if (exclusive) 1 else 0)
        dest.writeInt(version)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SearchAdData> {
        /**
         * The reads follow the write order exactly: id, title, link, position, exclusive, version.
         */
        override fun createFromParcel(source: Parcel) = SearchAdData(source.readLong(), source.readString(), source.readString(), source.readInt(), source.readInt() != 0, source.readInt())
        override fun newArray(size: Int) = arrayOfNulls<SearchAdData>(size)
    }
}
