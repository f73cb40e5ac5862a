/*
 * Shows a stock's valuation history: a title, a grid of indicator buttons, a period switch in the
 * header, a line chart and a touch overlay. bindStock stores the quote and activity, narrows the
 * indicator keys, rebuilds the buttons and calls loadValuation. loadValuation requests data for
 * the selected indicator key and period key, and showValuation then switches between content and
 * empty views and passes the data to the header and line views. Both switches change an index and
 * reload. Touches on eventView are turned into a chart index, and the overlay is drawn from the
 * stored valuationBean.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.listener.PressListener
import com.sollenex.android.stockchart.view.EventView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.model.FinanceVoluationBean
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNFinanceValuationView : FrameLayout {
    /**
     * Each constructor inflates the layout before the setup calls, because those calls reach child
     * views by id. Buttons are first built from a default StockQuote and are built again in
     * bindStock.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_finance_valuation, this)
        setupTitle()
        setupSwitchButtons()
        bindHeaderSwitch()
        setupEventView()
    }

    /**
     * The entry picked by periodIndex is sent as the period argument; the starting index 2 selects
     * "10y".
     */
    private val periodKeys = arrayOf("1y", "5y", "10y", "all")
    private var periodIndex = 2

    private fun bindHeaderSwitch() {
        headerView.setOnSwitchListener(object : F10CNFinanceValuationHeaderView.OnSwitchListener {
            override fun onSwitch(tabName: String, index: Int) {
                // The header index is used directly in periodKeys, so it must stay within 0..3.
                periodIndex = index
                loadValuation()
                EventFacade.report(TrackEvent(1600, 235))
            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_finance_valuation, this)
        setupTitle()
        setupSwitchButtons()
        bindHeaderSwitch()
        setupEventView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_finance_valuation, this)
        setupTitle()
        setupSwitchButtons()
        bindHeaderSwitch()
        setupEventView()
    }

    private val contentView by bindView<View>(R.id.finance_valuation_content)
    private val emptyView by bindView<StockEmptyView>(R.id.finance_valuation_empty)
    private val titleView by bindView<TabTitleView>(R.id.finance_valuation_title)
    private val switchBtnView by bindView<GridSwitchBtnView>(R.id.finance_valuation_switch)
    private val headerView by bindView<F10CNFinanceValuationHeaderView>(R.id.finance_valuation_header)
    private val lineView by bindView<F10CNFinanceValuationLineView>(R.id.finance_valuation_line)
    private val pressView by bindView<F10CNFinanceValuationLinePressView>(R.id.finance_valuation_press)
    private val eventView by bindView<EventView>(R.id.event_view)

    private var stockQuote: StockQuote = StockQuote()
    /**
     * Indexed by tabPosition. With four keys, position 1 is "pb"; after narrowing to three keys,
     * position 1 is "ps" and position 3 no longer exists.
     */
    private var indicatorKeys = arrayOf("pe_ttm", "pb", "ps", "pcf")
    private var switchBtns: List<GridSwitchBtn>? = null
    private var tabPosition = 0
    private var valuationBean: FinanceVoluationBean? = null

    private var activity: Activity? = null

    fun bindStock(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity
        // The quote is assigned first because the button factory reads it. tabPosition is kept as
        // it was across rebinds.
        this.updateIndicators(stockQuote)
        this.setupSwitchButtons()
        loadValuation()
    }

    // Other stock types have no "pb" indicator
    private fun updateIndicators(quote: StockQuote) {
        if (!StockUtils.supportsPb(quote.type)) {
            indicatorKeys = arrayOf("pe_ttm", "ps", "pcf")
        }
    }

    private fun loadValuation() {
        run {
            // This return leaves loadValuation, so a blank symbol sends no request and leaves the
            // views unchanged.
            if (TextUtils.isEmpty(stockQuote.symbol)) {
                return
            }
        }
        StockModuleManager.getInstance().getBasicApi().getValuationData(stockQuote.symbol, indicatorKeys[tabPosition], periodKeys[periodIndex], "1", object : ResponseListener<FinanceVoluationBean> {
            override fun onErrorResponse(exception: SNBFClientException?) {
                // A failed request shows the empty view but keeps any earlier valuationBean, so
                // press lines can still read its items.
                updateEmptyState(true)
            }

            override fun onResponse(response: FinanceVoluationBean?) {
                showValuation(response)
            }
        })
    }

    private fun showValuation(bean: FinanceVoluationBean?) {
        // The field is set before the null check, so a null response clears the old data and
        // updatePressLine then returns early.
        valuationBean = bean

        updateEmptyState(bean == null)

        val valuationBean = this.valuationBean ?: return

        // The header label comes from the current tabPosition, e.g. "PE(TTM)" for position 0.
        headerView.bind(valuationBean, tabInfoName, activity)
        lineView.setValuationBean(valuationBean)
    }

    private fun setupTitle() {
        titleView.bind(context.resources.getString(R.string.stock_f10_cn_finance_valuation_title), "", false, null)
    }

    private fun setupSwitchButtons() {
        switchBtns = GridSwitchBtnFactory.peRatioButtons(stockQuote)
        switchBtnView.setData(stockQuote, switchBtns!!, switchBtns!!.size)
        switchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(index: Int) {
                // tabPosition must change before loadValuation, which picks
                // indicatorKeys[tabPosition]. The overlay is hidden because any point it shows
                // belongs to the previous series.
                tabPosition = index
                loadValuation()
                pressView.hidePress()
                val event = TrackEvent(1600, 234)
                event.addProperty("name", switchBtns!![index].tabName)
                EventFacade.report(event)
            }
        })
    }

    /**
     * Every indicator except "pb" gets a "(TTM)" suffix. For example, a tab named
     * "PE" at position 0 gives "PE(TTM)". The result is empty when no buttons are set or the
     * position is outside 0..3.
     */
    private val tabInfoName: String
        get() {
            val buttons = switchBtns ?: return ""
            return when (tabPosition) {
                0 -> {
                    buttons[tabPosition].tabName + "(TTM)"
                }
                2 -> {
                    buttons[tabPosition].tabName + "(TTM)"
                }
                3 -> {
                    buttons[tabPosition].tabName + "(TTM)"
                }
                1 -> {
                    // The label check reads indicatorKeys, while the label text comes from the
                    // button list, so both must use the same positions.
                    if (indicatorKeys[tabPosition] == "pb") buttons[tabPosition].tabName else buttons[tabPosition].tabName + "(TTM)"
                }
                else -> ""
            }
        }

    private fun setupEventView() {
        eventView.setOnPressListener(object : PressListener {
            // Press start and press move both redraw the overlay at the new x. Pauses are ignored.
            override fun onPressStart(x: Float, y: Float) {
                updatePressLine(x, y)
            }

            override fun onPressMove(x: Float, y: Float) {
                updatePressLine(x, y)
            }

            override fun onPressEnd() {
                pressView.hidePress()

                // Each finished press reports the name of the selected button, looked up with
                // tabPosition.
                EventFacade.report(TrackEvent(1600, 236).apply {
                    addProperty("name", switchBtns!![tabPosition].tabName)
                })
            }


            override fun onPressPause(x: Float, y: Float) {}
        })

        // A tap hides the overlay without reporting an event.
        eventView.setOnEventViewClickListener( object: EventView.OnEventViewClickListener {
            override fun onEventViewClick(x: Float, y: Float) {
                pressView.hidePress()
            }

        })

    }

    fun updatePressLine(x: Float, y: Float) {
        if (pressView == null) {
            return
        }

        // indexAtX maps the touch x to a data position. The same index picks the item below and is
        // passed to the overlay, so it must lie within the range of valuationBean.items.
        val currentIndex = lineView.indexAtX(x)
        val topLineY = lineView.chartStartY
        val bottomLineY = lineView.chartEndY
        val startXPos = lineView.chartStartX
        val endXPos = lineView.chartEndX

        // The line view's offset lists and margin are passed unchanged, so the overlay lines up
        // with the drawn chart.
        val xList = lineView.xOffsetList
        val yList = lineView.yOffsetList
        val marginList = lineView.leftMargin


        // Nothing is shown until a valuation response has been stored by showValuation.
        val valuationBean = this.valuationBean ?: return

        val item = valuationBean.items[currentIndex]

        pressView.setPressData(x, topLineY, bottomLineY, startXPos, endXPos, tabInfoName, xList, yList, currentIndex, item, marginList)
    }

    private fun updateEmptyState(empty: Boolean) {
        // The content and empty views always take opposite visibility, so exactly one of them is
        // shown.
        contentView.visibility = if (empty) View.GONE else View.VISIBLE
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }
}
