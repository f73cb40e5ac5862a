package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

/**
 * 文章推荐组件
 */
data class RecommendStatus (
    @Expose var id: Long,
    @Expose var title: String,
    @Expose private var retweetCount: Int,
    @Expose private var replyCount: Int,
    @Expose private var favCount: Int,
    @Expose var viewCount: Int,
    @Expose var likeCount: Int,
    @Expose var userId: Long,
    @Expose var screenName: String,
    @Expose var profileImageUrl: String,
    @Expose var photoDomain: String
)
