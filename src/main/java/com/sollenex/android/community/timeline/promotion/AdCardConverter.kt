/*
 * Builds TimelineAd objects for the timeline from three ad sources: a raw JSON string, a promotion
 * JsonObject with a nested user, and an AdResponseInfo. All three fill the same positional
 * constructor, so argument order must stay aligned across them. Slots a source lacks get fixed
 * values such as 0, an empty description or a fixed tag literal. The private helpers serve only
 * fromAdInfo, each deriving one slot from the creative.
 */
package com.sollenex.android.community.timeline.promotion

import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.common.ad.model.AdResponseInfo
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.gear.util.JsonFieldReader

object AdCardConverter {

    /**
     * Every field is read by key from the parsed object. The two slots after the id and the
     * position slot are always 0 here, and the flag slot is always true.
     */
    fun parseAdCard(data: String): TimelineAd {
        val jsonObject = GsonHolder.gson.fromJson(data, JsonObject::class.java)

        return TimelineAd(
            JsonFieldReader.getLong(jsonObject, "id"), 0, 0, JsonFieldReader.getString(jsonObject, "advertiser"),
            JsonFieldReader.getString(jsonObject, "advertiser_image_url"),
            JsonFieldReader.getString(jsonObject, "title"),
            JsonFieldReader.getString(jsonObject, "description"),
            JsonFieldReader.getString(jsonObject, "images"),
            JsonFieldReader.getString(jsonObject, "style"),
            JsonFieldReader.getString(jsonObject, "target_url"),
            0, JsonFieldReader.getString(jsonObject, "tag"),
            JsonFieldReader.getString(jsonObject, "video"),
            JsonFieldReader.getInt(jsonObject, "duration"),
            true,
            JsonFieldReader.getString(jsonObject, "md5")
        )
    }

    /**
     * Advertiser name and image come from the nested "user" object rather than the top level, and
     * the style is fixed to big_picture.
     */
    fun fromUserAd(ad: JsonObject): TimelineAd = ad.let {
        val userJs = it.getAsJsonObject("user")
        TimelineAd(
            JsonFieldReader.getLong(it, "promotion_id"), 0, 0, JsonFieldReader.getString(userJs, "name"), JsonFieldReader.getString(userJs, "image"),
            JsonFieldReader.getString(it, "title"), "", JsonFieldReader.getString(it, "image"), "big_picture", JsonFieldReader.getString(it, "link"),
            JsonFieldReader.getInt(it, "position"), "广告", JsonFieldReader.getString(it, "video"), JsonFieldReader.getInt(it, "duration"), true, JsonFieldReader.getString(it, "md5")
        )
    }

    /**
     * The flag slot is true only when the control's adMark equals 1; a missing control gives
     * false.
     */
    fun fromAdInfo(adInfo: AdResponseInfo, columnId: Int, position: Int) = TimelineAd(
        0, columnId, position,
        adInfo.creative.content.user?.name?.text,
        adInfo.creative.content.user?.image?.url,
        adInfo.creative.content.titles?.get(0)?.text,
        "",
        joinTagIds(adInfo),
        getStyleName(adInfo),
        adInfo.creative.content.landingPages?.get(0)?.url,
        adInfo.adGroup.adPosition,
        "广告",
        getFirstImageUrl(adInfo),
        getFirstDuration(adInfo),
        adInfo.creative.content.control?.adMark == 1,
        adInfo.creative.md5
    )

    /**
     * Appends each url plus a comma, then trims the final comma: urls a and b give "a,b", and no
     * image list gives an empty string.
     */
    private fun joinTagIds(adInfo: AdResponseInfo): String =
        (adInfo.creative.content.images ?: mutableListOf()).fold("") { acc, imageBean ->
            acc + imageBean?.url + ","
        }.removeSuffix(",")

    private fun getFirstImageUrl(adInfo: AdResponseInfo): String? =
        adInfo.creative.content.videos?.get(0)?.url

    /**
     * With no video list the duration is 0; otherwise it is the first video's duration, which may
     * itself be null.
     */
    private fun getFirstDuration(adInfo: AdResponseInfo): Int? =
        adInfo.creative.content.videos.let { if (it != null) it[0]?.duration else 0 }

    private fun getStyleName(adInfo: AdResponseInfo): String = when (adInfo.creative.creativeType) {
        7 -> "big_picture"
        8 -> "vertical_picture"
        9 -> "horizontal_picture"
        12 -> "video"
        else -> ""
    }
}
