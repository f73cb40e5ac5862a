package com.sollenex.android.community.timeline.promotion

import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.ad.model.AdResponseInfo
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.gear.util.getInt
import com.sollenex.gear.util.getLong
import com.sollenex.gear.util.getString

object AdCardConverter {

    /**
     * Column and position are 0, and the boolean flag is always true.
     */
    fun parseAdCard(data: String): TimelineAd {
        val jsonObject = GsonHolder.gson.fromJson(data, JsonObject::class.java)

        return TimelineAd(
            jsonObject.getLong("id"), 0, 0, jsonObject.getString("advertiser"),
            jsonObject.getString("advertiser_image_url"),
            jsonObject.getString("title"),
            jsonObject.getString("description"),
            jsonObject.getString("images"),
            jsonObject.getString("style"),
            jsonObject.getString("target_url"),
            0, jsonObject.getString("tag"),
            jsonObject.getString("video"),
            jsonObject.getInt("duration"),
            true,
            jsonObject.getString("md5")
        )
    }

    /**
     * The advertiser comes from the nested user object. Description is empty, style is big_picture
     * and the tag is fixed.
     */
    fun fromUserAd(ad: JsonObject): TimelineAd = ad.let {
        val userJs = it.getAsJsonObject("user")
        TimelineAd(
            it.getLong("promotion_id"), 0, 0, userJs.getString("name"), userJs.getString("image"),
            it.getString("title"), "", it.getString("image"), "big_picture", it.getString("link"),
            it.getInt("position"), "广告", it.getString("video"), it.getInt("duration"), true, it.getString("md5")
        )
    }

    /**
     * Only the first text and the first landing page are used. The flag is true only when adMark
     * equals 1.
     */
    fun fromAdInfo(adInfo: AdResponseInfo, columnId: Int, position: Int) = TimelineAd(
        0, columnId, position,
        adInfo.creative.content.element?.text?.text,
        adInfo.creative.content.element?.image?.url,
        adInfo.creative.content.texts?.get(0)?.text,
        "",
        joinTagIds(adInfo),
        getStyleName(adInfo),
        adInfo.creative.content.landingPages?.get(0)?.url,
        adInfo.adGroup.position,
        "广告",
        getFirstImageUrl(adInfo),
        getFirstDuration(adInfo),
        adInfo.creative.content.control?.adMark == 1,
        adInfo.creative.adId
    )

    /**
     * Comma-joins image urls, e.g. urls a and b give "a,b". A null list gives "".
     */
    private fun joinTagIds(adInfo: AdResponseInfo): String =
        (adInfo.creative.content.images ?: mutableListOf()).fold("") { acc, imageBean ->
            acc + imageBean.url + ","
        }.removeSuffix(",")

    private fun getFirstImageUrl(adInfo: AdResponseInfo): String? =
        adInfo.creative.content.videos?.get(0)?.url

    /**
     * Null videos give 0.
     */
    private fun getFirstDuration(adInfo: AdResponseInfo): Int? =
        adInfo.creative.content.videos.let { if (it != null) it[0].duration else 0 }

    /**
     * Any other creative type gives an empty style.
     */
    private fun getStyleName(adInfo: AdResponseInfo): String = when (adInfo.creative.type) {
        7 -> "big_picture"
        8 -> "vertical_picture"
        9 -> "horizontal_picture"
        12 -> "video"
        else -> ""
    }
}
