/*
 * Shows a day-grouped timeline of stock alerts from a list of ConfigOptionChildData. Each row has
 * a time, name, signed percent, state tag, market badge and connector lines, and each calendar day
 * gets a sticky date header. getHeaderId and the connector-line logic both map an item to the
 * midnight of its day through getDayStartTimestamp, so all items of one day get the same header
 * id. configOption chooses the styling and click tracking: BIGEVENT gets fixed blue styling, and
 * any other value uses colors resolved from each item's own color. updateQuote writes a new quote
 * into an already bound row and into the matching data entries.
 */
package com.sollenex.android.stockmodule.portfolio.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.common.format.ValueFormatter
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.ConfigOptionChildData
import com.sollenex.android.stockmodule.portfolio.ConfigOptionEnum
import com.sollenex.android.stockmodule.quotecenter.widget.industry.adapter.StickyHeaderAdapter
import com.sollenex.gear.util.TextFormatter
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import java.util.Calendar

class ConfigOptionalAdapter(item: ConfigOptionEnum?) :
    BaseQuickAdapter<ConfigOptionChildData, ConfigOptionalAdapter.ChildVH>(R.layout.stock_item_config_optional_child_view),
    StickyHeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * Maps a percent or color code to a text color int via resolveCode, and to a drawable resource
     * id via resolveTertiaryCode.
     */
    private val colorResolver: PrivilegeConfig = PrivilegeConfig.getInstance()
    /**
     * One Calendar is shared by startOfDayMillis and getWeekdayName. Each of them sets
     * timeInMillis before reading, so no value carries over between calls, but calls must stay on
     * one thread.
     */
    private val calendar = Calendar.getInstance()

    /**
     * 大事件 or 异动
     */
    private var configOption: ConfigOptionEnum? = null

    init {
        this.configOption = item
    }

    /**
     * The cast holds because onCreateHeaderViewHolder only ever returns a TimeViewHolder.
     */
    override fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bindTimeViewHolder(viewHolder as TimeViewHolder, i)
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return createTimeViewHolder(viewGroup)
    }

    /**
     * findViewById with !! throws during construction if the header layout lacks tv_time.
     */
    inner class TimeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tv_time: TextView = v.findViewById<TextView>(R.id.tv_time)!!
        fun getTimeView(): TextView {
            return tv_time
        }

    }

    /**
     * Every view is looked up once at construction, and a missing id in the child layout throws
     * right away. The getters expose the views to bindChildViewHolder.
     */
    inner class ChildVH(v: View) : BaseViewHolder(v) {
        private val v_line_top: View = v.findViewById<View>(R.id.v_line_top)!!
        private val iv_states: ImageView = v.findViewById<ImageView>(R.id.iv_states)!!
        private val v_line_bottom: View = v.findViewById<View>(R.id.v_line_bottom)!!
        private val tv_time: TextView = v.findViewById<TextView>(R.id.tv_time)!!
        private val tv_title: TextView = v.findViewById<TextView>(R.id.tv_title)!!
        private val tv_percent: TextView = v.findViewById<TextView>(R.id.tv_percent)!!
        private val tv_state: XmlCustomTextView = v.findViewById<XmlCustomTextView>(R.id.tv_state)!!
        private val tv_content_des: TextView = v.findViewById<TextView>(R.id.tv_content_des)!!
        private val v_bottom_height: View = v.findViewById<View>(R.id.v_bottom_height)!!
        private val iv_stock_market: ImageView = v.findViewById<ImageView>(R.id.iv_stock_market)!!
        fun getTopLine(): View {
            return v_line_top
        }

        fun getStateIcon(): ImageView {
            return iv_states
        }

        fun getBottomLine(): View {
            return v_line_bottom
        }

        fun getTimeText(): TextView {
            return tv_time
        }

        fun getTitleText(): TextView {
            return tv_title
        }

        fun getPercentText(): TextView {
            return tv_percent
        }

        fun getStateText(): XmlCustomTextView {
            return tv_state
        }

        fun getContentText(): TextView {
            return tv_content_des
        }

        fun getMarketIcon(): ImageView {
            return iv_stock_market
        }
    }

    override fun convert(viewHolder: ChildVH, item: ConfigOptionChildData?) {
        bindChildViewHolder(viewHolder, item)
    }

    override fun getHeaderId(i: Int): Long {
        // Adapter header layouts come before the data and get -1. Data positions are shifted by
        // headerLayoutCount to index into data.
        if (i >= headerLayoutCount && data.isNotEmpty()) {
            return getDayStartTimestamp(i - headerLayoutCount)
        }
        return -1L
    }

    fun getDayStartTimestamp(i: Int): Long {
        // Out-of-range indexes give -1, so the neighbour checks in bindChildViewHolder can safely
        // ask for itemIdx - 1 or itemIdx + 1 at the list edges.
        if (i < 0 || data.isEmpty() || data.size <= i) {
            return -1L
        }
        val item = data[i]
        val timeInMillis = item.timestamp

        return startOfDayMillis(timeInMillis)

    }

    /**
     * Bind Child ViewHolder.
     *
     * @param viewHolder viewHolder
     */
    protected fun bindChildViewHolder(viewHolder: ChildVH, item: ConfigOptionChildData?) {
        // layoutPosition counts the adapter's header layouts, so subtracting them gives this row's
        // index in data.
        val itemIdx = viewHolder.layoutPosition - headerLayoutCount

        if (item != null) {
            viewHolder.itemView.tag = item.symbol
            viewHolder.getTimeText().text =
                ValueFormatter.formatTime(item.timestamp)

            viewHolder.getContentText().text = item.text
            val stockPercent = TextFormatter.formatSignedPercent(item.percent, 2)
            viewHolder.getPercentText().text = stockPercent.toString() + ""
            viewHolder.getTitleText().text = item.name
            viewHolder.getStateText().text = item.stareType
            viewHolder.getPercentText().setTextColor(colorResolver.resolveCode(item.percent))

            // BIGEVENT rows use a fixed blue for the tag text, tag background and dot. Other rows
            // take all three from item.color.
            if (configOption == ConfigOptionEnum.BIGEVENT) {

                viewHolder.getStateText().setTextColor(
                    ContextCompat.getColor(mContext, R.color.primary_blue)
                )
                viewHolder.getStateText().setDefaultBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.primary_blue)
                )
                // mutate() gives this row its own copy of the drawable state, so the alpha change
                // does not spread to other views sharing that drawable. The alpha is (0.1 *
                // 255).toInt() = 25.
                val stateBackground = viewHolder.getStateText().background.mutate()
                stateBackground.alpha = (.1 * 255).toInt()

                viewHolder.getStateIcon().setImageResource(R.drawable.bg_gradient_blue_circle)

            } else {
                viewHolder.getStateText().setTextColor(colorResolver.resolveCode(item.color))
                viewHolder
                    .getStateText()
                    .setDefaultBackgroundColor(colorResolver.resolveCode(item.color))
                val stateBackground = viewHolder.getStateText().background.mutate()
                stateBackground.alpha = (.1 * 255).toInt()

                viewHolder
                    .getStateIcon()
                    .setImageResource(colorResolver.resolveTertiaryCode(item.color))
            }
            // 根据类型，显示对应的市场标签
            if (StockUtils.isUsMarket(item.type)) {
                viewHolder.getMarketIcon().visibility = View.VISIBLE
                viewHolder.getMarketIcon().setImageResource(
                    DisplayUtils.getThemeResourceId(
                        R.attr.attr_icon_tag_us,
                        mContext.theme
                    )
                )
            } else if (StockUtils.isHkMarket(item.type)) {
                viewHolder.getMarketIcon().visibility = View.VISIBLE
                viewHolder.getMarketIcon().setImageResource(
                    DisplayUtils.getThemeResourceId(
                        R.attr.attr_icon_tag_hk,
                        mContext.theme
                    )
                )
            } else {
                viewHolder.getMarketIcon().visibility = View.GONE
            }
            // The list is read as newest day first. A row starts a day when it is first or the
            // previous row has a later day, and it ends a day when it is last or the next row has
            // an earlier day. For days [D2, D2, D1]: row 0 gets top hidden and bottom shown, row 1
            // gets top shown and bottom hidden, and row 2 has both hidden.
            if (itemIdx == 0 || getDayStartTimestamp(itemIdx - 1) > getDayStartTimestamp(
                    itemIdx
                )
            ) {
                viewHolder.getTopLine().visibility = View.INVISIBLE
                if (itemIdx == data.size - 1 || getDayStartTimestamp(
                        itemIdx
                    ) > getDayStartTimestamp(itemIdx + 1)
                ) {
                    viewHolder.getBottomLine().visibility = View.INVISIBLE
                } else {
                    viewHolder.getBottomLine().visibility = View.VISIBLE
                }
            } else if (itemIdx == data.size - 1 || getDayStartTimestamp(
                    itemIdx
                ) > getDayStartTimestamp(itemIdx + 1)
            ) {
                viewHolder.getTopLine().visibility = View.VISIBLE

                viewHolder.getBottomLine().visibility = View.INVISIBLE
            } else {

                viewHolder.getTopLine().visibility = View.VISIBLE
                viewHolder.getBottomLine().visibility = View.VISIBLE
            }

            // The listener captures this item. It reports a TrackEvent carrying the symbol and
            // name, then opens the stock detail page with a portfolio code that depends on
            // configOption.
            viewHolder.itemView.setOnClickListener {
                val trackEvent: TrackEvent
                val themeCode: String
                if (configOption == ConfigOptionEnum.BIGEVENT) {
                    themeCode = "portfolio_big_event"
                    trackEvent = TrackEvent(1206, 1)
                } else {
                    themeCode = "portfolio_changes"

                    trackEvent = TrackEvent(1205, 1)
                }
                trackEvent.addProperty("symbol", item.symbol)
                trackEvent.addProperty("tag", item.name)
                EventFacade.report(trackEvent)
                StockDetailNavigator.openStockDetail(
                    mContext,
                    Stock(item.name, item.symbol),
                    "extra_come_from_type",
                    StockCodeMapper.getPortfolioCode(themeCode),
                    null
                )


            }

        }
    }

    fun createTimeViewHolder(viewGroup: ViewGroup): TimeViewHolder {
        // attachToRoot is false because the sticky-header code attaches the view itself.
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.stock_item_config_optional_group_time_view, viewGroup, false)
        return TimeViewHolder(view)
    }

    fun bindTimeViewHolder(viewHolder: TimeViewHolder, i: Int) {
        // i is an adapter position, so the header layouts are subtracted first. An index outside
        // data yields -1, which is then formatted as it is.
        val itemIdx = i - headerLayoutCount
        val timestamp = getDayStartTimestamp(itemIdx)
        viewHolder.getTimeView().text = formatTimeHeader(timestamp)
    }

    fun updateQuote(targetPortfolio: View, stockQuote: StockQuote) {
        // Only tv_percent is updated. The data entries are patched only when the given view
        // contains that field.
        val tv_percent_stock = targetPortfolio.findViewById<TextView>(R.id.tv_percent)
        if (tv_percent_stock != null) {
            val stockPercent = TextFormatter.formatSignedPercent(stockQuote.percent.toDouble(), 2)
            tv_percent_stock.text = stockPercent.toString() + ""
            // 更新颜色值
            tv_percent_stock.setTextColor(colorResolver.resolveCode(stockQuote.percent))

            // 更新数据中数值
            for (i in data.indices) {
                // Every entry with the same symbol gets the new current price and percent, so
                // duplicates stay in step and later rebinds show the new values.
                if (data[i] != null && data[i].symbol == stockQuote.symbol) {
                    data[i].current = stockQuote.current
                    data[i].percent = stockQuote.percent.toDouble()
                }

            }
        }
    }

    // 格式化时间标题
    fun formatTimeHeader(timestamp: Long): String {
        // 拼接日期和星期
        return ValueFormatter.formatDate(timestamp) + " " + getWeekdayName(timestamp)
    }

    // 获取指定时间是星期几
    fun getWeekdayName(timestamp: Long): String {
        // DAY_OF_WEEK is read in the Calendar's default time zone, the same zone that
        // startOfDayMillis uses for day boundaries.
        calendar.timeInMillis = timestamp
        return when (calendar.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> "周一"
            Calendar.TUESDAY -> "周二"
            Calendar.WEDNESDAY -> "周三"
            Calendar.THURSDAY -> "周四"
            Calendar.FRIDAY -> "周五"
            Calendar.SATURDAY -> "周六"
            Calendar.SUNDAY -> "周日"
            else -> ""
        }
    }


    /**
     * Truncates a moment to local midnight of its day. For example, 14:30:15.250 becomes
     * 00:00:00.000 on the same date, so all times on one day compare equal.
     */
    private fun startOfDayMillis(timestamp: Long): Long {

        calendar.timeInMillis = timestamp
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        return calendar.timeInMillis
    }
}
