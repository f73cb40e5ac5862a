/*
 * Lists login methods, each carrying its name as a string value.
 */
package com.sollenex.xueying.trade.account.model

enum class LoginType(val value: String) {
    NOTHING("NOTHING"),
    PASSWORD("PASSWORD"),
    MOBILE("MOBILE"),
    FOREIGN_MOBILE("FOREIGN_MOBILE")
}
