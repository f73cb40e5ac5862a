/*
 * Models a status by id and user_id, with its quote cards and a target string.
 */
package com.sollenex.android.stockmodule.model

import com.google.gson.annotations.Expose

/**
 * With Gson's default naming policy, the snake_case property names are used as the JSON keys as
 * written.
 */
data class SimpleStatus(
        @Expose
        val id: Int,

        @Expose
        val user_id: Int,

        @Expose
        val quote_cards: ArrayList<SimpleCard>,

        @Expose
        val target: String
)
