/*
 * Shows a stock's industry, concept, big-event and company sections. bind() looks up the child
 * views inside the inflated layout, wires the titles and expand toggles, sets section visibility
 * by market and requests the data. The data reply fills the concept and industry lists, their code
 * lists and the company view. fetchPercents then asks for percents for those codes and, on reply,
 * writes them into the list items and renders the grids. startRefresh repeats the percent requests
 * every five seconds during the stock's market trading hours, posting back to the UI thread. bind
 * must run first, since nearly every method reads stockQuote and the looked-up views with !!.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.model.HSF10Company
import com.sollenex.android.stockmodule.model.HSF10Concept
import com.sollenex.android.stockmodule.model.HSF10Industry
import com.sollenex.android.stockmodule.stockdetail.BigEventActivity
import com.sollenex.android.stockmodule.stockdetail.ConceptListActivity
import com.sollenex.android.stockmodule.stockdetail.view.F10CompanyInfoView
import com.sollenex.android.stockmodule.stockdetail.view.F10GridView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseFragment
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils
import rx.Subscription
import rx.functions.Action0
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Implements Liveness so that this view can be handed to each HostBoundListener; the lists and
 * code lists below are shared by the data callback, the percent callback and the refresh timer.
 */
class F10IndustryView : FrameLayout, Liveness {

    /**
     * Each constructor inflates fragment_f10_industry, which holds these four sections; the
     * sections reuse the same child ids, so every lookup below is scoped to its own container.
     */
    private val conceptContainer: ViewGroup by bindView(R.id.hs_f10_concept_wrapper)
    private val industryContainer: ViewGroup by bindView(R.id.hs_f10_industry_wrapper)
    private val bigEventContainer: ViewGroup by bindView(R.id.hs_big_event)
    private val companyContainer: F10CompanyInfoView by bindView(R.id.hs_f10_company)
    /**
     * Titles, grids and empty views are null until bind looks them up.
     */
    private var industryTitle: TabTitleView? = null
    private var conceptTitle: TabTitleView? = null
    private var bigEventTitle: TabTitleView? = null

    private var industryGrid: F10GridView? = null
    private var conceptGrid: F10GridView? = null
    private var bigEventView: F10StockBigEventView? = null
    private var conceptEmptyView: View? = null
    private var industryEmptyView: View? = null
    private var bigEventEmptyView: View? = null
    /**
     * Class names read from "industry_class" and "concept_class" in the data reply; they are
     * passed to the grids and to the concept list screen.
     */
    private var conceptF10Name: String? = null
    private var industryF10Name: String? = null

    private var hostFragment: AppBaseFragment? = null

    /**
     * Reports false before bind and whenever the host fragment reports it is not alive.
     */
    override fun isAlive(): Boolean = hostFragment?.isAlive() ?: false

    private var stockQuote: StockQuote? = null
    /**
     * Handle of the periodic percent refresh; startRefresh replaces it on every call.
     */
    private var subscription: Subscription? = null
    private var companyData: HSF10Company? = null

    private var conceptExpandContainer: View? = null
    private var conceptExpandName: TextView? = null
    private var conceptExpandArrow: ImageView? = null

    private var industryExpandContainer: View? = null
    private var industryExpandName: TextView? = null
    private var industryExpandArrow: ImageView? = null

    /**
     * The expanded flags survive data reloads and percent refreshes, so the expand views read them
     * to pick the label instead of resetting them.
     */
    private var conceptExpanded: Boolean = false
    private var industryExpanded: Boolean = false
    /**
     * A list longer than this gets an expand toggle, and while collapsed it shows at most this
     * many entries.
     */
    private val visibleCount = 4 // 未展示时行数

    /**
     * Codes in reply order, rebuilt on each data reply; the refresh timer and the concept title
     * click read them later.
     */
    private val industryCodes = ArrayList<String>()
    private val conceptCodes = ArrayList<String>()

    /**
     * Replaced whole on each data reply, while the percent callbacks change the items in place.
     */
    private var concepts: List<HSF10Concept> = emptyList()
    private var industries: List<HSF10Industry> = emptyList()

