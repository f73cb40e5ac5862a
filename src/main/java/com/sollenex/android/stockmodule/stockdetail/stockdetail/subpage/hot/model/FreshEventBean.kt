package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

/**
 * 实时一线 - 单条信息
 */
data class FreshEventBean(
    @Expose private var id: Int,
    @Expose var title: String,
    @Expose var desc: String,
    @Expose var status: String,
    @Expose var url: String,
    @Expose var read_count: String,
    @Expose var time_des: String,
    @Expose var type: Int,
    @Expose var live_type: Int,
    @Expose var speakers: ArrayList<Speaker>?,
    var isSmall: Boolean = false
)
