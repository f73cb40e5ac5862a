/*
 * One configuration entry made of four Gson-mapped Strings: type, id, value and name.
 */
package com.sollenex.xueying.trade.model

import com.google.gson.annotations.Expose

data class TradeConfigModel(
        @Expose
        val configType: String,

        @Expose
        val configId: String,

        @Expose
        val configValue: String,

        @Expose
        val configName: String
)