    /**
     * Inflating here means the child views exist before bind looks them up.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.fragment_f10_industry, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.fragment_f10_industry, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        inflate(context, R.layout.fragment_f10_industry, this)
    }

    /**
     * setUpTitles() -> setUpExpandViews() -> setUpVisibility() -> bindBigEvent() -> requestData()
     */
    fun bind(hostFragment: AppBaseFragment, stockQuote: StockQuote) {
        // Both fields are set before any lookup, because setUpVisibility, bindBigEvent and
        // requestData all read stockQuote with !!.
        this.stockQuote = stockQuote
        this.hostFragment = hostFragment

        // Each container holds its own empty_view_for_all, so looking up through the container
        // picks that section's copy.
        conceptEmptyView = conceptContainer!!.findViewById(R.id.empty_view_for_all)
        industryEmptyView = industryContainer!!.findViewById(R.id.empty_view_for_all)
        bigEventEmptyView = bigEventContainer!!.findViewById(R.id.empty_view_for_all)

        // The cast throws if the id is missing or names a different view type.
        industryGrid = industryContainer.findViewById<View?>(R.id.hs_f10_grid) as F10GridView
        conceptGrid = conceptContainer!!.findViewById<View?>(R.id.hs_f10_grid) as F10GridView

        bigEventView = bigEventContainer!!.findViewById<F10StockBigEventView?>(R.id.fl_stock_big_event)
        // The register call here is paired with the unregister call in release().
        bigEventView?.register()

        companyContainer!!.setStockQuote(stockQuote)

        setUpTitles()
        setUpExpandViews()
        setUpVisibility()
        bindBigEvent(hostFragment)
        requestData()
    }

    private fun bindBigEvent(hostFragment: AppBaseFragment) {
        // Quotes whose type is not accepted by isBigEventType leave the big-event view unbound;
        // setUpVisibility also hides its container.
        if (!isBigEventType(stockQuote!!.type)) {
            return
        }
        bigEventView?.bind(hostFragment as Fragment, stockQuote!!, "single")
    }

    /**
     * 显示、隐藏模块
     */
    private fun setUpVisibility() {
        val isBigEventType = isBigEventType(stockQuote!!.type)
        bigEventContainer!!.visibility = if (isBigEventType) VISIBLE else GONE
        // Markets that are not CN, US or HK leave the industry and concept containers at whatever
        // visibility the layout gives them.
        if (StockUtils.isCnMarket(stockQuote!!.type) || StockUtils.isUsMarket(stockQuote!!.type)) {
            industryContainer!!.visibility = VISIBLE
            conceptContainer!!.visibility = VISIBLE
        } else if (StockUtils.isHkMarket(stockQuote!!.type)){
            industryContainer!!.visibility = VISIBLE
            conceptContainer!!.visibility = GONE
        }
    }

    private fun setUpTitles() {
        industryTitle = industryContainer!!.findViewById<TabTitleView?>(R.id.hs_f10_title)
        conceptTitle = conceptContainer!!.findViewById<TabTitleView?>(R.id.hs_f10_title)
        bigEventTitle = bigEventContainer!!.findViewById<TabTitleView?>(R.id.hs_big_event_title)
        setTitleClick(TYPE_INDUSTRY)
        setTitleClick(TYPE_CONCEPT)
        setTitleClick(TYPE_BIG_EVENT)
    }

    /**
     * The empty view and the grid are exclusive: isEmpty true shows the placeholder and hides the
     * grid.
     */
    private fun setIndustryVisibility(isEmpty: Boolean) {
        industryEmptyView!!.visibility = if (isEmpty) VISIBLE else GONE
        industryGrid!!.visibility = if (isEmpty) GONE else VISIBLE
    }

    private fun setConceptVisibility(isEmpty: Boolean) {
        conceptEmptyView!!.visibility = if (isEmpty) VISIBLE else GONE
        conceptGrid!!.visibility = if (isEmpty) GONE else VISIBLE
    }

    /**
     * 展开和收起的点击区域
     */
    private fun setUpExpandViews() {
        conceptExpandContainer = conceptContainer!!.findViewById(R.id.expand_container)
        conceptExpandName = conceptContainer.findViewById(R.id.expand_name)
        conceptExpandArrow = conceptContainer.findViewById(R.id.expand_arrow)

        industryExpandContainer = industryContainer!!.findViewById(R.id.expand_container)
        industryExpandName = industryContainer.findViewById(R.id.expand_name)
        industryExpandArrow = industryContainer.findViewById(R.id.expand_arrow)
    }

