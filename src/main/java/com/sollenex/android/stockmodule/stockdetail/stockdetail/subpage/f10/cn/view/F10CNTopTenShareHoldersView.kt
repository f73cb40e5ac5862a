/*
 * Shows a stock's top-ten shareholders as a chart of holding ratios, with a popup for choosing the
 * report date. updateData stores the quote, the circula flag and the selected index, then
 * loadShareHolders requests the holders for one report timestamp. A non-empty response is parsed
 * with Gson: bindHolders rebuilds the shared shareNumberBean and hands it to the chart, and
 * bindTimes fills popDataList on first use. Pressing the EventView maps the touch x to an item and
 * shows a press marker for it. Picking a date in the popup updates selectedIndex, reloads the data
 * and notifies the registered OnItemSelectListener.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.widget.PopupWindowWithMask
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockchart.listener.PressListener
import com.sollenex.android.stockchart.util.DisplayUtils as ChartDisplayUtils
import com.sollenex.android.stockchart.view.EventView
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.F10ChartItemBean
import com.sollenex.android.stockmodule.model.F10ChartShareNumberBean
import com.sollenex.android.stockmodule.model.HSF10ShareHolderItem
import com.sollenex.android.stockmodule.model.HSF10ShareHolderModel
import com.sollenex.android.stockmodule.model.HSF10ShareHolderTimes
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.temp.stock.StockQuote
import java.text.SimpleDateFormat
import java.util.Date

/**
 * F10 十大股东 View
 */
class F10CNTopTenShareHoldersView : FrameLayout, Liveness {

    private val chartView: F10CNTopTenShareHoldersChildView by bindView(R.id.top_ten_share_holders_child_view)
    private val mEventView: EventView by bindView(R.id.event_view)

    private val pressView: F10CNShareHolderPressView by bindView(R.id.composite_earning_forecast_press)

    /**
     * One bean is reused for every load; fillChartData clears its items first, so stale holders
     * never mix with new ones.
     */
    private val shareNumberBean: F10ChartShareNumberBean =  F10ChartShareNumberBean("","")
    private val selectLayout: LinearLayout by bindView(R.id.hs_finance_select_layout)
    private val selectTextView: TextView by bindView(R.id.hs_finance_select_text_view)
    private val selectArrowView: ImageView by bindView(R.id.hs_finance_select_image_view)
    private val emptyView: StockEmptyView by bindView(R.id.empty_view)
    private val chartContainer : FrameLayout by bindView(R.id.chart_container)

    private lateinit var bottomIndicatorWindow: PopupWindowWithMask
    var stockQuote = StockQuote()
    /**
     * Sent to the API with each request; 0 and 1 also choose the holder-type name reported when a
     * press ends.
     */
    var circula = 0
    private var selectedIndex = 0

    /**
     * One yyyy-MM-dd string per non-null report timestamp, in timesList order. Once filled it is
     * kept for later loads, and popup row tags index into it.
     */
    var popDataList = arrayListOf<String>()


    /**
     * Each constructor inflates the same layout into this view before setupListeners, because the
     * listeners attach to the inflated EventView.
     */
    constructor(context: Context) : super(context) {
        inflate( context, R.layout.widget_f10_cn_top_ten_share_holders_view, this)
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate( context, R.layout.widget_f10_cn_top_ten_share_holders_view, this)
        setupListeners()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate( context, R.layout.widget_f10_cn_top_ten_share_holders_view, this)
        setupListeners()
    }


    /**
     * 更新数据
     */
    fun updateData(stockQuote : StockQuote, circula : Int, index: Int, reportTimestamp: Long) {
        // The index is kept so bindTimes and the popup can mark the current date; it must be a
        // valid position in popDataList once that list is filled.
        this.stockQuote = stockQuote
        this.circula = circula
        this.selectedIndex = index
        loadShareHolders(reportTimestamp = reportTimestamp)


    }

