/*
 * Enumerates the two security type codes, each carrying its string value for comparison.
 */
package com.sollenex.xueying.trade.util

enum class SecurityType(val value: String) {
    STK("STK"),
    FUT("FUT"),
}
