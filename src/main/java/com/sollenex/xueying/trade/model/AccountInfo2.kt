/*
 * Holds one account's identifiers and read access token as a Gson-mapped record, compared by value
 * over all five fields. Gson fills the fields by reflection, so equals, hashCode and toString
 * throw UninitializedPropertyAccessException if accountNumber, aid or readAccessToken was never
 * set.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose

class AccountInfo2 {
    @Expose
    lateinit var accountNumber: String
    @Expose
    lateinit var aid: String
    @Expose
    var xid: String? = null
    @Expose
    lateinit var readAccessToken: String
    @Expose
    var readAccessTokenExpiredAt: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccountInfo2) return false

        return accountNumber == other.accountNumber &&
                aid == other.aid &&
                xid == other.xid &&
                readAccessToken == other.readAccessToken &&
                readAccessTokenExpiredAt == other.readAccessTokenExpiredAt
    }

    /**
     * Fields are combined in the same order equals checks them, multiplying by 31 at each step, so
     * two equal objects always hash equal.
     */
    override fun hashCode(): Int {
        var result = accountNumber.hashCode()
        result = 31 * result + aid.hashCode()
        result = 31 * result + (xid?.hashCode() ?: 0)
        result = 31 * result + readAccessToken.hashCode()
        result = 31 * result + readAccessTokenExpiredAt.hashCode()
        return result
    }

    override fun toString() =
            "AccountInfo(" +
                    "accountNumber=$accountNumber, " +
                    "aid=$aid, " +
                    "xid=$xid, " +
                    "readAccessToken=$readAccessToken, " +
                    "readAccessTokenExpiredAt=$readAccessTokenExpiredAt)"

}
