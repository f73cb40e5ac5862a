package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.util.TextFormatter
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.model.F10HoldDetailBean
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.stockdetail.view.TabList3View
import com.sollenex.android.stockmodule.util.NumberFormatUtils
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.temp.stock.StockQuote
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Shows the selected stock's institutional holders for one report date and one holder category, as
 * a three-column list that starts collapsed at 11 rows. Data comes from the basic API, and the
 * dates in each response fill the date switcher in the title.
 */
class F10CNInstitutionHoldStockView : FrameLayout, Liveness {

    private val switchBtnView by bindView<GridSwitchBtnView>(R.id.switch_btn_view)
    private val tabHeader by bindView<TabList3View>(R.id.tab_header)
    private val emptyView by bindView<StockEmptyView>(R.id.empty_view)
    private val contentData by bindView<LinearLayout>(R.id.ll_content)
    private val controller by bindView<LinearLayout>(R.id.rv_controller)
    private val mRecyclerView by bindView<RecyclerView>(R.id.hold_stock_rl)
    private val expandView by bindView<F10CNExpandView>(R.id.expand_view)
    private val mSwitchTitle by bindView<SwitchTitleView>(R.id.institution_hold_title)

    private var adapter: HoldStockAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Index from the category button grid, passed to parseDetailList as the type, where 0 to 5
     * pick one of the bean's six holder lists.
     */
    private var selectedType = 0
    /**
     * Position in timeItems of the chosen report date; reloadSelected reads it when the category
     * changes.
     */
    private var selectedTimeIndex = 0
    private var activity: Activity? = null
    private var stockQuote = StockQuote()

