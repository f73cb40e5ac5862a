/*
 * Shows an expandable, grouped list of screened portfolios for each fund type, with
 * pull-to-refresh, an account-opening banner and a refresh header that can carry a provided ad
 * view. onCreate builds the fund types, onCreateView inflates and binds once, and the first show
 * registers a color broadcast and starts loading. Each load requests page 1 of every type; each
 * reply is stored per type, and when every type has answered, that state is copied into the
 * collections the adapter holds. The expanded or collapsed state of each group is kept in account
 * storage by group index.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockModuleManager
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.model.FundType
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.FundPortfolioAdapter
import com.sollenex.android.stockmodule.quotecenter.adapter.GroupedRecyclerAdapter
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.chartsetting.StockPreferences as StockStorageHelp
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import rx.android.content.ContentObservable

/**
 * 股票行情--期货国内
 */
class QuoteCenterFuturesDomesticFragment : BaseLazyTabFragment() {

    /**
     * Bound in bindViews; updateRefreshHeader keeps retrying until this is set.
     */
    private var refreshLayout: SmartRefreshLayout? = null

    // 期货开户横幅
    private var openLayout: RelativeLayout? = null
    private var closeView: ImageView? = null
    private var openTextView: TextView? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: FundPortfolioAdapter? = null
    /**
     * Counts replies to the current round, whether success or error; checkLoadComplete compares it
     * with the number of fund types to see when the round is done.
     */
    private var loadedCount: Int = 0



    /**
     * Filled in onCreate; its indices are the group positions used for expanded-state keys and
     * request order.
     */
    private var fundTypeListCache = ArrayList<FundType>()



    /**
     * The adapter holds this list and displayedPortfoliosByType by reference, so both are changed
     * in place with clear and addAll, never reassigned.
     */
    private var displayedFundTypes = ArrayList<FundType>()


    /**
     * 每个基金下的投资组合
     */
    private var portfoliosByType = HashMap<FundType, ArrayList<OldPortFolio>>()


    /**
     * Copy of portfoliosByType made only when a round of requests completes, so results from part
     * of a round are not shown.
     */
    private var displayedPortfoliosByType = HashMap<FundType, ArrayList<OldPortFolio>>()



    companion object {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initFundTypes()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // contentView is reused across view recreation, so views, adapter and skin state are bound
        // only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_quote_center_item_futures_domestic, container, false)

            bindViews()
            // Registers contentView under the key that the first successful response cancels.
            attachSkinView()

        }

        // Runs on every view creation, not only the first, so the header ad setup is redone each
        // time.
        updateRefreshHeader("quote")

