/*
 * Builds styled text for chat comments, danmaku and arrival notices. Each method appends plain
 * text to a SpannableStringBuilder and then lays spans over ranges of it: blue colour on names,
 * CustomCenterImageSpan over placeholder or emoticon text, and bold over the whole danmaku.
 * Emoticon tokens are found by regex and looked up by their position in a comma-split resource
 * list. The list index picks the drawable at the same position. Resource lists and drawables load
 * lazily, once per instance.
 */
package com.sollenex.android.live.superplayer.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.sollenex.android.R
import com.sollenex.android.base.util.PicUtil
import com.sollenex.android.live.biz.common.utils.DensityUtil
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.superplayer.textspan.CustomCenterImageSpan
import java.util.regex.Pattern

class CommentMessageParse(private val context: Context){

    /**
     * Index i here must line up with index i in drawables. A token missing from this list stays as
     * plain text.
     */
    private val textLists by lazy { context.resources.getString(R.string.face_texts).split(",") }
    private val drawables by lazy { PicUtil.getFaceIconDrawables(context) }
    /**
     * giftNameLists, giftConverLists and giftIcons are read as parallel lists by index.
     */
    private val giftNameLists by lazy { context.resources.getStringArray(R.array.gift_icons_name).toList() }
    private val giftConverLists by lazy { context.resources.getStringArray(R.array.gift_icons_conver).toList() }
    private val giftIcons by lazy { PicUtil.getGiftIconDrawables(context) }
    /**
     * Matches '[' followed by 1 to 4 characters in U+4E00 to U+9FA5, then ']'.
     */
    private val pattern = Pattern.compile("\\[[\\u4e00-\\u9fa5]{1,4}\\]")
    val width by lazy { context.resources.getDimensionPixelOffset(R.dimen.emoticon_width_timeline) }//表情宽高
    val width1dp by lazy { DensityUtil.dpToPx(context, 1f) }

    val icon22dp by lazy { DensityUtil.dpToPx(context, 22f) }
    val icon14dp by lazy { DensityUtil.dpToPx(context, 14f) }

    fun createSpannable(data: LiveMessage2): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        var tail = ""
        // For type 1, a six-character "[icon]" prefix is covered by a 22x14dp badge image with a
        // 5px right margin.
        if(data.type==1){
            tail = "[icon]"
            spannableStringBuilder.append("[icon]")
            var drawable = context.resources.getDrawable(R.drawable.live_guanli_icon)
            drawable.setBounds(0, 0, icon22dp, icon14dp)
            spannableStringBuilder.setSpan(CustomCenterImageSpan(drawable,0,5), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        spannableStringBuilder.append(data.screenName ?: "")
        spannableStringBuilder.append(": ")
        val it = spannableStringBuilder

        // The colour starts after the badge: at 6 when the badge is present, otherwise at 0. It
        // covers the name and ": " but not the content appended next.
        val start = tail.length
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#4398FF")), start, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append(data.content?.text ?: "")

        // The matcher runs over the whole builder, so bracketed tokens in the screen name are also
        // replaced by images.
        val m = pattern.matcher(it)
        while (m.find()) {
            var i = textLists.indexOf(m.group())
            if (i >= 0) {
                val d = drawables.get(i)
                d.setBounds(0, 0, width, width)
                // 设置图片
                spannableStringBuilder.setSpan(CustomCenterImageSpan(d,0,5), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return spannableStringBuilder
    }

    fun createDanmuSpannable(data: LiveMessage2): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        if(data.textType == 1) {
            if(data.content!=null ) {
                // Null content or an unknown gift code leaves the builder empty. The bold span
                // below then covers 0..0.
                var i = giftConverLists.indexOf(data.content?.gift?:"")
                if (i >= 0) {
                    spannableStringBuilder.append(data.screenName ?: "")
                    spannableStringBuilder.append("送出")
                    spannableStringBuilder.append(giftNameLists[i])
                    // This five-character placeholder is the last text appended, so the span over
                    // length-5..length covers exactly it. The gift icon gets a 5px left margin.
                    spannableStringBuilder.append("[礼|物]")
                    val d = giftIcons.get(i)
                    d.setBounds(0, 0, width, width)
                    // 设置图片
                    spannableStringBuilder.setSpan(CustomCenterImageSpan(d,5,0), spannableStringBuilder.length-5, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                }
            }
        }else{
            // Only type 1 gets the name prefix. Other types show the content alone.
            if(data.type==1) {
                spannableStringBuilder.append(data.screenName ?: "")
                spannableStringBuilder.append(": ")
            }
            val it = spannableStringBuilder

            spannableStringBuilder.append(data.content?.text ?: "")

            val m = pattern.matcher(it)
            while (m.find()) {
                var i = textLists.indexOf(m.group())
                if (i >= 0) {
                    val d = drawables.get(i)
                    d.setBounds(0, 0, width, width)
                    // 设置图片
                    spannableStringBuilder.setSpan(CustomCenterImageSpan(d,0,5), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

        }
        // Bold covers everything built so far, including any image-span ranges.
        spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return spannableStringBuilder
    }

    fun createSpannableNameTo(name: String): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(name)
        spannableStringBuilder.append(" ")

        // The colour covers the name and the trailing space. "来了" is appended after the span's
        // exclusive end, so it keeps the default colour.
        spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#4398FF")), 0, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.append("来了")

        return spannableStringBuilder
    }

}
