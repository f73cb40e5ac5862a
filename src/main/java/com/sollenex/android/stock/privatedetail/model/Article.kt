/*
 * Carries one article entry parsed from JSON. The snake_case property names must match the JSON
 * keys for Gson to fill them.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class Article(
        @Expose
    val avatar_address: String,
        @Expose
    val comments: Int,
        @Expose
    val date: String,
        @Expose
    val likes: Int,
        @Expose
    val link_url: String,
        @Expose
    val source: String,
        @Expose
    val title: String
)
