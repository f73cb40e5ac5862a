/*
 * Binds recent-news items into list rows and supplies year-based sticky headers for the same list.
 * convert fills each row's date, time, formatted text, optional tag and type icon. It hides the
 * bottom divider when the next item falls in another year, and sets a click that opens a URL taken
 * from the item's status and then reports a tracking event. getHeaderId and onBindHeaderViewHolder
 * both go through yearOf, which maps a data index to the calendar year of its created_at, so
 * consecutive items of one year share a header. List positions are shifted by headerLayoutCount
 * before they index data.
 */
package com.sollenex.android.stockmodule.stockdetail.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.router.RouterFacade
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.base.SnowBall
import com.sollenex.android.stockmodule.model.StockRecentNewsItem
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderAdapter
import com.sollenex.gear.util.DateUtil
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import java.util.Calendar

/**
 * 功能: 最近新闻列表，按年份分组显示头部
 */
class StockRecentNewsAdapter(private var detailMode: Boolean, var quote: StockQuote?) : BaseQuickAdapter<StockRecentNewsItem, StockRecentNewsAdapter.ChildVH>(R.layout.stock_recent_news_item), StickyHeaderAdapter<StockRecentNewsAdapter.TimeHeaderViewHolder> {

    /**
     * Shared by every yearOf call, which overwrites its time before each read, so nothing carries
     * over between calls.
     */
    private val calendar: Calendar = Calendar.getInstance(StockUtils.TIME_ZONE)

    override fun convert(viewHolder: ChildVH, item: StockRecentNewsItem) {
        // layoutPosition also counts the adapter's header views, so subtracting headerLayoutCount
        // gives the data index; with one header, layout position 3 is data index 2.
        val position = viewHolder.layoutPosition - headerLayoutCount
        viewHolder.dateView.run {
            // Items created today show only their time.
            if (DateUtil.isSameDay(item.created_at, System.currentTimeMillis())) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = DateUtil.formatDate(item.created_at)
            }
        }

        viewHolder.timeView.run {
            text = DateUtil.formatTime(item.created_at)
        }

        viewHolder.contentView.run {
                // If the plugin or its provider is absent, the safe-call chain yields null and the
                // text is set to null.
                text = (RouterFacade.getPlugin<CoreMethodProvider>("App"))?.stockPageProvider?.formatText(item.text, mContext)
            }
        // Only non-detail mode sets a two-line limit; detail mode keeps whatever the layout
        // defines.
        if (!detailMode) {
            viewHolder.contentView.setMaxLines(2)
        }

        // A null or empty stare_type hides the tag; otherwise color 1 to 4 picks a background and
        // any other value falls back to gold.
        if (TextUtils.isEmpty(item.stare_type)) {
            viewHolder.titleView.visibility = View.GONE
        } else {
            viewHolder.titleView.run {
                visibility = View.VISIBLE
                text = item.stare_type
                setBackgroundResource(when (item.color) {
                    1 -> R.drawable.bg_recent_news_red
                    2 -> R.drawable.bg_recent_news_green
                    3 -> R.drawable.bg_recent_news_blue
                    4 -> R.drawable.bg_recent_news_purple
                    else -> R.drawable.bg_recent_news_gold
                })
            }
        }


        // The chosen attribute is resolved against the context theme to a drawable, so the icon
        // follows the current theme; types other than 1 to 3 use the yidong icon.
        viewHolder.stockTypeView.setImageResource(ResourceUtil.getThemeResourceId(when (item.type) {
            1 -> R.attr.attr_icon_recent_news_dashi
            2 -> R.attr.attr_icon_recent_news_gonggao
            3 -> R.attr.attr_icon_recent_news_kuaixun
            else -> R.attr.attr_icon_recent_news_yidong
        }, mContext.theme))

        // 下一条与当前条同一年时才显示底部分隔线
        viewHolder.bottomLine.setVisibility(
            if (position == data.size - 1 || yearOf(position) != yearOf(position + 1)) {
                // If index 4 is in 2023 and index 5 in 2022, the years differ and the line is
                // invisible; INVISIBLE keeps its space so row height stays the same.
                View.INVISIBLE
            } else {
                View.VISIBLE
            })
        // Type 3 opens the status target, or a path built from user_id and id when there is none;
        // type 2 prefers the first quote card's target_url, then the status target; other types
        // open nothing.
        viewHolder.itemView.setOnClickListener { _ ->
            if (item.type == 3) {
                if (item.status?.target == null) {
                    DefaultUrlOpener.open(
                        mContext,
                        SnowBall.snowballFullPath("/" + item.status?.user_id + "/" + item.status?.id)
                    )
                } else {
                    DefaultUrlOpener.open(
                        mContext,
                        SnowBall.snowballFullPath(item.status?.target)
                    )
                }
            } else if (item.type == 2) {
                if (item.status?.quote_cards?.firstOrNull()?.target_url !== null) {
                    DefaultUrlOpener.open(mContext, item.status?.quote_cards?.firstOrNull()?.target_url!!)
                } else if (item.status?.target !== null) {
                    DefaultUrlOpener.open(
                        mContext,
                        SnowBall.snowballFullPath(item.status!!.target)
                    )

                }
            }
            // Reported on every click, whichever branch ran above.
            val event = TrackEvent(1600, 217)
            event.addProperty("symbol", quote?.symbol)
            event.addProperty("type", "" + quote?.type)
            event.addProperty("state", "1")
            EventFacade.report(event)
        }
    }


    /**
     * The year doubles as the header id, so a new header starts where the year changes; indices
     * outside data give -1.
     */
    override fun getHeaderId(position: Int): Long {
        return yearOf(position - headerLayoutCount)
    }

    /**
     * Returns -1 for negative or out-of-range indices or empty data, otherwise the year of
     * created_at in StockUtils.TIME_ZONE.
     */
    private fun yearOf(i: Int): Long {
        return if (i < 0 || data == null || data.isEmpty() || data.size <= i) {
            -1L
        } else {
            calendar.timeInMillis = data[i].created_at
            calendar.get(Calendar.YEAR).toLong()
        }
    }


    inner class TimeHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView

        init {
            timeView = itemView.findViewById<TextView>(R.id.tv_time)!!
        }
    }


    /**
     * Each lookup asserts non-null, so creating the holder throws if the layout lacks any of these
     * ids.
     */
    inner class ChildVH(itemView: View) : BaseViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.tv_date)!!
        val timeView: TextView = itemView.findViewById(R.id.tv_time)!!
        val titleView: TextView = itemView.findViewById(R.id.tv_title)!!
        val contentView: TextView = itemView.findViewById(R.id.tv_content_des)!!
        val stockTypeView: ImageView = itemView.findViewById(R.id.iv_stock_type)!!
        val bottomLine: View = itemView.findViewById(R.id.v_line_bottom)!!
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup?): TimeHeaderViewHolder? {
        return TimeHeaderViewHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.stock_item_config_optional_group_time_view,
                parent,
                false
            )
        )
    }

    /**
     * Uses the same headerLayoutCount shift as getHeaderId, so the shown year matches the header
     * id; an out-of-range position shows -1年.
     */
    override fun onBindHeaderViewHolder(holder: TimeHeaderViewHolder?, position: Int) {
        val fixPosition = position - headerLayoutCount
        holder?.timeView?.run{
            text = String.format("%s年", yearOf(fixPosition))
        }
    }
}
