/*
 * Shows stock event items as a timeline grouped by calendar day, with a time header row for each
 * day provided through IndustryAdapterCallback. Each item's timestamp is cut to the start of its
 * day, and that day id drives three things: the group id for each adapter position, the header
 * label, and which connector lines each row draws. convert fills each row. For the BIGEVENT option
 * it colors the state badge a fixed blue, and for other options it colors it by trend. Tapping a
 * row opens the stock detail screen and records a tracking event. updateQuote repaints one visible
 * row's price text and stores the new quote in each data item with a matching symbol.
 */
package com.sollenex.android.stock.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.base.util.AmountTextUtil
import com.sollenex.android.base.util.DisplayUtil
import com.sollenex.android.common.utils.DateUtils
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.stock.ConfigOptionEnum
import com.sollenex.android.stockmodule.model.ConfigOptionChildData
import com.sollenex.android.stockmodule.quotecenter.widget.industry.decoration.IndustryAdapterCallback
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity
import com.sollenex.market.ClickHandler
import com.sollenex.market.MarketUtil
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote

import java.util.Calendar

/**
 * A day boundary is found only where the day id drops from one row to the next, so the connector
 * logic treats the list as newest first.
 */
class ConfigOptionalAdapter(private var configOption: ConfigOptionEnum?) : BaseQuickAdapter<ConfigOptionChildData, ConfigOptionalAdapter.ChildVH>(R.layout.stock_item_config_optional_child_view), IndustryAdapterCallback<ConfigOptionalAdapter.TimeViewHolder> {
    /**
     * Gives trend colors for percent and state values, and the state icon resource.
     */
    private val colorHelper = ClickHandler.getInstance()
    /**
     * startOfDay and weekdayName share this instance. Each sets timeInMillis before reading it, so
     * neither depends on what the other left behind.
     */
    private val calendar = Calendar.getInstance()

    override fun getTimeGroupId(position: Int): Long {
        // Positions inside the adapter's header views get -1 (no group). Other positions are
        // shifted to data indices; for example, with one header, adapter position 3 reads data[2].
        return if (position < headerLayoutCount) {
            -1L
        } else if (!data.isNullOrEmpty()) {
            getDayIdForPosition(position - headerLayoutCount)
        } else {
            -1L
        }
    }

    // Start-of-day timestamp of the item, used to group items by day; -1 when out of range
    fun getDayIdForPosition(position: Int): Long {
        if (position < 0) return -1L
        if (data.isNullOrEmpty()) return -1L
        // An index past the end returns -1, as happens for pos + 1 on the last row.
        if (data.size > position) {
            return startOfDay(data[position].timestamp)
        }
        return -1L
    }

