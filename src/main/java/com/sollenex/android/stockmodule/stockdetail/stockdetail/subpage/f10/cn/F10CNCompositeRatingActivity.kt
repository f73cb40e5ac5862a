/*
 * Shows a stock's composite analyst rating and a paged list of research reports in one scrolling
 * list. onCreate reads the stock from the intent extra written by start, sets the title, builds
 * the RecyclerView with a header holding the rating bar, empty view, earning forecast and two
 * section titles, then calls loadData. loadData rebinds the header and sends two independent
 * requests. The rating response switches between the rating bar and its empty view. The reports
 * response fills the reports list that backs the adapter. Tapping a row opens that report through
 * the app bridge and records a tracking event.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.stock.StockModuleBaseActivity
import com.sollenex.android.stockmodule.model.StockReport
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeRating
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10CompositeRatingAdapter
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeEarningForecastView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeRatingBarView
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.CustomLoadMoreView
import com.sollenex.android.stockmodule.view.StockEmptyView
import com.sollenex.android.stockmodule.view.TabTitleView
import com.sollenex.temp.stock.StockQuote
import com.sollenex.util.StockUtils

class F10CNCompositeRatingActivity : StockModuleBaseActivity() {
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private var adapter: F10CompositeRatingAdapter? = null
    private var ratingTitleView: TabTitleView? = null
    private var reportTitleView: TabTitleView? = null
    private var ratingBarView: F10CNCompositeRatingBarView? = null
    private var emptyView: StockEmptyView? = null
    private var earningForecastView: F10CNCompositeEarningForecastView? = null

    /**
     * Page index of the latest reports request, sent with a page size of 20.
     */
    private var currentPage = 1

    /**
     * Replaced by readIntent when the intent carries a stock; otherwise the default quote stays,
     * and its symbol decides whether any request is sent.
     */
    private var stockQuote = StockQuote()
    /**
     * Rows shown by the adapter and indexed by openReport; a fresh load replaces them and a
     * load-more appends to them.
     */
    private val reports: MutableList<StockReport> = ArrayList()

    companion object {
        fun start(context: Context, quote: StockQuote?) {
            val intent = Intent(context, F10CNCompositeRatingActivity::class.java)
            // Stored under the same key that readIntent checks for.
            intent.putExtra("extra_stock", quote)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_f10_cn_composite_rating)

        // readIntent has to run first: setupTitle reads stockQuote, and initRecyclerView hands
        // stockQuote to the adapter when it builds it.
        readIntent()
        setupTitle()
        initRecyclerView()
        loadData(false)
    }

    private fun initRecyclerView() {
        // 线性布局
        val layoutManager = CommonLinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        layoutManager.isSmoothScrollbarEnabled = true
        layoutManager.isAutoMeasureEnabled = true
        recyclerView.layoutManager = layoutManager

        // 新建
        adapter = F10CompositeRatingAdapter(stockQuote)
        // 顶部
        val topView = LayoutInflater.from(this).inflate(R.layout.stock_detail_f10_cn_composite_rating_header,
                recyclerView, false)
        ratingTitleView = topView.findViewById(R.id.composite_rating_title)
        ratingBarView = topView.findViewById(R.id.composite_rating_bar)
        emptyView = topView.findViewById(R.id.composite_rating_empty)
        earningForecastView = topView.findViewById(R.id.composite_earning_forecast_view)
        reportTitleView = topView.findViewById(R.id.composite_report_title)

        adapter!!.addHeaderView(topView)
        adapter!!.setEmptyView(R.layout.empty_view, recyclerView)
        // Keeps the header on screen together with the empty layout while there are no reports, so
        // the rating section still shows.
        adapter!!.setHeaderAndEmpty(true)
        adapter!!.setLoadMoreView(CustomLoadMoreView())

        // 翻页
        adapter!!.setOnLoadMoreListener({

            // Load-more goes through the same loadData path, so it also rebinds the header and
            // refetches the ratings before it asks for the next page.
            loadData(true)
        }, recyclerView)

        recyclerView.adapter = adapter
        //item点击事件
        adapter!!.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            openReport(position)
        }
    }

    private fun bindHeader() {
        ratingTitleView!!.bind(resources.getString(R.string.stock_f10_cn_composite_rating),
                "", false, null)
        reportTitleView!!.bind(resources.getString(R.string.stock_f10_cn_composite_report), "", false, null)
        earningForecastView!!.bindStockQuote(stockQuote, true, true)
    }

    private fun openReport(position: Int) {
        val stockReport = reports[position]
        // Without an app bridge the tap does nothing and no event is tracked.
        if (AppRouter.getAppBridge() == null || stockReport == null) {
            return
        }
        AppRouter.getAppBridge().openStockPage(this, stockQuote,
                stockReport.statusId, stockReport.pubDate, stockReport.title)

        // 行为采集
        TrackEvent(1600, 11).let {
            // Every property is sent as a string; pos is the tapped row's index in reports.
            it.addProperty("symbol", stockQuote.symbol)
            it.addProperty("status_id", stockReport.statusId.toString())
            it.addProperty("type", stockQuote.type.toString())
            it.addProperty("pos", position.toString())
            EventFacade.report(it)
        }
    }


    /**
     * Called with false from onCreate and with true from the load-more listener; the flag only
     * affects the reports request.
     */
    private fun loadData(isLoadMore: Boolean) {
        // 头部
        bindHeader()

        // 评级
        fetchRating()

        // 研报
        fetchReports(isLoadMore)
    }

    private fun fetchRating() {
        // With no symbol nothing is requested, so the rating bar and the empty view keep their
        // layout defaults.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }

        // 开始请求
        val api = StockClientManager.instance().getBasicApi()
        api.getCompositeRatings(StockUtils.marketType(stockQuote.type), stockQuote.symbol, object : ResponseListener<List<F10CNCompositeRating>> {

            override fun onResponse(result: List<F10CNCompositeRating>?) {
                handleRating(result)
            }

            private fun handleRating(ratings: List<F10CNCompositeRating>?) {
                // A null or empty list is handled the same way as a failed request: the empty view
                // is shown instead of the bar.
                if (ratings != null && ratings.isNotEmpty()) {
                    updateEmptyState(false)
                    ratingBarView!!.setRatings(ratings)
                } else {
                    updateEmptyState(true)
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                updateEmptyState(true)
            }
        })
    }

    /**
     * Keeps the empty view and the rating bar exclusive, so exactly one of them is visible after
     * each rating response.
     */
    private fun updateEmptyState(isEmpty: Boolean) {
        emptyView!!.visibility = if (isEmpty) View.VISIBLE else View.GONE
        ratingBarView!!.visibility = if (isEmpty) View.GONE else View.VISIBLE

    }

    private fun fetchReports(isLoadMore: Boolean) {
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return
        }

        // Example: the first load requests page 1, and two later load-more calls request pages 2
        // and 3.
        currentPage = if (!isLoadMore) {
            1
        } else {
            currentPage + 1
        }

        // 开始请求
        val api = StockClientManager.instance().getBasicApi()
        api.getLatestReportsPaged(stockQuote.symbol, currentPage, 20, object : ResponseListener<ArrayList<StockReport>> {

            override fun onResponse(result: ArrayList<StockReport>?) {
                handleReports(result)
            }

            private fun handleReports(resultList: ArrayList<StockReport>?) {

                // Runs before the empty check, so the load-more footer is settled even when the
                // page brings no rows.
                finishLoadMore()
                // A null or empty page leaves reports and the adapter untouched, so a fresh load
                // that returns nothing keeps the rows already shown.
                if (resultList.isNullOrEmpty()) {
                    return
                }

                if (resultList != null && resultList.size > 0) {
                    if (isLoadMore) {
                        reports.addAll(resultList)

                    } else {
                        // On a fresh load the old rows are dropped, so rows from earlier pages do
                        // not survive a reload.
                        reports.clear()
                        reports.addAll(resultList)
                    }

                    if (reports.size > 0) {
                        // The adapter receives the activity's own reports list, the same list that
                        // openReport indexes.
                        adapter!!.setNewData(reports)
                        adapter!!.loadMoreComplete()
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }

            // On a failure only the load-more footer is settled; the rows already shown stay as
            // they are.
            override fun onErrorResponse(error: SNBFClientException) {
                finishLoadMore()
            }
        })
    }

    /**
     * Called from both the success and the error path of the reports request; the ?. skips it
     * while the adapter has not been built.
     */
    private fun finishLoadMore() {
        adapter?.apply {
            loadMoreComplete()
            loadMoreEnd(true)
            setEnableLoadMore(false)
        }
    }


    private fun setupTitle() {
        val title = resources.getString(R.string.stock_f10_cn_composite_rating_title)
        // The stock name fills the placeholder in the title resource; without the extra, the name
        // comes from the default StockQuote.
        val formattedTitle = String.format(title, stockQuote.name)
        setTitle(formattedTitle)
    }

    private fun readIntent() {
        // The extra is read only when it is present, so an intent without it keeps the default
        // quote.
        if (intent != null && intent.hasExtra("extra_stock")) {
            stockQuote = intent.getParcelableExtra<StockQuote>("extra_stock")!!
        }
    }
}
