/*
 * Draws the three-tab strip (order list, position, history) above the trade panels and reports
 * taps to a single OnTabChangeListener. A tap first clears the selected state and arrow of all
 * three tabs, then maps the tapped view to its index and hands it to selectTab. selectTab notifies
 * the listener, logs a tracking event with the tab's label and toggles selectedIndex, so tapping
 * the open tab again closes it. Each tab is a view group whose first child is its label and whose
 * second child is its arrow icon.
 */
package com.sollenex.xueying.trade.shortcutorder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.sollenex.android.commonui.tab.OnTabChangeListener
import com.sollenex.android.commonui.tab.TabChangeNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.xueying.trade.OrderActionListener
import com.sollenex.xueying.trade.R
import com.sollenex.xueying.trade.account.PaperAccountManager
import com.sollenex.xueying.trade.account.AccountManager as XYTradeAccountManager
import com.sollenex.xueying.trade.account.model.TradeAccount
import com.sollenex.xueying.trade.base.ThemeManager as XYTradeModule

/**
 * 个股详情--交易tab指示条
 *
 */
class ShortCutTradeIndicator(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), TabChangeNotifier, OrderActionListener {
    /**
     * Only one listener is kept; a later setOnTabChangeListener call replaces the earlier one.
     */
    private var tabChangeListener: OnTabChangeListener? = null
    private var indicatorView: View? = null

    /**
     * 当前选中的tab
     */
    private var selectedIndex =
            TAB_NONE

    override fun setOnTabChangeListener(listener: OnTabChangeListener) {
        tabChangeListener = listener
    }

    //选择一个tab
    private fun selectTab(v: View?, tabIndex: Int) {
        // The listener call and the event fire only when the tab is a group whose label child is a
        // TextView; the label text is sent as the type name.
        if (v is ViewGroup) {
            val label = v.getChildAt(TAB_LABEL_INDEX)
            if (label is TextView) {
                val typeName = label.text.toString()
                // The last argument compares against the selection from before this tap, so it is
                // true when the user taps the tab that is already open.
                tabChangeListener?.onTabChanged(
                        this@ShortCutTradeIndicator, typeName,
                        tabIndex, tabIndex == selectedIndex
                )
                val event = TrackEvent(24000, 11)
                event.addProperty("type", typeName)
                EventFacade.reportEvent(event)
            }
        }
        // Toggle: tapping the open tab resets selectedIndex to TAB_NONE and leaves the tab
        // deselected. For example, with index 1 open, tapping position gives TAB_NONE and tapping
        // history gives 2.
        if (selectedIndex == tabIndex) {
            v?.isSelected = false
            selectedIndex = TAB_NONE
        } else {
            selectedIndex = tabIndex
            v?.isSelected = true
        }

        if (v != null) {
            // The cast assumes v is a ViewGroup; the arrow then points up when the tab is selected
            // and down otherwise.
            updateArrow(v as ViewGroup, v.isSelected)
        }
    }

    //选择无tab
    private fun setEmptyTab(v: View?) {
        // Tells the listener that nothing is open, with the flag true only if nothing was open
        // already, then clears the index; selection state and arrows on the views stay as they
        // are.
        if (v is ViewGroup) {
            val label = v.getChildAt(TAB_LABEL_INDEX)
            if (label is TextView) {
                tabChangeListener?.onTabChanged(
                        this@ShortCutTradeIndicator, "",
                        TAB_NONE, TAB_NONE == selectedIndex
                )
            }
        }
        selectedIndex = TAB_NONE
    }

    private val tabClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Clearing every tab first means that at most one tab ends up selected.
            resetTabs()
            val curIndex: Int
            // A view that matches none of the three ids maps to TAB_NONE.
            curIndex =
                if (v == findViewById<View>(R.id.indicatorOrderList)) TAB_ORDER_LIST else if (v == findViewById<View>(R.id.indicatorPosition)) TAB_POSITION else if (v == findViewById<View>(R.id.indicatorHistory)) TAB_HISTORY else TAB_NONE
            selectTab(v, curIndex)
        }
    }

    private fun resetTabs() {
        findViewById<View>(R.id.indicatorPosition)!!.isSelected = false
        findViewById<View>(R.id.indicatorOrderList)!!.isSelected = false
        findViewById<View>(R.id.indicatorHistory)!!.isSelected = false
        updateArrow(findViewById<XmlCustomLinearLayout>(R.id.indicatorPosition) as ViewGroup, false)
        updateArrow(findViewById<XmlCustomLinearLayout>(R.id.indicatorOrderList) as ViewGroup, false)
        updateArrow(findViewById<XmlCustomLinearLayout>(R.id.indicatorHistory) as ViewGroup, false)
    }

    private fun updateArrow(group: ViewGroup, selected: Boolean) {
        // The child at TAB_ICON_INDEX must be an ImageView or the cast fails.
        val arrowView = group.getChildAt(TAB_ICON_INDEX) as ImageView
        // Both drawables are resolved from attributes of the current trade theme on every call, so
        // a theme change shows on the next arrow update.
        val pContext = ContextThemeWrapper(context,
                XYTradeModule.getInstance().currentThemeRes)
        val upDrawable = ResourceUtil.getThemeDrawable(com.sollenex.xueying.trade.R.attr.attr_arrow_up, pContext.theme)
        val downDrawable = ResourceUtil.getThemeDrawable(com.sollenex.xueying.trade.R.attr.attr_arrow_down, pContext.theme)
        arrowView.setImageDrawable(if (selected) upDrawable else downDrawable)
    }

    private fun initView(context: Context?) {
        val pContext = ContextThemeWrapper(context,
                XYTradeModule.getInstance().currentThemeRes)
        indicatorView = View.inflate(pContext, R.layout.stock_detail_order_indicator, null)
        addView(indicatorView, -1, -2)
        // All three tabs share one listener, which tells them apart by comparing the clicked view
        // with each id.
        findViewById<View>(R.id.indicatorPosition)!!.setOnClickListener(tabClickListener)
        findViewById<View>(R.id.indicatorOrderList)!!.setOnClickListener(tabClickListener)
        findViewById<View>(R.id.indicatorHistory)!!.setOnClickListener(tabClickListener)
    }

    /**
     * Kotlin runs initializers in the order they are written, so this block runs after
     * tabClickListener and selectedIndex are set; placed above them, it would register a null
     * click listener.
     */
    init {
        initView(context)
    }

    /**
     * Evaluated on every read: the paper-trading account when paper trade is on, otherwise the
     * real account.
     */
    override val account: TradeAccount
        get() = if (XYTradeAccountManager.getInstance().isPaperTrade) {
            PaperAccountManager.getInstance().currentAccount
        } else XYTradeAccountManager.getInstance().fdAccount

    /**
     * TAB_NONE (-1) means no tab is open, and 0 to 2 index the three tabs; the label and icon
     * indexes are the child positions that getChildAt reads inside each tab group.
     */
    companion object {
        private val TAB_NONE =
                -1
        private val TAB_ORDER_LIST =
                0
        private val TAB_POSITION =
                1
        private val TAB_HISTORY =
                2
        private val TAB_LABEL_INDEX =
                0
        private val TAB_ICON_INDEX =
                1
    }
}