    /**
     * 加载数据
     */
    private fun loadShareHolders(reportTimestamp: Long){
        // With no symbol no request is made and the current display is left as it is.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        StockClientManager.instance().basicApi.getCnTopHolders(
            stockQuote.symbol,
            circula,
            reportTimestamp,
            object : HostBoundListener<JsonObject>(this@F10CNTopTenShareHoldersView) {
                override fun onResponse(jsonObject: JsonObject?) {
                    // A null body changes nothing; a missing, non-object or empty "{}" data field
                    // shows the empty state.
                    jsonObject?.let {
                        var jsonData = jsonObject.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
                        if (jsonData == null || jsonData.toString() == "{}") {
                            showEmptyState()
                        } else {
                            val type = object : TypeToken<HSF10ShareHolderModel>() {}.type
                            val shareHolderModel : HSF10ShareHolderModel? = GsonHolder.getGson().fromJson<HSF10ShareHolderModel>(jsonData.toString(), type)
                            if (shareHolderModel != null) {
                                // Holders are bound before times; an empty holder list switches to
                                // the empty state, while the date picker is still set up.
                                bindHolders(shareHolderModel.holderItemList)
                                bindTimes(shareHolderModel.timesList)
                            } else {
                                showEmptyState()
                            }
                        }
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    ErrorNotifier.showError(exception)
                    showEmptyState()
                }
            })

    }


    /**
     * 绑定选项
     */
    @SuppressLint("SimpleDateFormat")
    fun bindTimes(timesList: List<HSF10ShareHolderTimes>) {
        if (timesList.isNotEmpty()) {
            // After the first load the label is taken from the cached list using selectedIndex
            // instead of being reformatted.
            if (popDataList.size > 0) {
                selectTextView.text = popDataList[selectedIndex]
            } else {
                selectTextView.text = SimpleDateFormat("yyyy-MM-dd").format(Date(timesList[0].reportTimestamp!!))
                val size = timesList.size

                for (i in 0 until size) {
                    timesList[i].reportTimestamp?.let { popDataList.add(SimpleDateFormat("yyyy-MM-dd").format(Date(it))) }
                }

            }
            // The listener is set again on every bind, so the popup always works with the latest
            // timesList.
            selectLayout.setOnClickListener { showSelectPopup(timesList = timesList) }
        }
    }


    /**
     * 绑定十大股东 数据
     */
    fun bindHolders(numberList: List<HSF10ShareHolderItem>) {
        if (numberList.isEmpty()) {
            showEmptyState()
            return
        }
        fillChartData(list = numberList)
    }


