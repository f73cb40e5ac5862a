/*
 * Shows a financial chart, its legend and a data table with a report-period selector, or a "no
 * data" panel when nothing can be drawn. Callers pass a FinanceShowBean to setDetailData, which
 * copies its lists into fields and then feeds the chart, the legend and the table from them.
 * Tapping the selector builds a popup list of the five filters. Picking one updates the label and,
 * if a DataRefresher is set, reports a track event and hands it the filter and its index so new
 * data can be loaded.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockchart.util.DisplayUtils as ChartDisplayUtils
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.finance.FinanceShowBean
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceFilter
import com.sollenex.android.stockmodule.stockdetail.view.FinanceTableView

class F10CNFinanceChartAndTableView : FrameLayout {

    private val mTableView: FinanceTableView by bindView(R.id.hs_finance_table_view)
    private val mChart: F10CNFinanceChartView by bindView(R.id.hs_finance_combined_chart)
    private val mSelectView: LinearLayout by bindView(R.id.hs_finance_select_layout)
    private val tvSelect: TextView by bindView(R.id.hs_finance_select_text_view)
    private val mSelectArrow: ImageView by bindView(R.id.hs_finance_select_image_view)
    private val legendOneImage: ImageView by bindView(R.id.legend_one_image)
    private val legendOneText: TextView by bindView(R.id.legend_one_text)
    private val legendTwoImage: ImageView by bindView(R.id.legend_two_image)
    private val legendTwoText: TextView by bindView(R.id.legend_two_text)
    private val legendThreeImage: ImageView by bindView(R.id.legend_three_image)
    private val legendThreeText: TextView by bindView(R.id.legend_three_text)
    private val emptyView: View by bindView(R.id.empty_view_for_all)
    private val emptyDataView: View by bindView(R.id.empty_data_ll)
    private val emptyDataTextView: TextView by bindView(R.id.empty_data_desc)

    /**
     * Holds the most recently built popup so that an item's click handler can dismiss it; a new
     * one is created on every open.
     */
    private var pwBottomIndicator: PopupWindowWithMask? = null

    /**
     * Receives the chosen filter together with its index in filters, so the caller can pass the
     * index back through setCurrentPosition.
     */
    interface DataRefresher {
        fun onFilterSelected(filter: FinanceFilter, position: Int)
    }

    /**
     * The order here fixes the index used by currentPosition, the popup rows and the DataRefresher
     * callback.
     */
    private val filters = arrayOf(FinanceFilter.Q_All, FinanceFilter.Q_YEAR, FinanceFilter.Q_MIDDLE, FinanceFilter.Q_ONE, FinanceFilter.Q_TWO)
    /**
     * Index into filters; the default of 1 preselects Q_YEAR.
     */
    private var currentPosition: Int = 1
    private var itemClickListener: DataRefresher? = null

    /**
     * Legend icons matched by index to legendNames and also passed to the table; it needs at least
     * as many entries as legendNames or updateLegends fails.
     */
    private var images: MutableList<Int> = ArrayList()
    private var cells: List<List<SpannableString>> = ArrayList()
    private var yBarDatas: List<List<Float>> = ArrayList()
    private var tableHeaderNames: List<String> = ArrayList()
    private var legendNames: List<String> = ArrayList()

    constructor(context: Context) : super(context) {
        // The layout must be inflated into this view before tvSelect or mSelectView are touched,
        // because the bound views are found inside it.
        View.inflate(context, R.layout.widget_f10_cn_finance_chart_table_view, this)
        tvSelect.text = filters[currentPosition].str
        mSelectView.setOnClickListener { showFilterMenu() }

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_finance_chart_table_view, this)
        tvSelect.text = filters[currentPosition].str
        mSelectView.setOnClickListener { showFilterMenu() }

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_finance_chart_table_view, this)
        tvSelect.text = filters[currentPosition].str
        mSelectView.setOnClickListener { showFilterMenu() }
    }

    private fun setCombinedData(financeShowBean: FinanceShowBean) {
        mChart.setData(financeShowBean)
        updateLegends()
    }

    /**
     * The position must be 0 to 4, otherwise indexing filters throws; only the label changes, no
     * callback is fired.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
        tvSelect.text = filters[currentPosition].str
    }

    /**
     * Fills at most three fixed legend slots from legendNames and images; extra names are ignored,
     * and slots past the list size keep whatever they showed before.
     */
    private fun updateLegends() {
        val size = legendNames.size
        for (i in 0 until size) {
            when (i) {
                0 -> {
                    legendOneText.text = legendNames[i]
                    legendOneImage.setImageResource(images[i])
                }
                1 -> {
                    legendTwoText.text = legendNames[i]
                    legendTwoImage.setImageResource(images[i])
                }
                2 -> {
                    legendThreeText.text = legendNames[i]
                    legendThreeImage.setImageResource(images[i])
                }
                else -> {
                }
            }
        }
    }

    /**
     * With a null bean the legend is redrawn from the previously stored lists and the empty panel
     * is shown.
     */
    fun setDetailData(financeShowBean: FinanceShowBean?) {
        if (financeShowBean == null) {
            updateLegends()
            showEmptyState()
            return
        }
        showContent()
        // All five lists are copied before the emptiness check, so the legend drawn in the empty
        // branch uses the new names.
        yBarDatas = financeShowBean.getyBarDatas()
        images = financeShowBean.getImages()
        cells = financeShowBean.getCells()
        tableHeaderNames = financeShowBean.getTableHeaderNames()
        legendNames = financeShowBean.getLegendNames()
        // Data counts as empty when there are no series or the first series has no values, e.g.
        // [[]] shows the empty panel.
        if (yBarDatas.isEmpty() || yBarDatas[0].isEmpty()) {
            updateLegends()
            showEmptyState()
            return
        }
        showContent()
        // The chart is drawn first, then the legend, then the table with the same icon list the
        // legend used.
        setCombinedData(financeShowBean)
        mTableView.setTableData(images, cells, tableHeaderNames)
    }

    private fun showContent() {
        mChart.visibility = View.VISIBLE
        mTableView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        emptyDataView.visibility = View.GONE
    }

    private fun showEmptyState() {
        mChart.visibility = View.GONE
        mTableView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
        emptyDataView.visibility = View.VISIBLE
        emptyDataTextView.text = "暂无数据"
    }

    @SuppressLint("InflateParams", "RtlHardcoded")
    private fun showFilterMenu() {
        // The menu is inflated without a parent because the PopupWindow supplies its own window.
        val menuView = LayoutInflater.from(context).inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val typeContainer = menuView.findViewById<ViewGroup>(R.id.finance_filter_container)
        val ivUp = menuView.findViewById<ImageView>(R.id.iv_up)
        val ivDown = menuView.findViewById<ImageView>(R.id.iv_down)
        for (i in filters.indices) {
            val typeItem = LayoutInflater.from(context).inflate(R.layout.item_finance_indicator,
                    menuView, false) as ViewGroup
            // The tag stores the row's index so the shared click handler can recover which filter
            // was tapped.
            typeItem.tag = i
            val tv = typeItem.findViewById<CheckedTextView>(R.id.tv_finance_indicator)
            tv!!.text = filters[i].str
            tv!!.isChecked = i == currentPosition
            // The last row hides its divider line.
            if (i == filters.size - 1) {
                val line = typeItem.findViewById<View>(R.id.line)
                line!!.visibility = View.GONE
            }
            typeContainer!!.addView(typeItem)
            typeItem.setOnClickListener { v ->
                pwBottomIndicator?.dismiss()
                currentPosition = v.tag as Int
                tvSelect.text = filters[currentPosition].str
                val filter = filters[currentPosition]
                // Both the track event and the callback happen only when a listener is set; the
                // label and currentPosition update regardless.
                if (itemClickListener != null) {
                    val trackEvent = TrackEvent(1600, 96)
                    trackEvent.addProperty("report", filter.str)
                    EventFacade.report(trackEvent)

                    itemClickListener!!.onFilterSelected(filter, currentPosition)
                }
            }
        }
        pwBottomIndicator = PopupWindowWithMask(menuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        pwBottomIndicator?.setBackgroundDrawable(ColorDrawable(0))
        pwBottomIndicator?.isFocusable = true
        pwBottomIndicator?.isOutsideTouchable = false
        // The interceptor returns false, so touches are left to the popup's normal handling.
        pwBottomIndicator?.setTouchInterceptor(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return false
            }
        })

        // Five 44dp rows plus 9dp; at 2 px per dp that is 88 * 5 + 18 = 458 px.
        val indicatorHeight = ChartDisplayUtils.dpToPx(context, 44f) * filters.size + DisplayUtils.dipToPxFloat(9f).toInt()

        // location[1] is the arrow's vertical position, used both for the room test and as the
        // anchor.
        val location = ChartDisplayUtils.getWindowLocation(mSelectArrow)

        val rightMargin = ChartDisplayUtils.dpToPx(context, 15f)
        val margin = ChartDisplayUtils.dpToPx(context, 15f)
        // Show the menu below the arrow when there is room, otherwise above it
        if (DisplayUtils.getScreenHeightCompat(context!!) - location[1] > indicatorHeight) {
            ivUp!!.visibility = View.VISIBLE
            ivDown!!.visibility = View.GONE
            // Gravity TOP|RIGHT makes x an offset from the right edge, and y is measured from the
            // top.
            pwBottomIndicator?.showAtLocation(menuView, Gravity.TOP or Gravity.RIGHT, rightMargin, location[1] + margin)
        } else {
            ivUp!!.visibility = View.GONE
            ivDown!!.visibility = View.VISIBLE
            // Example: with screen height 2000, y 1700 and height 458, only 300 px remain, so the
            // menu is placed at 1700 - 458 - 30 = 1212 with the down arrow.
            pwBottomIndicator?.showAtLocation(menuView, Gravity.TOP or Gravity.RIGHT, rightMargin, location[1] - indicatorHeight - margin)
        }

    }


    /**
     * Only stores the lists without redrawing; they appear on the next updateLegends call. A
     * non-null bean passed to setDetailData replaces them, so they only show when that bean is
     * null.
     */
    fun setLegendData(legendNames: ArrayList<String>, images: ArrayList<Int>) {
        this.legendNames = legendNames
        this.images = images
    }

    /**
     * Replaces any earlier listener; without one, filter picks update the label but report
     * nothing.
     */
    fun setOnItemClickListener(onItemClickListener: DataRefresher) {
        itemClickListener = onItemClickListener
    }


}