    /**
     * A null list or one of four items or fewer hides the toggle. For example, six industries
     * while collapsed show the "more" label; a click flips the flag, swaps the arrow and label,
     * and rebuilds the grid. The arrow image is only set on click, so its first look comes from
     * the layout.
     */
    private fun setIndustryExpandView(industries: List<HSF10Industry>?) {
        if (industries != null && industries.size > visibleCount) {
            if (industryExpanded) {
                industryExpandName!!.text = "收起"
            } else {
                industryExpandName!!.text = "更多行业"
            }
            industryExpandContainer!!.visibility = VISIBLE
            // The listener is replaced on every call and captures the list passed in at that time.
            industryExpandContainer!!.setOnClickListener {
                industryExpanded = !industryExpanded
                if (industryExpanded) {
                    industryExpandArrow!!.setImageResource(R.drawable.blue_arrow_up)
                } else {
                    industryExpandArrow!!.setImageResource(R.drawable.blue_arrow_down)
                }

                if (industryExpanded) {
                    industryExpandName!!.text = "收起"
                } else {
                    industryExpandName!!.text = "更多行业"
                }
                updateIndustryGrid(industries)
            }
        } else {
            industryExpandContainer!!.visibility = GONE
        }
    }

    /**
     * Mirrors setIndustryExpandView for concepts, using conceptExpanded and updateConceptGrid.
     */
    private fun setConceptExpandView(concepts: List<HSF10Concept>?) {
        if (concepts != null && concepts.size > visibleCount) {
            if (conceptExpanded) {
                conceptExpandName!!.text = "收起"
            } else {
                conceptExpandName!!.text = "更多所属概念"
            }
            conceptExpandContainer!!.visibility = VISIBLE
            conceptExpandContainer!!.setOnClickListener {
                conceptExpanded = !conceptExpanded
                if (conceptExpanded) {
                    conceptExpandArrow!!.setImageResource(R.drawable.blue_arrow_up)
                } else {
                    conceptExpandArrow!!.setImageResource(R.drawable.blue_arrow_down)
                }

                if (conceptExpanded) {
                    conceptExpandName!!.text = "收起"
                } else {
                    conceptExpandName!!.text = "更多所属概念"
                }
                updateConceptGrid(concepts)
            }
        } else {
            conceptExpandContainer!!.visibility = GONE
        }
    }

    /**
     * 请求基本数据
     */
    private fun requestData() {
        // With a blank symbol no request is made, and the sections keep their layout state.
        if (TextUtils.isEmpty(stockQuote!!.symbol)) {
            return
        }

        // The market string is derived from the quote type and sent along with the symbol.
        val marketStr = StockUtils.getMarket(stockQuote!!.type)
        val stockClientManager = StockClientManager.instance()
        val stockApi = stockClientManager.getApi()

        stockApi.getIndustryF10(
            stockQuote!!.symbol,
            marketStr,
            object : HostBoundListener<JsonObject>(this) {
                override fun onResponse(response: JsonObject?) {
                    parseResponse(response)
                }

                override fun onErrorResponse(error: SNBFClientException) {
                    showEmpty()
                }

                private fun parseResponse(response: JsonObject?) {
                    // A reply without a "data" object empties both sections and hides both
                    // toggles.
                    if (response != null && response.getAsJsonObject("data") != null) {
                        val data = response.getAsJsonObject("data")

                        val conceptJson = data.getAsJsonArray("concept")
                        val industryJson = data.getAsJsonArray("industry")
                        val companyJson = data.getAsJsonObject("company")

                        // A failure reading the class names is only logged; parsing of the arrays
                        // goes on, and the names keep their earlier values.
                        try {
                            industryF10Name = JsonFieldReader.getString(data, "industry_class")
                            conceptF10Name = JsonFieldReader.getString(data, "concept_class")
                        } catch (e: Exception) {
                            LogManager.logError(e)
                        }

                        // A non-empty array shows the grid at once, but the grid is only filled
                        // after the percent reply arrives.
                        if (conceptJson != null && conceptJson.size() > 0) {
                            setConceptVisibility(false)
                            val type: Type = object : TypeToken<List<HSF10Concept>>() {}.type
                            concepts = GsonHolder.getGson()
                                .fromJson(conceptJson.toString(), type)
                            if (!concepts.isEmpty()) {
                                // The codes are cleared before refilling so that repeated replies
                                // do not pile up duplicates.
                                conceptCodes.clear()
                                for (item in concepts) {
                                    conceptCodes.add(item.conceptCode)
                                }
                                fetchPercents(conceptCodes, TYPE_CONCEPT)
                            }
                        } else {
                            // Clearing the codes also stops the refresh timer from requesting
                            // percents for this section.
                            conceptCodes.clear()
                            concepts = emptyList()
                            setConceptVisibility(true)
                        }

                        if (industryJson != null && industryJson.size() > 0) {
                            setIndustryVisibility(false)
                            val type: Type = object : TypeToken<List<HSF10Industry>>() {}.type
                            industries = GsonHolder.getGson().fromJson(industryJson.toString(), type)
                            if (!industries.isEmpty()) {
                                industryCodes.clear()
                                for (item in industries) {
                                    industryCodes.add(item.industryCode)
                                }

                                fetchPercents(industryCodes, TYPE_INDUSTRY)
                            }
                        } else {
                            industryCodes.clear()
                            industries = emptyList()
                            setIndustryVisibility(true)
                        }

                        // The company view is only updated when the reply carries a company
                        // object; otherwise the earlier data stays.
                        if (companyJson != null) {
                            val type: Type = object : TypeToken<HSF10Company>() {}.type
                            companyData = GsonHolder.getGson()
                                .fromJson(companyJson.toString(), type)
                            companyContainer!!.setCompanyData(companyData)
                        }
                    } else {
                        showEmpty()
                    }
                }
            })
    }

