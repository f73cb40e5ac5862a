package com.sollenex.android.stockmodule.fund.index.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills these fields from the snake_case JSON keys.
 */
public class EvaRankBannerRsp {
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("link_url")
    public String linkUrl;
}
