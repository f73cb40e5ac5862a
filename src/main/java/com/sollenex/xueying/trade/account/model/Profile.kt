/*
 * User profile that Gson parses from the session context and that Android components pass around
 * as a Parcelable. The parcel constructor reads the seven fields in exactly the order
 * writeToParcel writes them. Changing one side without the other shifts every later field.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class Profile(
    @Expose
    val xid: Long,
    @Expose
    val email: Email?,
    @Expose
    val mobile: Mobile?,
    @Expose
    val firstName: String?,
    @Expose
    val lastName: String?,
    @Expose
    val createdAt: Long,
    @Expose
    val updatedAt: Long
) : Parcelable {
    /** The name shown for the account: first and last name, null when it has neither. */
    fun getDisplayName(): String? = listOfNotNull(firstName, lastName).joinToString(" ").ifEmpty { null }

    /**
     * The nested email and mobile are read back with their own class loaders. Either may be null,
     * as may both names.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable(Email::class.java.classLoader),
        parcel.readParcelable(Mobile::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeLong(xid)
        dest?.writeParcelable(email, flags)
        dest?.writeParcelable(mobile, flags)
        dest?.writeString(firstName)
        dest?.writeString(lastName)
        dest?.writeLong(createdAt)
        dest?.writeLong(updatedAt)
    }

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Profile> {
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(parcel)
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }

}
