package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

/**
 * 推荐文章集合
 */
data class RecommendStatusData(
    @Expose var title: String,
    @Expose var items: ArrayList<RecommendStatus>,
    @Expose var weight: Int
)