    override fun convert(holder: ChildVH, item: ConfigOptionChildData?) {
        // layoutPosition counts header views, so this converts it to an index into data.
        val pos = holder.layoutPosition - headerLayoutCount
        if (item != null) {
            holder.itemView.tag = item.symbol
            holder.timeView.text = DateUtils.formatDate(item.timestamp)
            holder.contentDesView.text = item.text
            val current = AmountTextUtil.formatAmount(item.current)
            val percent = AmountTextUtil.formatPercent(item.percent, 2)
            holder.percentView.text = "$current $percent"
            holder.titleView.text = item.name
            holder.stateView.text = item.stareType
            holder.percentView.setTextColor(colorHelper.trendColor(item.percent))
            // BIGEVENT ignores item.color and uses a fixed blue. Other options color the badge
            // text, background and icon from item.color.
            if (configOption == ConfigOptionEnum.BIGEVENT) {
                holder.stateView.setTextColor(ContextCompat.getColor(mContext, R.color.primary_blue))
                holder.stateView.setDefaultBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_blue))
                // mutate() keeps this alpha change (255 * 0.1 truncates to 25) from reaching other
                // views that share the drawable's state.
                holder.stateView.background.mutate().alpha = (255 * 0.1f).toInt()
                holder.stateIcon.setImageResource(R.drawable.bg_gradient_blue_circle)
            } else {
                holder.stateView.setTextColor(colorHelper.trendColor(item.color))
                holder.stateView.setDefaultBackgroundColor(colorHelper.trendColor(item.color))
                holder.stateView.background.mutate().alpha = (255 * 0.1f).toInt()
                holder.stateIcon.setImageResource(colorHelper.trendBackgroundRes(item.color))
            }
            // US is checked before HK. Rows that match neither hide the icon, so a recycled row
            // does not keep an old market tag.
            if (MarketUtil.isUsType(item.type)) {
                holder.marketIcon.visibility = View.VISIBLE
                holder.marketIcon.setImageResource(DisplayUtil.getAttrResId(R.attr.attr_icon_tag_us, mContext.theme))
            } else if (MarketUtil.isHkType(item.type)) {
                holder.marketIcon.visibility = View.VISIBLE
                holder.marketIcon.setImageResource(DisplayUtil.getAttrResId(R.attr.attr_icon_tag_hk, mContext.theme))
            } else {
                holder.marketIcon.visibility = View.GONE
            }
            // Timeline connectors: hide the top line on the first item of a day and the bottom line on the last one
            if (pos == 0 || getDayIdForPosition(pos - 1) > getDayIdForPosition(pos)) {
                holder.lineTop.visibility = View.INVISIBLE
                // For example, with days [D2, D2, D1], row 0 hides the top line and shows the
                // bottom line. Row 1 shows the top line and hides the bottom line. Row 2, which is
                // both first of D1 and last overall, hides both lines.
                if (pos == data.size - 1 || getDayIdForPosition(pos) > getDayIdForPosition(pos + 1)) {
                    holder.lineBottom.visibility = View.INVISIBLE
                    holder.bottomHeightView.visibility = View.GONE
                } else {
                    holder.lineBottom.visibility = View.VISIBLE
                    holder.bottomHeightView.visibility = View.VISIBLE
                }
            } else {
                holder.lineTop.visibility = View.VISIBLE
                if (pos == data.size - 1 || getDayIdForPosition(pos) > getDayIdForPosition(pos + 1)) {
                    holder.lineBottom.visibility = View.INVISIBLE
                    // Here the spacer stays visible only when the row ends the whole list, not
                    // when it only ends a day. The first branch hides it in both cases.
                    if (pos == data.size - 1) {
                        holder.bottomHeightView.visibility = View.VISIBLE
                    } else {
                        holder.bottomHeightView.visibility = View.GONE
                    }
                } else {
                    holder.lineBottom.visibility = View.VISIBLE
                    holder.bottomHeightView.visibility = View.VISIBLE
                }
            }
            // The listener is set again on every bind, so a recycled row opens the item it shows
            // now.
            holder.itemView.setOnClickListener { v: View? ->
                val stock = Stock(item.name, item.symbol)
                StockDetailActivity.start(mContext, stock)
                // Both branches send the symbol and name. Only the event id differs between the
                // BIGEVENT option and the others.
                if (configOption == ConfigOptionEnum.BIGEVENT) {
                    val event = TrackEvent(1206, 1)
                    event.addProperty("symbol", item.symbol)
                    event.addProperty("tag", item.name)
                    EventTracker.track(event)
                } else {
                    val event = TrackEvent(1205, 1)
                    event.addProperty("symbol", item.symbol)
                    event.addProperty("tag", item.name)
                    EventTracker.track(event)
                }
            }
        }
    }

    override fun createTimeViewHolder(parent: ViewGroup): TimeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.stock_item_config_optional_group_time_view, parent, false)
        return TimeViewHolder(view)
    }

    override fun bindTimeViewHolder(viewHolder: TimeViewHolder, i: Int) {
        // Removes the header offset, as in getTimeGroupId, before looking up the day.
        val pos = i - headerLayoutCount
        viewHolder.timeView.text = formatTimeLabel(getDayIdForPosition(pos))
    }

    /**
     * If parentView has no tv_percent, the method returns without changing anything, including the
     * data. No notify call is made, so other rows with the same symbol show the new values only
     * when they are next bound.
     */
    fun updateQuote(parentView: View, quote: StockQuote) {
        val tvPercent = parentView.findViewById<TextView>(R.id.tv_percent)
        if (tvPercent != null) {
            val amount = AmountTextUtil.formatAmount(quote.current)
            val percent = AmountTextUtil.formatPercent(quote.percent, 2)
            tvPercent.text = "$amount $percent"
            tvPercent.setTextColor(colorHelper.trendColor(quote.percent))
            if (data != null) {
                var i = 0
                val size = data.size
                while (i <= size - 1) {
                    // Every item with a matching symbol is updated, including duplicates.
                    if (data[i].symbol == quote.symbol) {
                        data[i].current = quote.current
                        data[i].percent = quote.percent
                    }
                    i++
                }
            }
        }
    }

    /**
     * Joins the day label with a Chinese weekday abbreviation. The weekday part is empty if the
     * calendar gives an unexpected value.
     */
    fun formatTimeLabel(timestamp: Long): String {
        return DateUtils.formatDayLabel(timestamp) + " " + weekdayName(timestamp)
    }

    fun weekdayName(timestamp: Long): String {
        calendar.timeInMillis = timestamp
        return when (calendar[Calendar.DAY_OF_WEEK]) {
            Calendar.SUNDAY -> "周日"
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            else -> ""
        }
    }

    /**
     * Zeroes the time fields in the calendar's default time zone, so grouping follows the device's
     * local day; for example, 14:30:05.250 becomes 00:00:00.000 of the same date.
     */
    private fun startOfDay(timestamp: Long): Long {
        calendar.timeInMillis = timestamp
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * Views for one event row: the connector lines, the state badge and icon, the texts, the
     * market tag and the bottom spacer that convert shows or hides.
     */
    inner class ChildVH(itemView: View) : BaseViewHolder(itemView) {
        val lineTop: View = itemView.findViewById(R.id.v_line_top)
        val stateIcon: ImageView = itemView.findViewById(R.id.iv_states)
        val lineBottom: View = itemView.findViewById(R.id.v_line_bottom)
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val percentView: TextView = itemView.findViewById(R.id.tv_percent)
        val stateView: XmlCustomTextView = itemView.findViewById(R.id.tv_state)
        val contentDesView: TextView = itemView.findViewById(R.id.tv_content_des)
        val bottomHeightView: View = itemView.findViewById(R.id.v_bottom_height)
        val marketIcon: ImageView = itemView.findViewById(R.id.iv_stock_market)
    }

    /**
     * Holds the label of a day's time header row, filled by bindTimeViewHolder.
     */
    inner class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
    }
}
