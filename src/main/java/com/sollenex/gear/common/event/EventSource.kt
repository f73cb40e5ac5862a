/*
 * Lets an implementer expose an optional page id and page key, both null unless overridden.
 */
package com.sollenex.gear.common.event

interface EventSource {
    val pageId: Int?
        get() = null

    val pageKey: Long?
        get() = null
}