        return contentView
    }


    override fun onFirstShow() {
        // Every local broadcast with this action reloads all fund types.
        registerColorReceiver()

        reloadData()

    }


    override fun onShow() {
        updateOpenBanner()
    }


    override fun onTabReselected() {
        scrollToTop()
        // Starts a refresh with no delay, which calls the refresh listener and reloads data just
        // as a pull does.
        refreshLayout?.autoRefresh(0 ,0 , 0.05f, false)
    }


    private fun registerColorReceiver() {
        addSubscription(ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe {
                    reloadData()
                })
    }


    private fun attachSkinView() {
        val stateManager = EmptyStateManager.getInstance()
        stateManager.schedule("MARKET_FUTURE_DOMESTIC", contentView!!)
    }


    private fun initFundTypes() {
        fundTypeListCache.clear()
        fundTypeListCache.addAll(createFundTypes())
    }


    /**
     * One flag per fund type: the stored value, defaulting to expanded for index 0 and collapsed
     * otherwise; with the single type from createFundTypes this gives [stored value or true].
     */
    private fun restoreCheckedStates() {
        val checkedList = ArrayList<Boolean>()

        repeat(fundTypeListCache.size) { index ->
            val isExpand = (index == 0)   // default 展开第一项
            checkedList.add(StockStorageHelp.getAccountStockStorage().getBoolean(tabKey(index), isExpand))
        }

        adapter?.setExpandedStates(checkedList)
    }


    /**
     * Called by the adapter's toggle listener, so each group's state is stored under the key for
     * its position.
     */
    private fun saveItemChecked(index : Int, isExpand : Boolean) {
        StockStorageHelp.getAccountStockStorage().putBoolean(tabKey(index), isExpand)
    }


    /**
     * The key uses the localized tab title plus "4" and the index, so changing that string
     * resource or the group order changes which stored state is read.
     */
    private fun tabKey(index: Int) : String {
        return StockStorageHelp.formatRecordExpandedKey(getString(R.string.quote_center_tab_title_futures_domestic) + "4", index)
    }


    private fun bindViews() {
        openLayout = contentView?.findViewById(R.id.rl_futures_open)
        closeView = contentView?.findViewById(R.id.iv_close)
        openTextView = contentView?.findViewById(R.id.tv_futures_open)

        // The adapter receives the displayed collections themselves; checkLoadComplete later fills
        // them and calls notifyDataSetChanged.
        adapter = FundPortfolioAdapter(displayedFundTypes, displayedPortfoliosByType).apply {
            setOnGroupToggleListener(object : GroupedRecyclerAdapter.OnGroupToggleListener{
                override fun onGroupExpanded(groupPosition: Int) {
                    saveItemChecked(groupPosition, true)
                }


                override fun onGroupCollapsed(groupPosition: Int) {
                    saveItemChecked(groupPosition, false)
                }


            })
        }

        // 初始化状态,
        restoreCheckedStates()

        recyclerView = contentView?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter

        // Zero durations make expand, collapse and data changes appear without animation.
        recyclerView?.itemAnimator?.addDuration = 0
        recyclerView?.itemAnimator?.changeDuration = 0
        recyclerView?.itemAnimator?.moveDuration = 0
        recyclerView?.itemAnimator?.removeDuration = 0


        refreshLayout = contentView?.findViewById(R.id.smart_refresh_layout)
        // Only pull-to-refresh is used; each type loads one page of 20.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener {
            val event = TrackEvent(2800, 22)
            event.addProperty("tab", getString(R.string.quote_center_tab_title_futures_domestic))
            EventFacade.report(event)

            reloadData()
        }
    }


    /**
     * 更新开户横幅
     */
    private fun updateOpenBanner() {
        // A null or empty URL hides the banner; so does a true stored futures status, which the
        // close button sets.
        val url = StockStorageHelp.getFuturesStatusInUrl("")

        if (url.isNullOrEmpty() || StockStorageHelp.isFuturesStatus(context, false)) {
            openLayout?.visibility = View.GONE
            return
        }

        openLayout?.visibility = View.VISIBLE

        // Listeners are set again on each onShow, capturing the URL read during that call.
        closeView?.setOnClickListener {
            openLayout?.visibility = View.GONE
            StockStorageHelp.setFuturesStatus(context, true)

            val e = TrackEvent(2800, 261)
            e.addProperty("tab", getString(R.string.quote_center_tab_title_futures_domestic))
            EventFacade.report(e)
        }

        openTextView?.setOnClickListener {
            // With no context the tap neither opens the URL nor reports the event.
            context?.let {
                DefaultUrlOpener.open(it, url)

                val e = TrackEvent(2800, 262)
                e.addProperty("tab", getString(R.string.quote_center_tab_title_futures_domestic))
                EventFacade.report(e)
            }
        }
    }


    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }


    private fun reloadData() {
        requestFundPages()
    }


    private fun requestFundPages() {
        // Reset loaded count
        loadedCount = 0

        // Request each pageType data
        for (i in fundTypeListCache.indices) {
            // Replies can arrive in any order; completion is tracked by count, and each reply is
            // keyed by the fundType it was requested for.
            requestPortfolios(fundTypeListCache[i], 1, 20)
        }
    }

    /**
     * Returns a new list with one fund type; its parentType and type are passed to screenFunds.
     */
    private fun createFundTypes(): List<FundType> {
        val fundType = FundType().apply {
            type = 46
            parentType = 4
            typeName = "商品期货"
        }

        val list = ArrayList<FundType>()

        list.add(fundType)

        return list
    }


    private fun requestPortfolios(fundType: FundType?, pageIndex: Int, pageSize: Int) {
        if (fundType == null) {
            return
        }

        // Asks for results sorted by "percent" in descending order.
        StockModuleManager.getInstance().basicApi.screenFunds(fundType.parentType, fundType.type, "percent", "desc", pageIndex, pageSize, object : ResponseListener<ArrayList<OldPortFolio>> {
            override fun onResponse(response: ArrayList<OldPortFolio>) {
                // Any successful reply clears the empty state set in attachSkinView, even when the
                // list is empty.
                EmptyStateManager.getInstance().cancel("MARKET_FUTURE_DOMESTIC")

                putPortfolios(response, fundType)

                checkLoadComplete()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                // Errors still count toward completion, so the refresh finishes and the earlier
                // data stays on screen.
                ErrorNotifier.showError(exception)

                checkLoadComplete()
            }
        })
    }


    /**
     * With one fund type the first reply makes loadedCount 1, which is at least 1, so the
     * displayed data is replaced and the refresh ends; with three types only the third reply does
     * this.
     */
    private fun checkLoadComplete() {
        loadedCount++
        val hasMore = (loadedCount >= fundTypeListCache.size)
        if (hasMore) {
            displayedFundTypes.clear()
            displayedFundTypes.addAll(fundTypeListCache)

            displayedPortfoliosByType.clear()
            displayedPortfoliosByType.putAll(portfoliosByType)

            adapter?.notifyDataSetChanged()
            refreshLayout?.finishRefresh()
        }
    }



    private fun putPortfolios(portfolios : ArrayList<OldPortFolio>, fundType : FundType) {
        // An empty reply keeps whatever list this type had from an earlier load.
        if (portfolios.isEmpty()) return

        val lists = portfolios
        portfoliosByType[fundType] = lists
    }


    fun updateRefreshHeader(pageId : String) {
        // If refreshLayout is not bound yet or another page id is passed, the call is posted to
        // the view's queue with "quote"; when view is null, nothing is posted.
        if (refreshLayout == null || pageId != "quote") {
            view?.post {
                updateRefreshHeader("quote")
            }
            return
        }

        // Without a provider the header is left unchanged.
        val provider = MethodProviderLocator.getMethodProvider() ?: return
        val key = provider.getLabel(pageId)
        val ad = provider.createView(pageId, key, activity)
        val sth = refreshLayout?.refreshHeader as StockContainerHeader?
        if (ad != null) {
            sth?.addCustomView(ad)
            val h = sth?.getCustomViewOffset(ad)
            // The header height becomes the ad view's offset; a null offset leaves the height as
            // it is.
            setHeaderHeight(h)
            if (!AppRouter.isXueqiuApp() || sth?.headView !is SnowballRefreshHeader) {
                // When this AppRouter app check fails or the header is not a
                // SnowballRefreshHeader, dragging is limited to a tenth of the header height.
                refreshLayout?.setHeaderMaxDragRate(0.1f)
                refreshLayout?.setHeaderTriggerRate(1f)
            } else {
                val snowballHead = sth?.headView as SnowballRefreshHeader
                val originalHeaderHeight = snowballHead.defaultMinHeight
                // Example: a default min height of 60 and an offset of 120 give a max drag rate of
                // 0.5, so the drag reaches only the original header height.
                val minDragFactor = originalHeaderHeight / h!!
                refreshLayout?.setHeaderMaxDragRate(minDragFactor)
                refreshLayout?.setHeaderTriggerRate(1f)
            }
            if (sth?.headView is SnowballRefreshHeader && AppRouter.isXueqiuApp()) {
                val shh = sth.headView as SnowballRefreshHeader
                // Ad shows are reported with this pageId through HeaderAdShowListener.
                shh.setAdListener(HeaderAdShowListener(pageId))
            }
        } else {
            // Without an ad the header goes back to height 52, drag rate 1 and trigger rate 3.
            sth?.reset()
            setHeaderHeight(52f)
            refreshLayout?.setHeaderMaxDragRate(1f)
            refreshLayout?.setHeaderTriggerRate(3f)
        }
    }


    /**
     * A null height is ignored.
     */
    private fun setHeaderHeight(headerH:Float?) {
        if (headerH != null) {
            refreshLayout?.setHeaderHeight(headerH)
        }

    }
}
