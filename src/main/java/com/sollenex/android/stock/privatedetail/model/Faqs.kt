/*
 * One question-and-answer pair from JSON. avatar_address defaults to an empty string when built in
 * Kotlin without it.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class Faqs(
        @field:Expose
        val answer: String,
        @field:Expose
        val question: String,
        @field:Expose
        val avatar_address: String = ""
) {

}
