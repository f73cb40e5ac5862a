/*
 * One scoped name/value setting for an xid as Gson maps it, compared and hashed over all seven
 * fields. scope, name and value are lateinit, so toString, equals and hashCode throw if any of
 * them was never set.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose

class Setting {
    @Expose
    var id: Long = 0

    @Expose
    var xid: Long = 0

    @Expose
    lateinit var scope: String

    @Expose
    lateinit var name: String

    @Expose
    lateinit var value: String

    @Expose
    var createdAt: Long = 0

    @Expose
    var updatedAt: Long = 0

    override fun toString(): String {
        return "Setting(id=$id, xid=$xid, scope=$scope, name=$name, value=$value, createdAt=$createdAt, updatedAt=$updatedAt)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Setting) return false
        return this.id == other.id &&
            this.xid == other.xid &&
            this.scope == other.scope &&
            this.name == other.name &&
            this.value == other.value &&
            this.createdAt == other.createdAt &&
            this.updatedAt == other.updatedAt
    }

    override fun hashCode(): Int {
        // Fields fold in declaration order, so swapping the values of scope and name changes the
        // hash even though each string's own hash stays the same.
        return (((((id.hashCode() * 31 + xid.hashCode()) * 31 + scope.hashCode()) * 31 + name.hashCode()) * 31 + value.hashCode()) * 31 + createdAt.hashCode()) * 31 + updatedAt.hashCode()
    }
}
