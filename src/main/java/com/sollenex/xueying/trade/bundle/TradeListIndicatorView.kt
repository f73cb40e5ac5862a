/*
 * Draws a row of equal-width tab titles and keeps one selected, notifying an OnTabChangeListener
 * and reporting a tracking event on each selection. Each tab view carries its TradeListTitle as
 * its tag, which both the click handler and updateTitle use to find the matching title. Clicks
 * change both the bold title and the selection, while setSelect changes only the selection.
 */
package com.sollenex.xueying.trade.bundle

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.sollenex.android.commonui.tab.OnTabChangeListener
import com.sollenex.android.commonui.tab.TabChangeNotifier
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.xueying.trade.R

class TradeListIndicatorView(context: Context?, private val titles: ArrayList<TradeListTitle>) : LinearLayout(context), TabChangeNotifier, TabTitleListener {
    private var listener: OnTabChangeListener? = null
    private var selectedTitle: TextView? = null
    /**
     * Starts at noIndex, so the first selection is never reported as a repeat.
     */
    private var selectedIndex: Int? = TradeListIndicatorView.noIndex
    private val tabClickListener = OnClickListener { view ->
        if (view is LinearLayout) {
            if (selectedTitle != null) {
                selectedTitle!!.typeface = Typeface.DEFAULT
            }
            selectedTitle = view.getChildAt(0) as TextView?
            selectedTitle?.typeface = Typeface.DEFAULT_BOLD
        }
        // each tab carries its title as the view tag
        val tag = view.tag
        if (tag is TradeListTitle) {
            applySelection(tag)
        }
    }

    init {
        buildTabs(context, titles)
    }

    /**
     * Used for layout inflation, and it builds no tabs because its title list is empty.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, ArrayList())

    private fun buildTabs(context: Context?, titles: ArrayList<TradeListTitle>) {
        setBackgroundColor(DisplayUtils.getThemeColor(R.attr.attr_bg_content, context))
        val xyWidgetTabhost = this
        xyWidgetTabhost.orientation = HORIZONTAL
        var isFirstTab = true
        titles.forEach { tabTitle ->
            val xyWidgetTabTitleItem = LayoutInflater.from(context).inflate(R.layout.xy_trade_list_indicator, null)
            // Zero width with weight 1 splits the row evenly, so two tabs each take half; the
            // height is 40dp.
            val layoutParams = LayoutParams(0, DisplayUtils.dipToPx(context, 40f).toInt()).also {
                it.weight = 1.0f
                it.gravity = Gravity.CENTER
            }
            val titleView = xyWidgetTabTitleItem.findViewById<View>(R.id.indicatorTitle) as TextView

            titleView.text = tabTitle.title
            titleView.gravity = Gravity.CENTER
            // The first tab starts bold because applySelection never changes fonts.
            if (isFirstTab) {
                selectedTitle = titleView
                titleView.typeface = Typeface.DEFAULT_BOLD
                isFirstTab = false
            }
            xyWidgetTabTitleItem.setOnClickListener(tabClickListener)
            xyWidgetTabTitleItem.tag = tabTitle
            xyWidgetTabhost.addView(xyWidgetTabTitleItem, layoutParams)
        }
    }

    private fun applySelection(tabTitle: TradeListTitle) {
        for (i in 0 until childCount) {
            getChildAt(i)?.isSelected = false
        }
        val index = titles.indexOf(tabTitle)
        // The last argument is true when the same index is selected again; the first call passes
        // false because -1 never equals a found index.
        listener?.onTabChanged(this, tabTitle.title, index, selectedIndex == index)

        selectedIndex = index
        // When the title is not in titles, index is -1, getChildAt returns null and no tab is
        // marked.
        getChildAt(index)?.isSelected = true
        val trackEvent = TrackEvent(22000, 18)
        trackEvent.addProperty("type", tabTitle.title)
        EventFacade.reportEvent(trackEvent)
    }

    override fun updateTitle(tradeListTitle: TradeListTitle?) {
        if (tradeListTitle == null) return
        for (i in 0 until childCount) {
            // Tabs are matched by title text, and the tag keeps the plain title after the shown
            // text gains counts, so later updates still match.
            if (tradeListTitle.title == (getChildAt(i)?.tag as? TradeListTitle)?.title) {
                val textView = getChildAt(i).findViewById<TextView>(R.id.indicatorTitle)!!
                // A count of -1 shows only the total: title A with total 5 becomes A(5), while
                // count 2 with total 5 becomes A(2/5).
                if (tradeListTitle.count == -1) {
                    textView.text = "${tradeListTitle.title}(${tradeListTitle.total})"
                } else {
                    textView.text = "${tradeListTitle.title}(${tradeListTitle.count}/${tradeListTitle.total})"
                }
            }
        }
    }

    override fun setOnTabChangeListener(listener: OnTabChangeListener) {
        this.listener = listener
    }

    fun setSelect(tradeListTitle: TradeListTitle) {
        applySelection(tradeListTitle)
    }

    companion object {
        private var noIndex = -1
    }
}