    /**
     * Used for failed or malformed replies; passing null to the expand views hides both toggles.
     */
    private fun showEmpty() {
        setConceptVisibility(true)
        setIndustryVisibility(true)
        setIndustryExpandView(null)
        setConceptExpandView(null)
    }

    /**
     * 功能：请求各行业或概念代码对应的百分比
     */
    private fun fetchPercents(list: MutableList<String>, type: String?) {
        // All codes go in one batch request as a comma-joined string, e.g. ["A","B"] becomes
        // "A,B". The type key decides which list receives the results.
        val node: String = TextFormatter.join(list, ",")
        val marketStr = StockUtils.getMarket(stockQuote!!.type)
        val stockClientManager = StockClientManager.instance()
        val stockApi = stockClientManager.getApi()
        stockApi.getForumBatchQuote(node, marketStr, object : HostBoundListener<JsonObject>(this) {
            override fun onResponse(response: JsonObject?) {
                parsePercents(response)
            }

            override fun onErrorResponse(error: SNBFClientException) {
                // A failure on either batch empties both sections, not only the one that was
                // requested.
                showEmpty()
            }

            private fun parsePercents(response: JsonObject?) {
                try {
                    if (response != null) {
                        // If "data" is missing this throws, and the catch below empties both
                        // sections.
                        val percentArray = response.getAsJsonObject("data").getAsJsonArray("items")
                        if (percentArray != null && percentArray.size() > 0) {
                            val size = percentArray.size()
                            for (i in 0 until size) {
                                val percentElement = percentArray.get(i)
                                val percentObject = percentElement.asJsonObject
                                // Each item carries "percent" and "ind_code". The code is matched
                                // against the current list, and the first match wins; codes with
                                // no match are ignored. For example, {ind_code:"X", percent:1.2}
                                // sets 1.2 on the concept whose conceptCode is "X".
                                val percent = percentObject.get("percent").asDouble
                                val percentCode = percentObject.get("ind_code").asString


                                if (TextUtils.equals(type, TYPE_CONCEPT)) {
                                    for (temp in concepts) {
                                        setConceptVisibility(false)
                                        if (TextUtils.equals(temp.conceptCode, percentCode)) {
                                            temp.conceptPercent = percent
                                            break
                                        }
                                    }
                                } else if (TextUtils.equals(type, TYPE_INDUSTRY)) {
                                    for (temp in industries) {
                                        setIndustryVisibility(false)
                                        if (TextUtils.equals(temp.industryCode, percentCode)) {
                                            temp.industryPercent = percent
                                            break
                                        }
                                    }
                                }
                            }
                            // The toggle and the grid are rebuilt once, after all the items have
                            // been applied.
                            if (TextUtils.equals(type, TYPE_CONCEPT)) {
                                setConceptExpandView(concepts)
                                updateConceptGrid(concepts)
                            } else if (TextUtils.equals(type, TYPE_INDUSTRY)) {
                                setIndustryExpandView(industries)
                                updateIndustryGrid(industries)
                            }
                        } else {
                            // An empty items array shows the placeholder only for the section that
                            // was requested.
                            if (TextUtils.equals(type, TYPE_CONCEPT)) {
                                setConceptVisibility(true)
                            } else if (TextUtils.equals(type, TYPE_INDUSTRY)) {
                                setIndustryVisibility(true)
                            }
                        }
                    } else {
                        showEmpty()
                    }
                } catch (e: Exception) {
                    showEmpty()
                    LogManager.logError(e)
                }
            }
        })
    }

