/*
 * Records one past login: the account used, an optional area and its LoginType.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose

data class LoginHistory(
    @Expose
    val account: String,
    @Expose
    val area: String?,
    @Expose
    val type: LoginType
)