    private fun showEmptyState() {
        // Hides the chart area rather than clearing it; fillChartData makes it visible again on
        // the next good response.
        chartContainer.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    /**
     * 填充图表数据
     */
    private fun fillChartData(list: List<HSF10ShareHolderItem>) {
        emptyView.visibility = View.GONE
        chartContainer.visibility = View.VISIBLE
        shareNumberBean.items.clear()
        val size = list.size
        for (i in 0 until size) {

            //股东持股比例
            val itemBean = F10ChartItemBean(
                    list[i].holderRatio.toFloat(),
                    0f,
                    list[i].holderName
            )

            shareNumberBean.items.add(itemBean)
        }

        // The chart draws from the same bean that onChartPress later reads, which keeps press
        // indices in step with the bars.
        chartView.setData(shareNumberBean)
    }


    private fun setupListeners() {
        // Start and move both go to onChartPress so the marker follows the finger; a pause leaves
        // the marker where it is.
        mEventView.setOnPressListener(object : PressListener {
            override fun onPressStart(x: Float, y: Float) {
                onChartPress(x, y)
            }

            override fun onPressMove(x: Float, y: Float) {
                onChartPress(x, y)
            }

            override fun onPressPause(x: Float, y: Float) {
                /* nothing */
            }

            override fun onPressEnd() {
                val event = TrackEvent(1600, 239)
                // Example: circula 1 reports the name 十大流通股东; any value other than 0 or 1 reports
                // the event without a name property.
                if (circula == 0) {
                    event.addProperty("name", "十大股东")
                } else if (circula == 1) {
                    event.addProperty("name", "十大流通股东")
                }
                EventFacade.report(event)
                pressView.hidePress()
            }
        })

        // A plain tap hides the press marker, just as the end of a press does.
        mEventView.setOnEventViewClickListener(object : EventView.OnEventViewClickListener {
            override fun onEventViewClick(x: Float, y: Float) {
                pressView.hidePress()
            }
        })
    }

    fun onChartPress(x: Float, y: Float) {
        if (pressView == null) return

        if (shareNumberBean.items.isEmpty()) return
        // The index must be valid both for the items and for the chart's x offsets; otherwise the
        // press is ignored.
        val index = chartView.getIndexAt(x)
        if (index !in shareNumberBean.items.indices || index !in chartView.getChartXOffset().indices) return

        val top = chartView.getChartStartY()
        val bottom = chartView.getChartEndY()
        val offsetY = 0f
        val leftMargin = chartView.getLeftMargin()
        // The marker's x is the bar's chart offset shifted right by 35dp.
        val offsetx =  DisplayUtils.dipToPxFloat(35f)
        val mF10ChartItem = shareNumberBean!!.items[index]
        pressView.showPress(
            offsetx  + chartView.getChartXOffset()[index],top,bottom,offsetY,mF10ChartItem, 2,0f,
            leftMargin)
    }

    @SuppressLint("InflateParams", "RtlHardcoded")
    private fun showSelectPopup(timesList: List<HSF10ShareHolderTimes>) {
        // Inflated with no parent because the view becomes the popup's content; a new popup is
        // built each time it opens.
        val menuView = LayoutInflater.from(context).inflate(R.layout.menu_finance_indicator_list, null) as ViewGroup
        val selectLayout: ViewGroup = menuView.findViewById(R.id.finance_filter_container)!!
        val upArrow: ImageView = menuView.findViewById(R.id.iv_up)!!
        val downArrow: ImageView = menuView.findViewById(R.id.iv_down)!!
        bottomIndicatorWindow = PopupWindowWithMask(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        if (popDataList.size > 0) {
            val size = popDataList.size
            for (i in 0 until size) {
                val menuItem = LayoutInflater.from(context).inflate(R.layout.item_finance_indicator, menuView, false) as ViewGroup
                // The row's position is stored as its tag so the click handler can read back which
                // date was chosen.
                menuItem.setTag(i)
                val indicatorLabel: CheckedTextView = menuItem.findViewById(R.id.tv_finance_indicator)!!
                indicatorLabel.text = popDataList[i]
                indicatorLabel.isChecked = i == selectedIndex
                // The divider is hidden on the last row only.
                if (i == popDataList.size - 1) {
                    menuItem.findViewById<View>(R.id.line)!!.visibility = View.GONE
                }
                selectLayout.addView(menuItem)
                menuItem.setOnClickListener { v ->
                    bottomIndicatorWindow.dismiss()
                    // Selection reloads the holders for that timestamp and passes the same
                    // timestamp and index to the outside listener.
                    selectedIndex = v.tag as Int
                    selectTextView.text = popDataList[selectedIndex]
                    loadShareHolders(reportTimestamp = timesList[selectedIndex].reportTimestamp)
                    itemSelectListener?.onItemSelected(timesList[selectedIndex].reportTimestamp, selectedIndex)

                    EventFacade.report(TrackEvent(1600, 240))
                }
            }

            // A transparent background, with an interceptor that returns false so touches take
            // their normal path.
            bottomIndicatorWindow.setBackgroundDrawable(ColorDrawable(0))
            bottomIndicatorWindow.isFocusable = true
            bottomIndicatorWindow.isOutsideTouchable = false
            bottomIndicatorWindow.setTouchInterceptor { _, _ -> false }
            // Expected popup height: 44dp per date plus 9dp. Example at density 3 with 4 dates: 4
            // × 132 + 27 = 555 px.
            val height = popDataList.size * ChartDisplayUtils.dpToPx(context, 44f) + DisplayUtils.dipToPxFloat(9f).toInt()
            val location = ChartDisplayUtils.getWindowLocation(selectArrowView)
            val x = ChartDisplayUtils.dpToPx(context, 15f)
            val y = ChartDisplayUtils.dpToPx(context, 15f)
            // 下方空间足够时向下弹出，否则向上弹出
            if (DisplayUtils.getScreenHeightCompat(context) - location[1] > height) {
                upArrow.visibility = View.VISIBLE
                downArrow.visibility = View.GONE
                // With RIGHT gravity, x is measured in from the right edge, so the popup sits 15dp
                // from that edge.
                bottomIndicatorWindow.showAtLocation(menuView, Gravity.TOP or Gravity.RIGHT, x, location[1] + y)
            } else {
                upArrow.visibility = View.GONE
                downArrow.visibility = View.VISIBLE
                bottomIndicatorWindow.showAtLocation(menuView, Gravity.TOP or Gravity.RIGHT, x, location[1] - height - y)
            }
        }
    }

    override fun isAlive(): Boolean {
        // Reports the view as alive whenever it has a non-null context.
        return context != null
    }

    /**
     * Lets a host learn which report date the user picked in the popup.
     */
    interface OnItemSelectListener{
        fun onItemSelected(reportTimestamp: Long, index: Int)
    }

    private var itemSelectListener : OnItemSelectListener?=null
    /**
     * Only one listener is held; each call replaces the one before.
     */
    fun setOnItemClickListener(onItemClickListener : OnItemSelectListener){
        this@F10CNTopTenShareHoldersView.itemSelectListener = onItemClickListener
    }

}
