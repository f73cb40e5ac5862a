/*
 * Turns a list of TopListQuote rows into ranked hot-stock rows and shows a dismissible topic
 * banner for symbols that appear in hotEventDatas. onBindViewHolder fills each row from its bean,
 * and the orderBy value picks which figure fills the value column. The type value picks which
 * tracking properties a row click reports. Replacing beanList or hotEventDatas redraws every row.
 * A row click turns the whole list into Stock objects in the shared stocks buffer and opens the
 * detail pager at that row's index.
 */
package com.sollenex.android.stockmodule.quotecenter.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockCodeMapper
import com.sollenex.android.stockmodule.model.TopListQuote
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity
import com.sollenex.android.stockmodule.view.HotStockListView
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils

/**
 * Desc: 热门股票列表显示RecyclerView，根据类型显示股票信息
 */
class HotStockListAdapter(val view: HotStockListView, beanList: ArrayList<TopListQuote>, private val orderBy: String, val context: Context, val source: String, var type: String) : RecyclerView.Adapter<HotStockListAdapter.HotStockViewHolder>() {
    /**
     * Reused buffer that buildStocks refills on every row click, so the list passed to the
     * navigator is the same instance each time and its contents are replaced on the next click.
     */
    private val stocks = ArrayList<Stock>()

