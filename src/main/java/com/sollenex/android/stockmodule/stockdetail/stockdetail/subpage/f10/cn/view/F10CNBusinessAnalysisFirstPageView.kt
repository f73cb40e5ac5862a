/*
 * A card that shows how a stock's main business breaks down. Once bind supplies a quote and an
 * activity, it requests finance data and groups each report's business lists by classification
 * standard and report date. It then draws a pie chart for the selected grid tab and report. Two
 * indices drive each redraw: tabIndex, set by the switch-button grid, picks the standard's map,
 * and position, set inside the pie view, picks the report date. Both listeners funnel into
 * showPieChart, which also refreshes the title. bind must run before loadFinanceData, because the
 * request dereferences stockQuote with !!.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.widget.DINTextView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.f10.GridSwitchBtn
import com.sollenex.android.stockmodule.model.finance.FinanceBean
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.F10CNBusinessAnalysisActivity
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.BusinessPieDataBuilder
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.GridSwitchBtnFactory
import com.sollenex.android.stockmodule.view.ExpandableTextView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.DateUtil
import com.sollenex.stock.StockDetailNavigator
import com.sollenex.temp.stock.Stock
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNBusinessAnalysisFirstPageView : FrameLayout {
    private val titleView: TabTitleView by bindView(R.id.title_view)
    private val gridSwitchBtnView: GridSwitchBtnView by bindView(R.id.switch_btn_view)
    private val mainBusinessView: F10CNBusinessPieChartView by bindView(R.id.business_view)
    private val industryNameTv: DINTextView by bindView(R.id.industry_name)
    private val mainBusinessTv: ExpandableTextView by bindView(R.id.main_business)

    private var stockQuote: StockQuote? = null
    private var activity: Activity? = null

    /**
     * Index of the selected grid button; showPieChart maps 0 to standard 2, 1 to standard 1 and 2
     * to standard 3.
     */
    private var tabIndex: Int = 0
    /**
     * Index into reportTitles, chosen in the pie view; it is kept when the grid tab changes, so
     * every tab shows the same report date.
     */
    private var position = 0

    private var tabNames: Array<String>? = null
    private var tabData: List<GridSwitchBtn>? = null

    /**
     * Distinct formatted report dates, in the order they first appear in the response; position
     * indexes this list.
     */
    private val reportTitles = ArrayList<String>()
    /**
     * Each of the three maps goes from a formatted report date to the business list of one
     * classification standard.
     */
    private val businessMapStandard1: MutableMap<String, MutableList<FinanceBean.BusinessListItem>> = HashMap()
    private val businessMapStandard2: MutableMap<String, MutableList<FinanceBean.BusinessListItem>> = HashMap()
    private val businessMapStandard3: MutableMap<String, MutableList<FinanceBean.BusinessListItem>> = HashMap()

    /**
     * Every constructor inflates the same layout and binds the title with an empty subtitle, so
     * the header is usable before any data arrives.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.widget_f10_cn_business_analysis, this)
        setupTitle("")
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.widget_f10_cn_business_analysis, this)
        setupTitle("")
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_f10_cn_business_analysis, this)
        setupTitle("")
    }

    /**
     * Re-reads the tab names and rebinds the title bar. Its click opens the detailed analysis
     * screen and reports a tracking event, but only once a quote has been bound.
     */
    private fun setupTitle(title: String) {
        tabNames = resources.getStringArray(R.array.stock_detail_cn_f10_business)
        titleView.bind(resources.getString(R.string.stock_business_analysis), title, true, object : TabTitleView.ClickListener {
            override fun onClick(v: View) {
                val stockQuote = stockQuote
                if (stockQuote != null) {
                    F10CNBusinessAnalysisActivity.start(
                        context, stockQuote)
                    val event = TrackEvent(1600, 228)
                    event.addProperty("name", resources.getString(R.string.stock_business_analysis))
                    event.addProperty("type", stockQuote.type.toString())
                    EventFacade.report(event)
                }
            }
        })
    }

    /**
     * Picking a report in the pie view stores its position and redraws with the current tabIndex
     * rather than the index received, so the standard stays the same.
     */
    private fun setupPieListener(){
        mainBusinessView.setOnSwitchListener(object : F10CNBusinessPieChartView.OnSwitchListener{
            override fun onTabSelected(index: Int) {
                this@F10CNBusinessAnalysisFirstPageView.position = index
                showPieChart(tabIndex)
                val event = TrackEvent(1600, 231)
                EventFacade.report(event)
            }
        })
    }

    /**
     * The fields are assigned first because the listeners and loadFinanceData read them. tabData
     * is set before the listener that dereferences it with !! can fire.
     */
    fun bind(stockQuote: StockQuote, activity: Activity) {
        this.stockQuote = stockQuote
        this.activity = activity
        val productButton = GridSwitchBtnFactory.productIndustryRegionButtons()
        tabData = productButton
        gridSwitchBtnView.setData(stockQuote, productButton, 3)
        gridSwitchBtnView.setItemClickListener(object : GridSwitchBtnView.ItemSelectListener {
            override fun onItemSelected(index: Int) {
                this@F10CNBusinessAnalysisFirstPageView.tabIndex = index
                showPieChart(index)
                val event = TrackEvent(1600, 230)
                event.addProperty("name", tabData!!.get(index).tabName)
                EventFacade.report(event)
            }
        })
        setupTitle("")
        setupPieListener()
        loadFinanceData()
    }

    fun loadFinanceData() {
        // On success the response is classified first and shown second, since showPieChart reads
        // the maps that classification fills. On error it is only logged, and the view keeps
        // whatever it showed before.
        StockClientManager.instance().getBasicApi().getBusinessFinance(stockQuote!!.symbol, false, 5, StockUtils.convertType(stockQuote!!.type), object : ResponseListener<FinanceBean> {
            override fun onResponse(bean: FinanceBean?) {
                classifyBusinessLists(bean)
                showBusinessData(bean)
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                LogManager.error(e)
            }
        })
    }

    // Groups each report's business lists by classification standard, keyed by the formatted report date.
    private fun classifyBusinessLists(bean: FinanceBean?) {
        bean?.list?.takeIf { it.size > 0 }?.apply {
            for (item in this) {
                for (tag in item.classList) {
                    // The date is formatted inside the inner loop, so a report with an empty
                    // classList adds no title.
                    val title = DateUtil.formatDate(item.reportDate!!, "yyyy-MM-dd")
                    if(!reportTitles.contains(title)){
                        reportTitles.add(title)
                    }
                    if (tag.classStandard == 1) {
                        // Only the first list seen for a given date and standard is kept; later
                        // entries with the same date are ignored.
                        if (item.reportDate != null && !businessMapStandard1.containsKey(title)) {
                            businessMapStandard1[title] = tag.businessList
                        }
                    } else if (tag.classStandard == 2) {
                        if (item.reportDate != null && !businessMapStandard2.containsKey(title)) {
                            businessMapStandard2[title] = tag.businessList
                        }
                    } else if (tag.classStandard == 3) {
                        if (item.reportDate != null && !businessMapStandard3.containsKey(title)) {
                            businessMapStandard3[title] = tag.businessList
                        }
                    }

                }
            }
        }

    }

    /**
     * The pie is drawn only when the response has reports, while the industry and main-business
     * texts are set for any non-null bean. A null bean leaves the whole view unchanged.
     */
    private fun showBusinessData(bean: FinanceBean?) {
        if (bean != null) {
            val list = bean.list
            if (list != null && list.isNotEmpty()) {
                showPieChart(tabIndex)
            }
        }
        if (bean != null) {
            setOtherView(bean)
        }
    }


    private fun showPieChart(index: Int) {
        val businessHint = context.resources.getString(R.string.stock_f10_cn_business_hint)
        // Worked example: tab 1 reads businessMapStandard1, and with three report titles and
        // position 2 it shows the list stored under the third date. An index outside 0 to 2 draws
        // nothing but still updates the title.
        when (index) {
            0 -> {
                if(hasData(reportTitles,businessMapStandard2)){
                    // hasData has already confirmed that position is within reportTitles and that
                    // the list under that date is non-empty, so the lookup here is in range.
                    val businessList = businessMapStandard2[reportTitles[position]]
                    val incomeText = BusinessPieDataBuilder.formatTotalOperatingIncome(businessList)
                    val pieSlices = BusinessPieDataBuilder.buildIncomeRatioPieData(businessList)
                    // The total-income text and the ratio slices are both derived from the same
                    // list, then passed together with the full title list so the pie view can
                    // offer report switching.
                    mainBusinessView.updateData(reportTitles,false,activity,businessHint,tabData!![index].tabName,incomeText,pieSlices,businessList,4)
                }else {
                    // With no data, null titles, slices and list and an empty income string are
                    // passed in place of real values, keeping only the hint and tab name.
                    mainBusinessView.updateData(null,false,activity,businessHint,tabData!![index].tabName,"",null,null,4)
                }

            }
            1 -> {
                if(hasData(reportTitles,businessMapStandard1)){
                    val businessList = businessMapStandard1[reportTitles[position]]
                    val incomeText = BusinessPieDataBuilder.formatTotalOperatingIncome(businessList)
                    val pieSlices = BusinessPieDataBuilder.buildIncomeRatioPieData(businessList)
                    mainBusinessView.updateData(reportTitles,false,activity,businessHint,tabData!![index].tabName,incomeText,pieSlices,businessList,4)
                }else {
                    mainBusinessView.updateData(null,false,activity,businessHint,tabData!![index].tabName,"",null,null,4)
                }
            }
            2 -> {
                if(hasData(reportTitles,businessMapStandard3)){
                    val businessList = businessMapStandard3[reportTitles[position]]
                    val incomeText = BusinessPieDataBuilder.formatTotalOperatingIncome(businessList)
                    val pieSlices = BusinessPieDataBuilder.buildIncomeRatioPieData(businessList)
                    mainBusinessView.updateData(reportTitles,false,activity,businessHint,tabData!![index].tabName,incomeText,pieSlices,businessList,4)
                }else {
                    mainBusinessView.updateData(null,false,activity,businessHint,tabData!![index].tabName,"",null,null,4)
                }
            }
        }
        // The subtitle is always the first report date, whichever position is selected.
        if (reportTitles.isNotEmpty()) {
            setupTitle(reportTitles[0])
        }
    }

    /**
     * Missing business or industry text falls back to "--".
     */
    private fun setOtherView(bean: FinanceBean?) {
        if (bean == null) {
            return
        }
        mainBusinessTv.text = if (TextUtils.isEmpty(bean.mainOperationBusiness)) "--" else bean.mainOperationBusiness
        val indName = if (bean.industry == null || TextUtils.isEmpty(bean.industry.getIndName())) "--" else bean.industry.getIndName()
        industryNameTv.text = indName
        // The industry name uses the theme's level-1 text colour when productName is empty and the
        // fixed colour resource otherwise.
        val color = if (TextUtils.isEmpty(bean.productName)) ResourceUtil.getThemeColor(R.attr.attr_blk_level1,
                context.theme)
        else ResourceUtil.getColor(R.color.color3B7EEE)
        industryNameTv.setTextColor(color)
        // A tap opens the industry as a stock detail page only when both its code and name are
        // non-empty, passing fixed source arguments.
        industryNameTv.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View) {
                if(!TextUtils.isEmpty(bean.industry?.getIndCode()) && !TextUtils.isEmpty(bean.industry?.getIndName())){
                    StockDetailNavigator.openStockDetail(
                        context,
                        Stock(bean.industry!!.getIndName(), bean.industry!!.getIndCode()),
                        "extra_come_from_type",
                        "0714",
                        null
                    )
                }

            }

        })
        // Tapping the main-business text switches ExpandableTextView between its collapsed and
        // expanded states.
        mainBusinessTv.setOnClickListener(object : OnClickListener{
            override fun onClick(view: View) {
                mainBusinessTv.toggle()
            }
        })
    }

    // True when the selected report date has a non-empty business list in the given map.
    private fun hasData(reportTitles:List<String>,map: MutableMap<String, MutableList<FinanceBean.BusinessListItem>>):Boolean{
        // The position bound check protects against a position left over from a longer title list.
        // For example, position 4 with only two titles returns false instead of throwing.
        if (reportTitles.isNotEmpty() && map.isNotEmpty() && position < reportTitles.size) {
            val businessList = map[reportTitles[position]]
            return businessList != null && businessList.isNotEmpty()
        }
        return false
    }

}
