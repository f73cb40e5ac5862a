/*
 * Groups a titled, subtitled set of banners with a weight; the banner list may be null.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

data class RecommendBannerData(
    @Expose var title: String,
    @Expose var subTitle: String,
    @Expose var items: ArrayList<Banner>?,
    @Expose var weight: Int
)