    /**
     * Binds a title by its section key. The industry title has no click. The concept title opens
     * ConceptListActivity and reports a track event. The big-event title opens BigEventActivity
     * with the quote and reports a track event.
     */
    private fun setTitleClick(type: String) {
        if (TextUtils.equals(type, TYPE_INDUSTRY)) {
            industryTitle!!.bind("行业", "", false, null)
        } else if (TextUtils.equals(type, TYPE_CONCEPT)) {
            conceptTitle!!.bind(
                "概念",
                "概念解析",
                true,
                object : TabTitleView.ClickListener {
                    override fun onClick(view: View?) {
                        // conceptCodes is read at click time, so the screen gets the codes from
                        // the latest data reply.
                        ConceptListActivity.start(context, stockQuote, conceptCodes, conceptF10Name)
                        val event = TrackEvent(1600, 89)
                        event.addProperty("bar_name", "概念解析")
                        event.addProperty("type", stockQuote?.type.toString())
                        EventFacade.report(event)
                    }
                })
        } else if (TextUtils.equals(type, TYPE_BIG_EVENT)) {
            bigEventTitle!!.bind("大事提醒", "", true, object : TabTitleView.ClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(getContext(), BigEventActivity::class.java)
                    // The quote is passed as a Parcelable extra under "extra_symbol".
                    intent.putExtra("extra_symbol", stockQuote as Parcelable?)
                    context.startActivity(intent)
                    val event = TrackEvent(1600, 116)
                    event.addProperty("type", stockQuote?.type.toString())
                    EventFacade.report(event)
                }
            })
        }
    }

    /**
     * The title is rebound on each render, and the grid then receives only the filtered subset.
     */
    private fun updateIndustryGrid(industries: List<HSF10Industry>?) {
        if (industries != null && !industries.isEmpty()) {
            setTitleClick(TYPE_INDUSTRY)
            val filterData = filterIndustries(industries)
            // The filter can return an empty list when no item has a name; setData and renderItems
            // are then skipped.
            if (filterData != null && !filterData.isEmpty()) {
                industryGrid!!.setData(filterData, industryF10Name, true, stockQuote)
                industryGrid!!.renderItems()
            }
        } else {
            setIndustryVisibility(true)
        }
    }

    private fun updateConceptGrid(concepts: List<HSF10Concept>?) {
        if (concepts != null && !concepts.isEmpty()) {
            setTitleClick(TYPE_CONCEPT)
            val filterData = filterConcepts(concepts)
            if (filterData != null && !filterData.isEmpty()) {
                conceptGrid!!.setData(filterData, conceptF10Name, false, stockQuote)
                conceptGrid!!.renderItems()
            }
        } else {
            setConceptVisibility(true)
        }
    }

    //用于盘中
    fun startRefresh() {
        // Stopping first keeps at most one periodic task scheduled by this view.
        stopRefresh()
        // The first tick is 5 seconds after start, then one every 5 seconds, on
        // ThreadPools.ioWorker.
        subscription = ThreadPools.ioWorker.schedulePeriodically(object : Action0 {
            override fun call() {
                // This runs on the io worker thread, not the UI thread.
                if (stockQuote == null)
                    return

                // && binds tighter than ||, so each market's trading-time check is paired with its
                // own market-type check.
                if (StockUtils.isCnTradingTime() && StockUtils.isCnMarket(stockQuote!!.type) ||
                    StockUtils.isHkTradingTime() && StockUtils.isHkMarket(stockQuote!!.type) ||
                    StockUtils.isUsTradingTime() && StockUtils.isUsMarket(stockQuote!!.type)
                ) {

                    // post moves the requests onto the UI thread, where the lists, code lists and
                    // views are touched.
                    post {
                        if (!conceptCodes.isEmpty()) {
                            fetchPercents(conceptCodes, TYPE_CONCEPT)
                        }
                        if (!industryCodes.isEmpty()) {
                            fetchPercents(industryCodes, TYPE_INDUSTRY)
                        }
                    }
                }
            }
        }, 5, 5, TimeUnit.SECONDS)
    }

    fun stopRefresh() {
        // The field is left set after unsubscribing; startRefresh calls this before scheduling
        // again.
        subscription?.unsubscribe()
    }

    /**
     * 过滤出要显示行业的数据
     * @return 列表为空时返回null，否则返回要显示的行业
     */
    private fun filterIndustries(list: List<HSF10Industry>?): List<HSF10Industry>? {
        // With visibleCount 4: a list of three keeps every named entry; a list of six that is
        // expanded keeps every named entry; a list of six that is collapsed walks only indices 0
        // to 3 and breaks at 4.
        if (list == null || list.isEmpty()) return null

        val filterList: MutableList<HSF10Industry> = ArrayList()
        var i = 0
        val size = list.size
        while (i < size) {
            val industry = list[i]
            // Only entries with a non-empty name are kept. The index still counts unnamed entries,
            // so six items with index 1 unnamed, while collapsed, yield indices 0, 2 and 3, which
            // is three items.
            val isFillData =
                (industry.industrytName != null) && !TextUtils.isEmpty(industry.industrytName)
            // The size tests split three cases: a short list, a long collapsed list and a long
            // expanded list.
            if (size <= visibleCount && isFillData) {
                filterList.add(industry)
            } else if (isFillData) {
                if (size > visibleCount && !industryExpanded) {
                    if (i < visibleCount) {
                        filterList.add(industry)
                    } else {
                        break
                    }
                } else if (size > visibleCount && industryExpanded) {
                    filterList.add(industry)
                }
            }
            i++
        }

        return filterList
    }

    /**
     * 过滤出要显示概念的数据
     * @return 列表为空时返回null，否则返回要显示的概念
     */
    private fun filterConcepts(list: List<HSF10Concept>?): List<HSF10Concept>? {
        // Same rules as filterIndustries, applied to concept names and conceptExpanded.
        if (list == null || list.isEmpty()) return null
        val filterList: MutableList<HSF10Concept> = ArrayList()
        var i = 0
        val size = list.size
        while (i < size) {
            val concept = list[i]
            val isFillData =
                (concept.conceptName != null) && !TextUtils.isEmpty(concept.conceptName)
            if (size <= visibleCount && isFillData) {
                // 少于默认行数，正常显示
                filterList.add(concept)
            } else if (isFillData) {
                // 大于默认行数
                if (size > visibleCount && !conceptExpanded) {
                    if (i < visibleCount) {
                        // 收起状态下，默认显示多少行
                        filterList.add(concept)
                    } else {
                        break
                    }
                } else if (size > visibleCount && conceptExpanded) {
                    filterList.add(concept)
                }
            }
            i++
        }
        return filterList
    }

    /**
     * Reloads the base data, then restarts the periodic percent refresh.
     */
    fun refresh() {
        requestData()
        stopRefresh()
        startRefresh()
    }

    /**
     * Only unregisters the big-event view; the refresh timer is stopped separately through
     * stopRefresh.
     */
    fun release() {
        if (bigEventView != null) {
            bigEventView!!.unregister()
        }
    }

    /**
     * 大事提醒的显示类型
     */
    private fun isBigEventType(type: Int): Boolean {
        // Accepts exactly four type values. The same check gates both the big-event container
        // visibility and its binding.
        return type == 11 || type == 82 || type == 0 || type == 30
    }

    /**
     * Section keys compared with TextUtils.equals to route setTitleClick and the percent parser.
     */
    companion object {
        private const val TYPE_INDUSTRY = "TYPE_INDUSTRY"
        private const val TYPE_CONCEPT = "TYPE_CONCEPT"
        private const val TYPE_BIG_EVENT = "TYPE_BIG_EVENT"
    }

}
