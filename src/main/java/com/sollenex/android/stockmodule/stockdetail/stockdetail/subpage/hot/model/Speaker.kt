package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model

import com.google.gson.annotations.Expose

/**
 * 实时一线 - 说话人
 */
data class Speaker(
    @Expose var name: String,
    @Expose var desc: String,
    @Expose var head_img: String
)
