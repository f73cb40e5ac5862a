/*
 * Shows one quote-center tab as expandable groups, each holding the first five rows of a ranked
 * quote list; the "listType" argument picks either the bond groups or the OC groups. onCreate
 * reads that argument and builds the group titles, onCreateView builds the views once, and the
 * first show fetches every group and registers a color-change receiver. Each round of responses is
 * collected in pendingPortfolios and copied into portfolioCache, the map handed to the adapter,
 * once four callbacks have arrived. OC tabs also refresh their index header every second while
 * visible; onShow starts this and onHide or onDestroy stops it.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.chartsetting.StockPreferences as StockStorageHelp
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.ExpandableTitleAdapter
import com.sollenex.android.stockmodule.quotecenter.adapter.GroupedRecyclerAdapter
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.MarketIndexView
import com.sollenex.util.StockUtils
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.content.ContentObservable
import rx.functions.Action0
import rx.functions.Action1

class QuoteListFragment : BaseLazyTabFragment() {

    companion object {
        /**
         * The type is stored under "listType", the key initTitleList reads back in onCreate.
         */
        fun newInstance(listType: String): QuoteListFragment {
            val fragment = QuoteListFragment()
            val bundle = Bundle()
            bundle.putString("listType", listType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var appBar: AppBarLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ExpandableTitleAdapter? = null
    private var tabHeader: MarketIndexView? = null
    /**
     * Counts finished requests, successes and errors alike, in the current round; requestAllLists
     * resets it.
     */
    private var loadedCount = 0
    /**
     * Non-null only while polling; startPolling checks it so a second schedule is never created.
     */
    private var pollSubscription: Subscription? = null

    private var listType = "LIST_TYPE_BOND"
    private var titleList = ArrayList<String>()

    /**
     * Never reassigned: onListLoaded clears and refills this same map in place, then notifies the
     * adapter that received it.
     */
    private var portfolioCache = HashMap<String, ArrayList<OldPortFolio>>()
    /**
     * Keyed by group title and never cleared, so a group whose latest response failed or came back
     * empty keeps its previous rows.
     */
    private var pendingPortfolios = HashMap<String, ArrayList<OldPortFolio>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, because initViews passes titleList and listType to the
        // adapter.
        initTitleList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater,container,savedInstanceState)
        // contentView survives view recreation, so inflation and binding run only once. The header is
        // still set up on every call.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_quote_center_item_bond_oc, container, false)
            initViews()
            bindRootView()
        }
        setupHeader("quote")
        return contentView
    }

    override fun onFirstShow() {
        requestAllLists()
        registerColorReceiver()
    }

    override fun onShow() {
        startPolling()
    }

    override fun onHide() {
        stopPolling()
    }

    /**
     * Title order fixes the group index used by getRecordKey and the expanded states; any other
     * listType leaves the list empty, so no requests are sent and a round never completes.
     */
    private fun initTitleList() {
        listType = arguments?.getString("listType") ?: "LIST_TYPE_BOND"
        titleList.clear()
        if (listType == "LIST_TYPE_BOND") {
            titleList.add("逆回购")
            titleList.add("可转债")
            titleList.add("国债")
            titleList.add("企债")
        } else if (listType == "LIST_TYPE_OC") {
            titleList.add("做市股票涨幅榜")
            titleList.add("做市股票跌幅榜")
            titleList.add("协议股票涨幅榜")
            titleList.add("协议股票跌幅榜")
        }
    }

    /**
     * Used both as the adapter's tab label and as the "tab" property of the pull-to-refresh event.
     */
    private fun getTabTitle(): String {
        return if (listType == "LIST_TYPE_BOND")
            getString(R.string.quote_center_tab_title_bond)
        else
            getString(R.string.quote_center_tab_title_oc)
    }

    private fun bindRootView() {
        // Scheduled with this tab's listType; requestList cancels it on the first successful
        // response.
        EmptyStateManager.getInstance().schedule(listType, contentView!!)
    }

    /**
     * Reads one saved flag per group index 0 to 3, matching the four titles; before anything is
     * saved, only group 0 defaults to expanded.
     */
    private fun initFavoriteStates() {
        val states = ArrayList<Boolean>()
        for (i in 0..3) {
            states.add(
                StockStorageHelp.getAccountStockStorage()
                    .getBoolean(getRecordKey(i), if (i == 0) true else false)
            )
        }
        adapter?.setExpandedStates(states)
        // Every expand or collapse is written straight back, so the state survives the next load.
        adapter?.setOnGroupToggleListener(object : GroupedRecyclerAdapter.OnGroupToggleListener {
            override fun onGroupExpanded(groupIndex: Int) {
                saveSelectedState(groupIndex, true)
            }

            override fun onGroupCollapsed(groupIndex: Int) {
                saveSelectedState(groupIndex, false)
            }
        })
    }

    private fun saveSelectedState(groupIndex: Int, state: Boolean) {
        StockStorageHelp.getAccountStockStorage().putBoolean(getRecordKey(groupIndex), state)
    }

    /**
     * The key combines a type code with the group index; every listType other than bond shares
     * code 9.
     */
    private fun getRecordKey(groupIndex: Int): String {
        return if (listType == "LIST_TYPE_BOND") {
            StockStorageHelp.getRecordExpandedKey(5 /* TYPE_BOND */, groupIndex)
        } else {
            StockStorageHelp.getRecordExpandedKey(9 /* TYPE_OC */, groupIndex)
        }
    }

    /**
     * Only OC tabs get the index header, inserted at position 0 so it sits above the app bar's
     * other children.
     */
    private fun addSortHeader() {
        if (context == null) return
        if (listType == "LIST_TYPE_OC") {
            tabHeader = MarketIndexView(context!!, MarketIndexView.getOcIndices(), "CN", marketTag = listType)
            appBar?.addView(tabHeader?.contentView, 0)
        }
    }

    /**
     * The adapter must exist before initFavoriteStates configures it, and appBar must be found
     * before addSortHeader adds to it.
     */
    private fun initViews() {
        adapter = ExpandableTitleAdapter(titleList, portfolioCache, getTabTitle(), listType)
        initFavoriteStates()

        refreshLayout = contentView?.findViewById(R.id.smart_refresh_layout)
        appBar = contentView?.findViewById(R.id.appBarLayout)
        addSortHeader()
        recyclerView = contentView?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter
        // Zero durations stop the full notifyDataSetChanged refreshes from animating.
        recyclerView?.itemAnimator?.addDuration = 0L
        recyclerView?.itemAnimator?.changeDuration = 0L
        recyclerView?.itemAnimator?.moveDuration = 0L
        recyclerView?.itemAnimator?.removeDuration = 0L
        // Load-more is off; a pull reports a tracking event and then reloads the header and every
        // group.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setOnRefreshListener(object : com.scwang.smartrefresh.layout.listener.OnRefreshListener {
            override fun onRefresh(it: com.scwang.smartrefresh.layout.api.RefreshLayout) {
                val event = TrackEvent(2800, 22)
                event.addProperty("tab", getTabTitle())
                EventFacade.report(event)
                refresh()
            }
        })
        setupHeader("quote")
    }

    private fun registerColorReceiver() {
        // A stock color change triggers the same reload as a pull.
        addSubscription(ContentObservable.fromLocalBroadcast(
            context,
            IntentFilter("com.sollenex.android.action.stockColorChanged")
        )
            .subscribe(object : Action1<Intent> {
                override fun call(intent: Intent?) {
                    refresh()
                }
            }))
    }

    /**
     * Synchronized because the poll callback calls stopPollingIfHidden on the io worker thread,
     * while onShow and onHide run on the main thread.
     */
    @Synchronized
    private fun startPolling() {
        if (listType == "LIST_TYPE_OC" && pollSubscription == null) {
            // First tick after one second, then one each second after that.
            pollSubscription = ThreadPools.ioWorker
                .schedulePeriodically(object : Action0 {
                    override fun call() {
                        // Polls only while both this fragment and its parent, if there is one, are
                        // marked visible; the header refresh is posted to the UI thread.
                        if (userVisibleHint && (parentFragment == null || parentFragment!!.userVisibleHint)) {
                            activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    refreshTabHeader()
                                }
                            })
                        } else {
                            // A hidden tab ends its own poll; the next onShow starts a new one.
                            stopPollingIfHidden()
                        }
                    }
                }, 1, 1, TimeUnit.SECONDS)
        }
    }

    @Synchronized
    private fun stopPollingIfHidden() {
        // Visibility is checked again inside the lock before stopping.
        if (!(userVisibleHint && (parentFragment == null || parentFragment!!.userVisibleHint))) {
            stopPolling()
        }
    }

    @Synchronized
    private fun stopPolling() {
        pollSubscription?.unsubscribe()
        // Cleared so startPolling's null check allows a new subscription.
        pollSubscription = null
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }

    private fun refreshTabHeader() {
        // Each tick refreshes only when StockUtils.shouldRefreshQuotes allows it, so ticks can
        // pass with no request.
        if (StockUtils.shouldRefreshQuotes()) {
            tabHeader?.refresh()
        }
    }

    override fun onTabReselected() {
        // Reselecting the tab expands the app bar, jumps to the first row and starts a refresh
        // animation with no delay.
        resetAppBarOffset()
        scrollToTop()
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    override fun refresh() {
        tabHeader?.refresh()
        requestAllLists()
    }

    private fun requestAllLists() {
        // Starts a new round; every matching title below issues one request, and each later counts
        // once in onListLoaded.
        loadedCount = 0
        for (title in titleList) {
            when (title) {
                "做市股票涨幅榜" -> requestList("xsbin", "percent", "desc", title)
                "做市股票跌幅榜" -> requestList("xsbin", "percent", "asc", title)
                "协议股票涨幅榜" -> requestList("xsbno", "percent", "desc", title)
                "协议股票跌幅榜" -> requestList("xsbno", "percent", "asc", title)
                "可转债" -> requestList("convert", "percent", "desc", title)
                "国债" -> requestList("national", "percent", "desc", title)
                "企债" -> requestList("corp", "percent", "desc", title)
                "逆回购" -> requestList("repurchase", "name", "asc", title)
            }
        }
        // The requests above are still sent; when offline, the error message is only shown if the
        // activity implements the holder interface.
        if (!NetworkUtils.isNetworkAvailable(context) && activity is QuoteCenterContainerFragment.IErrorMessageHolder) {
            (activity as QuoteCenterContainerFragment.IErrorMessageHolder).showErrorMessage(ResourceUtil.getString(R.string.net_error))
        }
    }

    private fun requestList(type: String, orderBy: String, order: String, title: String) {
        // Each group asks for page 1 with five rows in the "CN" market, sorted by the given field
        // and direction.
        StockClientManager.instance().basicApi.screenStockQuotes(
            type,
            "CN",
            null,
            orderBy,
            order,
            1,
            5,
            object : ResponseListener<ArrayList<OldPortFolio>> {
                override fun onResponse(response: ArrayList<OldPortFolio>) {
                    // Cancelled on any success, even an empty list.
                    EmptyStateManager.getInstance().cancel(listType)
                    storePortfolios(response, title)
                    onListLoaded()
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    // Failures still count, so one failed group does not stop the others from
                    // showing.
                    onListLoaded()
                }
            })
    }

    private fun storePortfolios(portfolios: ArrayList<OldPortFolio>, title: String) {
        // An empty result is dropped, so the group keeps its earlier rows.
        if (portfolios.isEmpty()) return
        pendingPortfolios[title] = portfolios
    }

    private fun onListLoaded() {
        loadedCount++
        if (loadedCount >= 4) {
            portfolioCache.clear()
            portfolioCache.putAll(pendingPortfolios)
            adapter?.notifyDataSetChanged()
            refreshLayout?.finishRefresh()
        }
    }

    private fun resetAppBarOffset() {
        // Works only when the app bar is in a CoordinatorLayout with an AppBarLayout.Behavior;
        // otherwise nothing changes.
        val lp = appBar?.layoutParams
        if (lp is CoordinatorLayout.LayoutParams) {
            val behavior = lp.behavior
            if (behavior is AppBarLayout.Behavior) {
                // When the bar is collapsed its offset is negative. Setting it to zero
                // restores the expanded position.
                behavior.topAndBottomOffset = 0
            }
        }
    }

    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Acts only once refreshLayout exists and pageId is "quote"; otherwise it posts a retry to the
     * root view, which does nothing while the view is still null.
     */
    fun setupHeader(pageId: String) {
        if (refreshLayout != null && ("quote" == pageId)) {
            if (MethodProviderLocator.getMethodProvider() == null) return
            val pageName = MethodProviderLocator.getMethodProvider().getLabel(pageId)
            val headerView =
                MethodProviderLocator.getMethodProvider().createView(pageId, pageName, activity)
            // The nullable cast leaves header null when no header is installed, and the calls
            // below skip it.
            val header = refreshLayout?.refreshHeader as StockContainerHeader?
            if (null != headerView) {
                header?.addCustomView(headerView)
                // The custom view's offset becomes the header height.
                val customHeight = header?.getCustomViewOffset(headerView)
                setHeaderHeight(customHeight)
                if (AppRouter.isXueqiuApp() && header?.headView is SnowballRefreshHeader) {
                    val minHeaderHeight = (header.headView as SnowballRefreshHeader).defaultMinHeight
                    // Example: a 60 minimum height over a 120 custom height gives a drag rate of
                    // 0.5, so the pull can only reach the header's minimum height.
                    val APPHeaderHeight = minHeaderHeight / customHeight!!
                    refreshLayout?.setHeaderMaxDragRate(APPHeaderHeight)
                    refreshLayout?.setHeaderTriggerRate(1f)
                } else {
                    refreshLayout?.setHeaderMaxDragRate(0.1f)
                    refreshLayout?.setHeaderTriggerRate(1f)
                }
                // The ad-show listener reports this pageId only when app info is available.
                if (header?.headView is SnowballRefreshHeader && AppRouter.isXueqiuApp()) {
                    (header.headView as SnowballRefreshHeader).setAdListener(object :
                        SnowballRefreshHeader.AdShowListener {
                        override fun onAdShow() {
                            if (null !== AppRouter.getAppInfo())
                                AppRouter.getAppInfo().reportAdShow(pageId)
                        }

                    })
                }
            } else {
                // With no custom view, the header is reset to 52 height, a drag rate of 1 and a
                // trigger rate of 3.
                header?.reset()
                setHeaderHeight(52f)
                refreshLayout?.setHeaderMaxDragRate(1f)
                refreshLayout?.setHeaderTriggerRate(3f)
            }
        } else {
            view?.post(object : Runnable {
                override fun run() {
                    setupHeader("quote")
                }
            })
        }
    }

    /**
     * A null height, which happens when no header is present, leaves the current height unchanged.
     */
    private fun setHeaderHeight(customHeight: Float?) {
        if (customHeight != null)
            refreshLayout?.setHeaderHeight(customHeight)
    }
}
