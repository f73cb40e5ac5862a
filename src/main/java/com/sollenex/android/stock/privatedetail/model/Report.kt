/*
 * Gson model of one report entry. auth, date and title are public, status_url is read through
 * getStatusUrl, and the other fields have no accessor here.
 */
package com.sollenex.android.stock.privatedetail.model

import com.google.gson.annotations.Expose

data class Report(
        @Expose
        val auth: Int,
        @Expose
        private val category: String,
        @Expose
        val date: String,
        @Expose
        private val has_order: Boolean,
        @Expose
        private val name: String,
        @Expose
        private val photo_url: String,
        @Expose
        private val status_url: String,
        @Expose
        private val symbol: String,
        @Expose
        val title: String
){
        fun getStatusUrl() = status_url
}
