/*
 * Binds each news-flash row: it renders the item's HTML text at the chosen font level, shows its
 * time as HH:mm, colors the row by the highlight flag or importance, and wires row, comment and
 * share clicks to routing, sharing and event reports. Each convert first calls bindViews, which
 * points the lateinit view fields at the views of the holder being bound. Those fields therefore
 * always refer to the row bound most recently, and must not be read before the first convert.
 * Click listeners capture the item and the locals of their own call, so they act on their own row
 * even after the fields move on.
 */
package com.sollenex.android.community.home.hot.newsflash

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.widget.ShareActionSheet2
import com.sollenex.android.common.widget.ShareHelper
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.adapter.BaseNewsFlashItemAdapter
import com.sollenex.android.community.model.NewsFlashInfo
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.temp.AppBaseActivity
import java.text.SimpleDateFormat

/**
 * fontSizeLevel feeds TextSizeUtil for both the HTML size and the text size. context is cast to
 * Activity in init and to AppBaseActivity when sharing, so it must be both.
 */
class NewsFlashAdapter(private val context: Context, private val fontSizeLevel: Int, layout: Int) : BaseNewsFlashItemAdapter<NewsFlashInfo, BaseViewHolder>(layout) {

    /**
     * When true, every row bound afterwards gets the highlight time color and the orange circle,
     * whatever its isImportant value. Rows already on screen change only when they are bound
     * again.
     */
    private var highlighted: Boolean = false

    /**
     * Resolved once in init and reused on every bind.
     */
    private val highlightColor: Int
    private val level1Color: Int
    private val level4Color: Int

    //UI元素
    private lateinit var marketTime: TextView
    private lateinit var marketContainer: LinearLayout
    private lateinit var marketCell: TextView
    private lateinit var commentBackground: View
    private lateinit var commentCount: TextView
    private lateinit var shareCount: TextView
    private lateinit var timeCircle: View
    private lateinit var commentLayout: View
    private lateinit var shareLayout: View
    private lateinit var topTimeline: View

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    init {
        highlightColor = ResourceUtil.getColor(R.color.text_highlight_color)
        level1Color = ResourceUtil.getThemeColor(R.attr.attr_blk_level1, context as Activity)
        level4Color = ResourceUtil.getThemeColor(R.attr.attr_blk_level4, context as Activity)
    }

    @SuppressLint("SimpleDateFormat")
    override fun convert(holder: BaseViewHolder?, item: NewsFlashInfo?) {

        if (holder != null) {
            bindViews(holder)
        }

        // Hidden on every bind so a recycled view does not keep the background that the
        // presenter's blinkItem shows during its animation.
        commentBackground.visibility = View.GONE
        marketCell.text = SNBHtmlUtil.fromHtml(item?.text, context, true, TextSizeUtil.getHtmlSize(fontSizeLevel))
        marketCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSizeLevel))
        // Only hours and minutes in 24-hour form are shown, e.g. 14:05; the date is dropped.
        marketTime.text = SimpleDateFormat("HH:mm").format(item?.created_at)

        // highlighted is checked before isImportant, so a highlighted row keeps the base text
        // color even when it is important. An important row that is not highlighted colors both
        // its text and its time with highlightColor.
        if (highlighted) {
            marketTime.setTextColor(highlightColor)
            marketCell.setTextColor(level1Color)
            timeCircle.background = ResourceUtil.getDrawable(R.drawable.icon_new_flash_time_circle_orange)
        } else if (item?.isImportant!!) {
            marketCell.setTextColor(highlightColor)
            marketTime.setTextColor(highlightColor)
            timeCircle.background = ResourceUtil.getDrawable(R.drawable.icon_new_flash_time_circle_orange)
        } else {
            marketCell.setTextColor(level1Color)
            marketTime.setTextColor(level4Color)
            timeCircle.background = ResourceUtil.getThemeDrawable(R.attr.attr_new_flash_time_circle, context.theme)
        }

        // Nothing happens when target is empty or null; otherwise the row routes to target and
        // reports event 3800/2.
        marketContainer.setOnClickListener {
            if (!TextUtils.isEmpty(item?.target)) {
                UrlRouter.route(item?.target, context)
                // Position among data rows is layoutPosition minus the header count, so with one
                // header the first item reports 0.
                val position = holder?.layoutPosition?.minus(headerLayoutCount)
                val event = TrackEvent(3800, 2)
                // the status id is the last path segment of the target
                val segments = item?.target?.split("/")
                // For a target ending in "/abc/123" this reports "123"; a target without any slash
                // reports the whole string.
                event.addProperty("status_id", segments?.last())
                event.addProperty("pos", position.toString())
                EventFacade.report(event)
            }
        }
        // The same data-row position, computed at bind time and captured by the share callback
        // below.
        val position = if (holder != null) holder.layoutPosition - headerLayoutCount else null

        // The line above the time circle is hidden only for the first data row, so the timeline
        // starts at that item's circle.
        topTimeline.visibility = if (position == null || position != 0) View.VISIBLE else View.INVISIBLE
        commentCount.text = formatCount(item?.reply_count!!)
        shareCount.text = formatCount(item.share_count)
        // Keeps the view bound in this call, because by the time the share callback runs the
        // shareCount field points at whichever row was bound last.
        val rowShareCount = shareCount

        // The comment area routes to the same target as the row itself, but reports no event.
        commentLayout.setOnClickListener {
            if (!TextUtils.isEmpty(item?.target)) {
                UrlRouter.route(item?.target, context)
            }
        }


        // Opens the share sheet with the item's target, text and status_id, then reports event
        // 3800/4 with the url right away. onShareReady later changes share_count, writes this
        // row's count text and refreshes the row at the bind-time position.
        shareLayout.setOnClickListener {
            ShareHelper.shareLink(context as AppBaseActivity,
                    item.target, "示例7X24快讯", item.text, item.status_id,
                    object : ShareActionSheet2.ShareCallback {
                        override fun onShareReady() {
                            val count = item.share_count++
                            rowShareCount.text = formatCount(count)
                            refreshNotifyItemChanged(position!!)
                        }
                    })
            val event = TrackEvent(3800, 4)
            event.addProperty("url", item.target)
            EventFacade.report(event)
        }

    }

    /**
     * Must run before any view field is read; convert calls it only when holder is non-null.
     */
    private fun bindViews(holder: BaseViewHolder) {
        marketTime = holder.getView(R.id.market_live_time)
        marketContainer = holder.getView(R.id.market_live)
        marketCell = holder.getView(R.id.market_live_text)
        commentBackground = holder.getView(R.id.comment_background)
        commentCount = holder.getView(R.id.comment_count)
        shareCount = holder.getView(R.id.share_count)
        timeCircle = holder.getView(R.id.market_live_time_circle)
        commentLayout = holder.getView(R.id.comment_layout)
        shareLayout = holder.getView(R.id.share_layout)
        topTimeline = holder.getView(R.id.market_live_time_top)
    }

    /**
     * Zero shows nothing, 1 to 999 show the number, and 1000 or more show 999+; e.g. 42 gives "42"
     * and 1500 gives "999+". A negative count falls into the middle branch and prints as is.
     */
    private fun formatCount(count: Int): String {
        return when {
            count == 0 -> ""
            1000 > count -> count.toString()
            else -> "999+"
        }
    }
}
