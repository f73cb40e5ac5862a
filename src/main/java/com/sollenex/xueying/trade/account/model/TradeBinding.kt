/*
 * Holds the bound trade ids per mode, read from the session's binding object. Keys absent from the
 * JSON stay null, and omnibusTrade comes from BIND_MOBILE.
 */
package com.sollenex.xueying.trade.account.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TradeBinding(
    @Expose
    @SerializedName("BIND_MOBILE")
    val omnibusTrade: String? = null,
    @Expose
    @SerializedName("FD_TRADE")
    val fdTrade: String? = null,
    @Expose
    @SerializedName("PAPER_TRADE")
    val paperTrade: String? = null,
)