    /**
     * Formatted report dates shown by the title switcher, filled once from the first response that
     * has times and reused afterwards.
     */
    var popDataList: ArrayList<String> = arrayListOf()
    private var switchBtns: List<GridSwitchBtn> = emptyList()
    private var detailItems: List<F10HoldDetailBean.DetailItemBean> = emptyList()
    private var timeItems: ArrayList<F10HoldDetailBean.TimeItem> = arrayListOf()
    /**
     * Extra header added to contentData, kept so that addTabHeader adds it only once.
     */
    private var addedTabHeader: TabList3View? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.widget_f10_cn_institution_hold_stock_view, this)
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.widget_f10_cn_institution_hold_stock_view, this)
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.widget_f10_cn_institution_hold_stock_view, this)
        init()
    }

    /**
     * Runs from every constructor after inflation, so the adapter exists before setData or
     * showLimitedData use it with !!.
     */
    fun init() {
        layoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = layoutManager
        adapter = HoldStockAdapter(context)
        mRecyclerView.adapter = adapter
    }

    /**
     * Every call installs a new listener that captures this response's times, so a switch index is
     * resolved against the latest date list.
     */
    private fun setupSwitchTitle(list: ArrayList<String>, times: List<F10HoldDetailBean.TimeItem>) {
        val title = resources.getString(R.string.stock_f10_cn_institution_hold)
        mSwitchTitle.setData(title, list, activity)
        mSwitchTitle.setOnSwitchListener(object : SwitchTitleView.OnSwitchListener {
            override fun onSwitch(index: Int) {
                selectedTimeIndex = index
                // The new report date starts collapsed.
                expandView.reset()
                requestHoldData(times[index].value, selectedType)
            }
        })
    }

    /**
     * With 11 rows or fewer the toggle is hidden and the full list is already shown. Above that,
     * both the controller row and the toggle flip the state, and the toggle's returned value
     * decides between the full and the cut list.
     */
    private fun setupExpandButton() {
        if (detailItems.size <= 11) {
            expandView.visibility = GONE
        } else {
            expandView.visibility = VISIBLE
            controller.setOnClickListener {
                showLimitedData(expandView.toggleExpanded())
            }
            expandView.setOnClickListener {
                showLimitedData(expandView.toggleExpanded())
            }
        }
    }

    /**
     * Must be called before any data appears: it sets the quote and host activity, builds the
     * category buttons and fires the first request with time 0 and type 0.
     */
    fun bind(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity

        this.switchBtns = GridSwitchBtnFactory.institutionalHoldersButtons()
        switchBtnView.setData(stockQuote, this.switchBtns, 3)

        switchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(index: Int) {
                selectedType = index
                reloadSelected(index)
            }
        })

        // The times in this first response fill timeItems and the date switcher, which later
        // category and date changes depend on.
        requestHoldData(0, 0)
    }

    /**
     * Before any response has filled timeItems the index is out of range, so a category tap then
     * requests nothing.
     */
    private fun reloadSelected(index: Int) {
        expandView.reset()
        if (selectedTimeIndex < timeItems.size) {
            requestHoldData(timeItems[selectedTimeIndex].value, index)
        }
    }

    /**
     * The type is not sent to the API; it is captured for the callback so that parseDetailList
     * picks the matching holder list from the full response.
     */
    private fun requestHoldData(time: Long, type: Int) {
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }
        val basicApi = StockClientManager.instance().getBasicApi()
        // This view is passed as the listener's host, and isAlive reports whether its activity is
        // still usable. Errors are only printed, so the previous content stays on screen.
        basicApi.getCnOrgHoldingDetailByTime(stockQuote.symbol, time, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(t: JsonObject?) {
                handleResponse(t)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                error.printStackTrace()
            }

            fun handleResponse(jsonObject: JsonObject?) {
                if (jsonObject != null) {
                    val dataJson = jsonObject.getAsJsonObject("data")
                    // A missing "data" object or one that serializes to "{}" is treated the same
                    // as no response and shows the empty state.
                    if (dataJson == null || dataJson.toString() == "{}") {
                        showEmpty()
                    } else {
                        val data = GsonHolder.get().fromJson(dataJson, F10HoldDetailBean::class.java)
                        setData(parseDetailList(data, type))
                    }
                } else {
                    showEmpty()
                }
            }

        })
    }

    fun showEmpty() {
        tabHeader.visibility = GONE
        controller.visibility = GONE
        emptyView.visibility = VISIBLE
    }

    @SuppressLint("SimpleDateFormat")
    private fun setTimeSelectData(timeItem: ArrayList<F10HoldDetailBean.TimeItem>) {
        timeItems = timeItem
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        // The guard fills popDataList only when it is empty, so later responses pass new TimeItems
        // alongside the old formatted labels. For example, with 4 times the list gets 4
        // "yyyy-MM-dd" strings, each read from the value as epoch milliseconds in the default time
        // zone.
        if (popDataList.size <= 0) {
            for (i in timeItem.indices) {
                val value = timeItem[i].value
                val format = simpleDateFormat.format(Date(timeItem[i].value))
                popDataList.add(format)
            }
        }
        setupSwitchTitle(popDataList, timeItem)
    }

    /**
     * Updates the date switcher as a side effect when the bean has times, then returns the list
     * for the type. Any type outside 0 to 5 returns a new empty list, which setData shows as
     * empty.
     */
    fun parseDetailList(bean: F10HoldDetailBean, type: Int): ArrayList<F10HoldDetailBean.DetailItemBean> {
        var list: ArrayList<F10HoldDetailBean.DetailItemBean> = ArrayList()
        if (null != bean.times && bean.times.size > 0) {
            val times = bean.times
            setTimeSelectData(times)
        }
        when (type) {
            0 -> list = bean.fund_items
            1 -> list = bean.social_items
            2 -> list = bean.insurance_items
            3 -> list = bean.qfii_items
            4 -> list = bean.broker_items
            5 -> list = bean.other_items
        }
        return list
    }

    /**
     * A non-empty list stores detailItems, starts collapsed and sets up the toggle. An empty list
     * shows the empty view and clears the adapter.
     */
    fun setData(array: ArrayList<F10HoldDetailBean.DetailItemBean>) {
        if (array.size > 0) {
            emptyView.visibility = GONE
            tabHeader.setTexts("机构名称", "持股数", "占流通股比")
            tabHeader.visibility = VISIBLE

            controller.visibility = VISIBLE
            detailItems = array
            showLimitedData(false)
            setupExpandButton()
            // Guarded by addedTabHeader, so repeated loads do not stack more headers in
            // contentData.
            addTabHeader(contentData)
        } else {
            emptyView.visibility = VISIBLE
            tabHeader.visibility = GONE
            expandView.visibility = GONE
            adapter!!.setItems(array)
        }
    }

    private fun addTabHeader(layout: LinearLayout) {
        if (addedTabHeader != null) {
            return
        }
        val tabListLayout = TabList3View(context)
        addedTabHeader = tabListLayout
        tabListLayout.setTexts("机构名称", "持股数", "占流通股比")
        layout.addView(tabListLayout)
    }

    /**
     * Colors the whole text with the theme's level-1 text color, looked up on each call.
     */
    private fun getTitleColorText(text: String): CharSequence {
        val color =
                ResourceUtil.getThemeColor(R.attr.attr_text_level1_color, context!!.theme)
        return createColorSpan(text, color)
    }

    private fun createColorSpan(text: String, color: Int): CharSequence {
        val spannableString = SpannableString(text)
        // The span covers the text from 0 to its length. With the exclusive flags, text later
        // inserted at either edge does not take the color.
        spannableString.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    // Collapsed state shows only the first 11 rows
    fun showLimitedData(isExpandFirstExpand: Boolean) {
        // Example: with 15 items, false shows subList(0, 11), the first 11 rows, and true shows
        // all 15. With 9 items both show all 9. The subList is a view backed by detailItems, not a
        // copy.
        if (isExpandFirstExpand || detailItems.size <= 11) {
            adapter!!.setItems(detailItems)
        } else {
            adapter!!.setItems(detailItems.subList(0, 11))
        }
    }


    inner class HoldStockViewHolder : RecyclerView.ViewHolder {
        private val tabList: TabList3View

        constructor(itemView: View) : super(itemView) {
            tabList = itemView.findViewById<TabList3View>(R.id.tab_list)!!
        }

        /**
         * Columns are the institution or fund name, the held share count through TextFormatter,
         * and the float-share ratio with "%" appended.
         */
        fun bindData(data: F10HoldDetailBean.DetailItemBean) {
            val left = getTitleColorText(data.org_name_or_fund_name)
            val center = getTitleColorText(TextFormatter.formatNumber(data.held_num.toDouble()))
            val right = getTitleColorText(NumberFormatUtils.formatNumber(data.to_float_shares_ratio) + "%")
            tabList.setTexts(left, center, right)
        }
    }

    inner class HoldStockAdapter(private val context: Context) : RecyclerView.Adapter<HoldStockViewHolder>() {

        private var items: List<F10HoldDetailBean.DetailItemBean> = ArrayList()

        override fun onBindViewHolder(holder: HoldStockViewHolder, position: Int) {
            val detailItem = items[position]
            holder.bindData(detailItem)
            // Tapping any row flips the same expanded state as the toggle and controller, so a
            // click on a visible row can also collapse the list.
            holder.itemView.setOnClickListener {
                showLimitedData(expandView.toggleExpanded())
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HoldStockViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_institution_hold_stock, parent, false)
            return HoldStockViewHolder(view)
        }

        override fun getItemCount(): Int {
            return if (items.isNotEmpty()) items.size else 0
        }

        /**
         * Replaces the list reference and redraws every row; no diff is computed.
         */
        fun setItems(data: List<F10HoldDetailBean.DetailItemBean>) {
            items = data
            notifyDataSetChanged()
        }
    }

    /**
     * False before bind sets an activity, and once that activity is finishing or destroyed.
     */
    override fun isAlive(): Boolean {
        val host = activity
        return host != null && !host.isFinishing && !host.isDestroyed
    }

    companion object
}
