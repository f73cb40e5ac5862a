/*
 * User id and token parsed from the session's xueqiu context object, under the keys uid and
 * xq_a_token_a.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class XueqiuAuth {
    @Expose
    @SerializedName("uid")
    var uid: Long = 0

    @Expose
    @SerializedName("xq_a_token_a")
    var xqAToken: String? = null
}
