/*
 * Lets only lists with at least one entry through, so empty buffer windows are dropped.
 */
package com.sollenex.gear.common.event.logger

import io.reactivex.functions.Predicate

internal object NonEmptyListPredicate : Predicate<List<XDCDebugLogContainer>> {

    override fun test(t: List<XDCDebugLogContainer>): Boolean {
        return t.size > 0
    }
}
