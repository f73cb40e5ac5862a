/*
 * Holds one device record for an xid as Gson maps it, with value equality over all six fields.
 * equals and hashCode read the same fields, so equal records hash alike. toString, equals and
 * hashCode all read the lateinit deviceId and deviceOs, so they throw if either was never set.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose

class DeviceInfo {
    @Expose
    var id: Long = 0

    @Expose
    var xid: Long = 0

    @Expose
    lateinit var deviceId: String

    @Expose
    lateinit var deviceOs: String

    @Expose
    var createdAt: Long = 0

    @Expose
    var updatedAt: Long = 0

    override fun toString(): String {
        return "DeviceInfor(id=$id, xid=$xid, deviceId=$deviceId, deviceOs=$deviceOs, createdAt=$createdAt, updatedAt=$updatedAt)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceInfo) return false
        return this.id == other.id &&
            this.xid == other.xid &&
            this.deviceId == other.deviceId &&
            this.deviceOs == other.deviceOs &&
            this.createdAt == other.createdAt &&
            this.updatedAt == other.updatedAt
    }

    override fun hashCode(): Int {
        // Folds each field into the running hash in declaration order by times 31 plus the next
        // hash. A Long hashes to its high and low 32 bits xored, so id 1 and xid 2 start the fold
        // as 1*31+2 = 33.
        return ((((id.hashCode() * 31 + xid.hashCode()) * 31 + deviceId.hashCode()) * 31 + deviceOs.hashCode()) * 31 + createdAt.hashCode()) * 31 + updatedAt.hashCode()
    }
}
