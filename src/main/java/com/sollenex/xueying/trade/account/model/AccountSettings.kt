/*
 * Holds a set of per-account flags plus two numeric ids, marked with @Expose for Gson, and moves
 * them between Android components as a Parcelable. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them: the two longs, then five booleans each encoded as an int of
 * 1 or 0. CREATOR is the companion the Android runtime looks up to rebuild instances. equals,
 * hashCode and toString cover all seven fields, so two objects rebuilt from the same parcel
 * compare equal.
 */
package com.sollenex.xueying.trade.account.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * id, xid and enableAssetMask are private, so outside code can read only the other four flags, yet
 * all seven still travel through the parcel and through Gson.
 */
class AccountSettings(@Expose private val id: Long,
                      @Expose private val xid: Long,
                      @Expose val enableTradeAuth: Boolean,
                      @Expose val enablePasswordLogin: Boolean,
                      @Expose val enableDeviceLock: Boolean,
                      @Expose private val enableAssetMask: Boolean,
                      @Expose val enalbeTimebasedPassword: Boolean) : Parcelable {
    /**
     * Any nonzero int reads as true. Reordering these reads without reordering writeToParcel
     * shifts every later value; for example, swapping the two longs would put xid into id.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(xid)
        parcel.writeInt(if (enableTradeAuth) 1 else 0)
        parcel.writeInt(if (enablePasswordLogin) 1 else 0)
        parcel.writeInt(if (enableDeviceLock) 1 else 0)
        parcel.writeInt(if (enableAssetMask) 1 else 0)
        parcel.writeInt(if (enalbeTimebasedPassword) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountSettings) return false

        return id == other.id
                && xid == other.xid
                && enableTradeAuth == other.enableTradeAuth
                && enablePasswordLogin == other.enablePasswordLogin
                && enableDeviceLock == other.enableDeviceLock
                && enableAssetMask == other.enableAssetMask
                && enalbeTimebasedPassword == other.enalbeTimebasedPassword
    }

    /**
     * Each boolean adds 1 or 0 per step and Int overflow wraps, so with every flag false the
     * result is 31^5 * (31 * id.hashCode() + xid.hashCode()).
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + xid.hashCode()
        result = 31 * result + (if (enableTradeAuth) 1 else 0)
        result = 31 * result + (if (enablePasswordLogin) 1 else 0)
        result = 31 * result + (if (enableDeviceLock) 1 else 0)
        result = 31 * result + (if (enableAssetMask) 1 else 0)
        result = 31 * result + (if (enalbeTimebasedPassword) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AccountSettings(id=$id, xid=$xid, enableTradeAuth=$enableTradeAuth, enablePasswordLogin=$enablePasswordLogin, enableDeviceLock=$enableDeviceLock, enableAssetMask=$enableAssetMask, enalbeTimebasedPassword=$enalbeTimebasedPassword)"
    }

    companion object CREATOR : Parcelable.Creator<AccountSettings> {
        override fun createFromParcel(parcel: Parcel): AccountSettings {
            return AccountSettings(parcel)
        }

        override fun newArray(size: Int): Array<AccountSettings?> {
            return arrayOfNulls(size)
        }
    }
}
