package com.sollenex.gear.common.event

interface EventSource {
    /**
     * Null means no default. Implementers override only the values they can supply.
     */
    fun defaultInteger(): Int? = null

    fun defaultLong(): Long? = null
}
