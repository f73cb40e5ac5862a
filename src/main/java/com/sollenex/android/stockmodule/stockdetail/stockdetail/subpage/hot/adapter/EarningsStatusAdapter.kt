/*
 * Binds RecommendStatus items into rows of earnings_status_view, each title led by a styled "解读"
 * tag. createBaseViewHolder supplies EarningsStatusHolder, which lets convert cast the library's
 * holder before calling bindStatus. bindStatus picks the tag colors from AppRouter.isAppReady(),
 * builds the tag with buildTitleSpan, appends the item title, and then fills the count, avatar and
 * user name views.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.adapter

import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.stockdetail.calendar.RoundTagSpan
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatus
import com.sollenex.android.stockmodule.util.AppRouter

/**
 * 财报分析动态热点列表
 */
class EarningsStatusAdapter(private val context: Context) :
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.earnings_status_view) {
    /**
     * Every item must be a RecommendStatus. The holder cast only holds because
     * createBaseViewHolder returns EarningsStatusHolder.
     */
    override fun convert(helper: BaseViewHolder, item: Any) {
        bindStatus(helper as EarningsStatusHolder, item as RecommendStatus)
    }

    override fun createBaseViewHolder(view: View): BaseViewHolder {
        return EarningsStatusHolder(view)
    }

    /**
     * Counts above 10000 are shown in 万 with one decimal, e.g. 15000 → "1.5万" and 123456 →
     * "12.3万". Exactly 10000 stays "10000".
     */
    private fun formatCount(number: Int): String {
        return if (number > 10000) {
            String.format("%.1f万", number.toDouble() / 10000)
        } else {
            number.toString()
        }
    }

    protected fun bindStatus(helper: EarningsStatusHolder, item: RecommendStatus) {
        val textNightColor: String
        val textDayColor: String
        if (AppRouter.isAppReady()) {
            textNightColor = "#333333"
            textDayColor = "#CCE1C0A3"
        } else {
            textNightColor = "#FFFFFF"
            textDayColor = "#E1C0A3"
        }
        val title = buildTitleSpan(
            title = "解读",
            titleMark = Html.fromHtml(""),
            textBackgroundNight = textDayColor,
            textBackgroundDay = textDayColor,
            textColor = textNightColor,
        )

        // The cast holds because buildTitleSpan returns a SpannableStringBuilder. The title is
        // appended past the spanned range, so the tag styling stays on "解读" alone.
        helper.titleView.text = (title as SpannableStringBuilder).append(item.title)
        val count = "${formatCount(item.viewCount)}阅读 · ${formatCount(item.likeCount)}赞"
        helper.countView.text = count
        helper.profileImageView.loadImage(item.photoDomain + item.profileImageUrl)
        helper.userNameView.text = item.screenName
    }

    private fun buildTitleSpan(
        title: String,
        titleMark: Spanned?,
        textBackgroundNight: String,
        textBackgroundDay: String,
        textColor: String
    ): CharSequence {
        // The text is the tag, four spaces, then the mark, or nothing if the mark is null. Both
        // spans cover only 0 until title.length, e.g. 0..2 for "解读".
        val titleText = "$title    ${titleMark ?: ""}"
        val titleSpannable = SpannableStringBuilder(titleText)
        titleSpannable.setSpan(
            RoundTagSpan(textBackgroundNight, textBackgroundDay, textColor),
            0,
            title.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // With dip = true, the tag is drawn at 12 dp whatever the TextView's own size.
        titleSpannable.setSpan(
            AbsoluteSizeSpan(12, true),
            0,
            title.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return titleSpannable
    }

    /**
     * Each lookup ends in !!, so the layout must contain all four ids or the holder constructor
     * throws.
     */
    class EarningsStatusHolder(view: View) : BaseViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.status_title)!!
        val countView: TextView = view.findViewById(R.id.status_count)!!
        val profileImageView: NetImageView =
            view.findViewById(R.id.status_user_profile_image)!!
        val userNameView: TextView = view.findViewById(R.id.status_user_name)!!

    }

}