    /**
     * Every lookup is nullable and every bind step uses safe calls, so a layout that lacks one of
     * these ids simply skips that part of the row.
     */
    inner class HotStockViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView? = view.findViewById(R.id.item_name)
        val symbolView: TextView? = view.findViewById(R.id.item_symbol)
        val percentView: TextView? = view.findViewById(R.id.item_percent)
        val valueView: TextView? = view.findViewById(R.id.item_value)
        val percentExtView: TextView? = view.findViewById(R.id.item_percent_ext)
        val percentExtFlagView: TextView? = view.findViewById(R.id.item_percent_ext_flag)
        val percentExtLayout: View? = view.findViewById(R.id.item_percent_ext_layout)
        val rankView: TextView? = view.findViewById(R.id.item_rank)
        val rankChangeView: TextView? = view.findViewById(R.id.item_rank_change)
        val hotEventLayout: RelativeLayout? = view.findViewById(R.id.rl_hot_event)
        val hotContentView: TextView? = view.findViewById(R.id.tv_hot_content)
        val closeIcon: ImageView? = view.findViewById(R.id.iv_close_hot_icon)
    }

    /**
     * Only assigning a new list triggers a full redraw; changing the current list in place does
     * not call notifyDataSetChanged.
     */
    var beanList: ArrayList<TopListQuote> = beanList
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Maps a stock symbol to the topic text shown in its banner; null or empty means no row shows
     * a banner.
     */
    var hotEventDatas: Map<String, String>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Each branch below sets or clears every view it touches, because recycled holders keep the
     * text, drawables and visibility from the row they showed before.
     */
    override fun onBindViewHolder(viewHolder: HotStockViewHolder, position: Int) {
        if (position >= beanList.size) {
            return
        }
        val bean = beanList[position]
        viewHolder.nameView?.text = bean.name
        viewHolder.symbolView?.text = bean.symbol

        // Symbols the user dismissed with the close icon are marked in HotStockListView, so their
        // banner stays hidden on every later bind.
        val isChecked = view.isSymbolChecked(bean.symbol)
        if (!isChecked && hotEventDatas != null && hotEventDatas!!.isNotEmpty() && hotEventDatas!!.containsKey(bean.symbol)) {
            viewHolder.hotEventLayout?.visibility = View.VISIBLE
            viewHolder.hotContentView?.text = hotEventDatas?.get(bean.symbol)
            if (context is QuoteCenterHotStockListActivity) {
                // report the topic word display only once per activity
                if (!context.isHotEventReported()) {
                    context.setHotEventReported(true)
                    EventFacade.reportPosition(1620, 6)
                }
            }
        } else {
            viewHolder.hotEventLayout?.visibility = View.GONE
        }

        // The listener reads hotEventDatas when the click happens, not at bind time, so it uses
        // whatever map is current then.
        viewHolder.hotEventLayout?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("extra_tag", hotEventDatas?.get(bean.symbol))
            DefaultUrlOpener.open(context, "/topic_word_activity", bundle)
            EventFacade.reportPosition(1620, 7)
        }

        // Hides the banner at once and records the symbol as checked, so the check above keeps it
        // hidden after the row is recycled.
        viewHolder.closeIcon?.setOnClickListener {
            viewHolder.hotEventLayout?.visibility = View.GONE
            view.setSymbolChecked(bean.symbol, true)
            EventFacade.reportPosition(1620, 8)
        }

        when {
            // Clearing the drawable in the else branch removes a market tag left over from a
            // recycled row.
            StockUtils.isUsStock(bean.type) -> viewHolder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0)
            StockUtils.isHkStock(bean.type) -> viewHolder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0)
            else -> viewHolder.symbolView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // The is-check only confirms the view was found. A null percent is coloured as 0.0.
        if(viewHolder.percentView is TextView) {
            QuoteTextFormatter.run { viewHolder.percentView!!.setSignedPercent(bean.percent) }
            viewHolder.percentView!!.setTextColor(PrivilegeConfig.getInstance().resolveCode(bean.percent ?: 0.0))
        }

        // A null tradeSession hides the extra-percent block. Session values 1, 2 and 3 get their
        // own labels, and any other value shows an empty label while the block stays visible.
        if(bean.tradeSession == null) {
            viewHolder.percentExtLayout?.visibility = View.GONE
        } else {
            when(bean.tradeSession) {
                1 -> viewHolder.percentExtFlagView?.text = "盘前"
                3 -> viewHolder.percentExtFlagView?.text = "盘后"
                2 -> viewHolder.percentExtFlagView?.text = "盘中"
                else -> viewHolder.percentExtFlagView?.text = ""
            }

            viewHolder.percentExtLayout?.visibility = View.VISIBLE
            if(viewHolder.percentExtView is TextView) {
                QuoteTextFormatter.run { viewHolder.percentExtView!!.setSignedPercent(bean.percentExt) }
            }
        }

        // For "tweet" and "value", the rank-change indicator is hidden only when rankChange is
        // exactly 0. A null rankChange keeps it visible, but its text and drawable are cleared
        // further down.
        when (orderBy) {
            "tweet" -> {
                if (bean.tweet == null) {
                    setPlaceholderText(viewHolder.valueView)
                } else {
                    setNumberText(viewHolder.valueView, bean.tweet, "评论")
                }
                viewHolder.rankChangeView?.visibility = if (bean.rankChange == null || bean.rankChange != 0) View.VISIBLE else View.GONE
            }
            "followers" -> {
                if (bean.followers == null) {
                    setPlaceholderText(viewHolder.valueView)
                } else {
                    setNumberText(viewHolder.valueView, bean.followers, "关注")
                }
                viewHolder.rankChangeView?.visibility = View.GONE
            }
            "rank_change" -> {
                // In this mode the value column shows the delta itself with an arrow on the right,
                // so the separate indicator is hidden.
                if (bean.rankChange == null) {
                    setPlaceholderText(viewHolder.valueView)
                } else {
                    setRankChangeValue(viewHolder.valueView, bean.rankChange?.toDouble())
                }
                viewHolder.rankChangeView?.visibility = View.GONE
            }
            "value" -> {
                if (bean.value == null) {
                    setPlaceholderText(viewHolder.valueView)
                } else {
                    setNumberText(viewHolder.valueView, bean.value, "热度")
                }
                viewHolder.rankChangeView?.visibility = if (bean.rankChange == null || bean.rankChange != 0) View.VISIBLE else View.GONE
            }
        }

        // The rank comes from the adapter position, not from the bean. Positions 0–2 get fixed
        // colours and every later row gets the theme text colour.
        viewHolder.rankView?.text = (position + 1).toString()
        when (position) {
            0 -> viewHolder.rankView?.setTextColor(ContextCompat.getColor(context, R.color.red))
            1 -> viewHolder.rankView?.setTextColor(ContextCompat.getColor(context, R.color.primary_yellow))
            2 -> viewHolder.rankView?.setTextColor(ContextCompat.getColor(context, R.color.color_FFAC12))
            else -> viewHolder.rankView?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level4_color, context))
        }

        val rankChange = bean.rankChange
        // Worked cases: rankChange 150 shows "99+" with the rise arrow; -3 shows "3" with the fall
        // arrow; -10000 shows "新" in red, and delta 1 is passed so it also gets the rise arrow.
        if (orderBy != "rank_change" && rankChange != null) {
            // -10000 marks a stock that is new to the list
            if (rankChange == -10000) {
                viewHolder.rankChangeView?.text = "新"
                viewHolder.rankChangeView?.setTextColor(context.resources.getColor(R.color.red))
                setLeftRankDrawable(viewHolder.rankChangeView, 1)
            } else {
                viewHolder.rankChangeView?.text = if (Math.abs(rankChange) >= 100) {
                    "99+"
                } else {
                    Math.abs(rankChange).toString()
                }
                viewHolder.rankChangeView?.setTextColor(DisplayUtils.getThemeColor(R.attr.attr_text_level4_color, context))
                setLeftRankDrawable(viewHolder.rankChangeView, rankChange)
            }
        } else {
            viewHolder.rankChangeView?.text = ""
            viewHolder.rankChangeView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // The detail pager gets every row as a Stock, and position is the index to open. Position
        // is captured when the row is bound.
        viewHolder.itemView.setOnClickListener {
            StockDetailNavigator.openStockDetailList(context, buildStocks(beanList), position, "extra_come_from_type",
                    StockCodeMapper.getSourceCode(source), null)

            val trackEvent = TrackEvent(1620, 3)
            trackEvent.addProperty("pos", "" + (position + 1))
            trackEvent.addProperty("symbol", bean.symbol)

            // "hot_delta" and "hot_tweet" add only tab_name. A type that matches none of these
            // cases adds neither property, but the event is still reported.
            when (type) {
                "hot_1h" -> {
                    trackEvent.addProperty("type", "1小时")
                    trackEvent.addProperty("tab_name", "热搜榜")
                }
                "hot_24h" -> {
                    trackEvent.addProperty("type", "24小时")
                    trackEvent.addProperty("tab_name", "热搜榜")
                }
                "hot_delta" -> trackEvent.addProperty("tab_name", "飙升榜")
                "hot_follow" -> {
                    trackEvent.addProperty("type", "全网关注")
                    trackEvent.addProperty("tab_name", "关注榜")
                }
                "hot_follow_V" -> {
                    trackEvent.addProperty("type", "大v关注")
                    trackEvent.addProperty("tab_name", "关注榜")
                }
                "hot_tweet" -> trackEvent.addProperty("tab_name", "热评榜")
            }
            EventFacade.report(trackEvent)
        }
    }

    /**
     * Clears and refills the shared stocks list rather than creating a new one, so earlier results
     * are overwritten. The order matches list, which keeps each click position valid as an index.
     */
    private fun buildStocks(list: ArrayList<TopListQuote>): ArrayList<Stock> {
        if (stocks.isNotEmpty()) {
            stocks.clear()
        }
        for (quote in list) {
            stocks.add(Stock(quote.name, quote.symbol))
        }
        return stocks
    }



    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): HotStockViewHolder {

        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.quote_center_hot_stock_list_item, viewGroup, false)
        return HotStockViewHolder(view)
    }

    /**
     * Clears drawables too, since a recycled row may still carry an arrow from the "rank_change"
     * mode.
     */
    private fun setPlaceholderText(numView: TextView?) {
        numView?.text = "--"
        numView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    /**
     * Does nothing when number is null, so callers check for null first and fall back to
     * setPlaceholderText.
     */
    private fun setNumberText(numView: TextView?, number: Number?, suffix: String) {
        number?.let {
            // formatNumber(2) comes from QuoteTextFormatter, and the label suffix is appended
            // directly with no separator.
            numView?.text = QuoteTextFormatter.run { number.formatNumber(2) } + suffix
            numView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * The Int rankChange arrives as a Double and is truncated back with toInt to choose the arrow.
     * For example, 5.0 gives text from formatNumber(2) and a rise arrow on the right.
     */
    private fun setRankChangeValue(numView: TextView?, number: Double?) {
        number?.let {
            numView?.text = QuoteTextFormatter.run { it.formatNumber(2) }
            setRightRankDrawable(numView, it.toInt())
        }
    }

    /**
     * Puts the arrow in the left slot. The flat case uses the Drawable overload because its icon
     * comes from a theme attribute rather than a fixed resource id.
     */
    private fun setLeftRankDrawable(textView: TextView?, delta: Int) {
        //区分向上/向下箭头
        when {
            delta > 0 -> textView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hot_stock_rank_change_rise, 0, 0, 0)
            delta == 0 -> textView?.setCompoundDrawablesWithIntrinsicBounds(DisplayUtils.getThemeDrawable(R.attr.attr_icon_hot_stock_rank_change_flat, context), null, null, null)
            delta < 0 -> textView?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_hot_stock_rank_change_fall, 0, 0, 0)
        }
    }

    /**
     * Same choice of arrow as setLeftRankDrawable, but placed in the right slot. It is used only
     * for the value column in "rank_change" mode.
     */
    private fun setRightRankDrawable(textView: TextView?, delta: Int) {
        //区分向上/向下箭头
        when {
            delta > 0 -> textView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_hot_stock_rank_change_rise, 0)
            delta == 0 -> textView?.setCompoundDrawablesWithIntrinsicBounds(null, null, DisplayUtils.getThemeDrawable(R.attr.attr_icon_hot_stock_rank_change_flat, context), null)
            delta < 0 -> textView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_hot_stock_rank_change_fall, 0)
        }
    }

    /**
     * Count follows beanList directly; the size guard in onBindViewHolder covers a position past
     * the end.
     */
    override fun getItemCount(): Int {
        return beanList.size
    }
}
