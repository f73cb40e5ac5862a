/*
 * Collects the pieces a creative may show, mostly as nullable lists, so absent JSON arrays stay
 * null.
 */
package com.sollenex.android.common.ad.creative.element

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.sollenex.android.common.ad.creative.User
import java.util.ArrayList

/**
 * A list and its entries may each be null, so check both; imagesNight is read from the JSON key
 * images_night.
 */
data class Content(
    @Expose val user: User?,
    @Expose val titles: ArrayList<Text?>?,
    @Expose val contents: ArrayList<Text?>?,
    @Expose val images: ArrayList<Image?>?,
    @Expose @SerializedName("images_night") val imagesNight: ArrayList<Image?>?,
    @Expose val videos: ArrayList<Video?>?,
    @Expose val landingPages: ArrayList<LandingPage?>?,
    @Expose val control: Control?
)
