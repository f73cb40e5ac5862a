/*
 * Shows a quote-center page of four collapsible ranked stock lists, picked by the list type passed
 * to create, and keeps them filled from the quote API. Each load sends four requests and buffers
 * their replies in portfoliosRsp by title. Only after four callbacks, whether successes or
 * failures, is the buffer copied into the map the adapter was built with and the list redrawn.
 * Pull-to-refresh, scroll-to-top and local colour-change broadcasts all lead to refreshData. For
 * the OC type, an index header is added to the app bar and refreshed by a one-second timer whose
 * life follows visibility, resume and stop.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.base.fragment.BaseQuoteFragment
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.chartsetting.StockPreferences as StockStorageHelp
import com.sollenex.android.stockmodule.model.OldPortFolio
import com.sollenex.android.stockmodule.quotecenter.adapter.ExpandableTitleAdapter
import com.sollenex.android.stockmodule.quotecenter.adapter.GroupedRecyclerAdapter
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.view.MarketIndexView
import com.sollenex.util.StockUtils
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.content.ContentObservable
import rx.functions.Action0
import rx.functions.Action1

class QuoteCenterItemBondOCFragment : BaseQuoteFragment(), LifecycleObserver {
    private var refreshLayout: SmartRefreshLayout? = null
    private var appBarLayout: AppBarLayout? = null
    private var filterView: MarketIndexView? = null

    private var recyclerView: RecyclerView? = null
    private var adapter: ExpandableTitleAdapter? = null
    private var loadedCount = 0
    private var timerSubscription: Subscription? = null

    /**
     * Stays "LIST_TYPE_BOND" until onCreate reads the arguments, so a visibility callback that
     * arrives earlier cannot start the OC-only timer.
     */
    private var listType = "LIST_TYPE_BOND"
    /**
     * Holds the four section titles in display order. loadAllTabs matches each title to its
     * request, and initListType leaves this list empty for any list type other than the two known
     * ones.
     */
    private val titleList = ArrayList<String>()
    /**
     * This is the map handed to the adapter. It is never replaced, only cleared and refilled in
     * place once every request of a load has answered.
     */
    private val portfolios = HashMap<String, ArrayList<OldPortFolio>>()
    /**
     * Collects replies by title during a load. Entries are overwritten but never removed, so a
     * title whose latest reply was empty or failed keeps its earlier rows.
     */
    private val portfoliosRsp = HashMap<String, ArrayList<OldPortFolio>>()

    companion object {

        // Stores the list type under "listType", the key that initListType reads back in onCreate.
        fun create(listType: String): QuoteCenterItemBondOCFragment {
            val fragment = QuoteCenterItemBondOCFragment()
            val bundle = Bundle()
            bundle.putString("listType", listType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initListType()
        // Observes the fragment's own lifecycle, so onAppResume and onAppStop run alongside the
        // normal callbacks. onDestroy removes the observer.
        lifecycle.addObserver(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated root is kept across view recreation, so views, adapter and the helper
        // binding are set up once per fragment instance. loadPageHeader still runs each time.
        if (rootView == null) {
            rootView = this.timelineLoader.inflate(
                R.layout.fragment_quote_center_item_bond_oc,
                container,
                false
            )
            initViews()
            bindRootView()
        }
        loadPageHeader("quote")
        return rootView
    }

    /**
     * Runs on every view creation, even when the kept root is reused, so the lists reload and the
     * timer is requested again each time.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadAllTabs()
        subscribeColorChanges()
        startTimer()
    }

    /**
     * A missing argument falls back to the bond list. The titles added here are also the cases
     * loadAllTabs switches on and the keys of portfoliosRsp, so all three must match exactly.
     */
    private fun initListType() {
        listType = arguments?.getString("listType")
            ?: "LIST_TYPE_BOND"
        titleList.clear()
        if (listType == "LIST_TYPE_BOND") {
            titleList.add("\u9006\u56de\u8d2d")
            titleList.add("\u53ef\u8f6c\u503a")
            titleList.add("\u56fd\u503a")
            titleList.add("\u4f01\u503a")
        } else if (listType == "LIST_TYPE_OC") {
            titleList.add("\u505a\u5e02\u80a1\u7968\u6da8\u5e45\u699c")
            titleList.add("\u505a\u5e02\u80a1\u7968\u8dcc\u5e45\u699c")
            titleList.add("\u534f\u8bae\u80a1\u7968\u6da8\u5e45\u699c")
            titleList.add("\u534f\u8bae\u80a1\u7968\u8dcc\u5e45\u699c")
        }
    }

    private fun resolveTabTitle(): String {
        return if (listType == "LIST_TYPE_BOND") {
            getString(R.string.quote_center_tab_title_bond)
        } else {
            getString(R.string.quote_center_tab_title_oc)
        }
    }

    /**
     * Registers the root view with EmptyStateManager under this list type. The first successful
     * response in requestPortfolios cancels it; failures do not.
     */
    private fun bindRootView() {
        EmptyStateManager.getInstance().schedule(listType, rootView!!)
    }

    private fun initAdapterState() {
        // Only the first section is expanded by default
        val toggleStates = ArrayList<Boolean>()
        // The four indices match the four sections, and a stored value beats the default. For
        // example, index 2 shows collapsed unless an earlier toggle saved true.
        for (i in 0..3) {
            val defaultValue = i == 0
            toggleStates.add(
                StockStorageHelp.getAccountStockStorage().getBoolean(getStorageKey(i), defaultValue)
            )
        }
        adapter?.setExpandedStates(toggleStates)
        // Each expand or collapse is written at once, so the state survives the next creation of
        // this fragment.
        adapter?.setOnGroupToggleListener(object : GroupedRecyclerAdapter.OnGroupToggleListener {
            override fun onGroupExpanded(index: Int) {
                storeItemChecked(index, true)
            }

            override fun onGroupCollapsed(index: Int) {
                storeItemChecked(index, false)
            }
        })
    }

    private fun storeItemChecked(index: Int, newValue: Boolean) {
        StockStorageHelp.getAccountStockStorage().putBoolean(getStorageKey(index), newValue)
    }

    /**
     * The first argument differs by list type, so the bond and OC pages keep separate expanded
     * states for the same section index.
     */
    private fun getStorageKey(index: Int): String {
        return if (listType == "LIST_TYPE_BOND") {
            StockStorageHelp.getRecordExpandedKey(5, index)
        } else {
            StockStorageHelp.getRecordExpandedKey(9, index)
        }
    }

    /**
     * Needs a context for the view and an appBarLayout that has already been looked up, which is
     * why initViews calls this after findViewById.
     */
    private fun addFilterView() {
        context ?: return
        if (listType == "LIST_TYPE_OC") {
            filterView = MarketIndexView(
                requireContext(),
                MarketIndexView.getOcIndices(),
                "CN",
                marketTag = listType
            )
            // Inserted at index 0 so the index header sits before the app bar's other children.
            appBarLayout?.addView(filterView!!.getContentView(), 0)
        }
    }

    private fun initViews() {
        // The adapter gets titleList and portfolios themselves, which later loads mutate in place.
        adapter = ExpandableTitleAdapter(titleList, portfolios, resolveTabTitle(), listType)
        initAdapterState()

        refreshLayout = rootView?.findViewById(R.id.smart_refresh_layout)
        appBarLayout = rootView?.findViewById(R.id.appBarLayout)

        addFilterView()

        recyclerView = rootView?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter

        // With zero durations, every item add, change, move and remove in the list appears
        // instantly.
        recyclerView?.itemAnimator?.addDuration = 0
        recyclerView?.itemAnimator?.changeDuration = 0
        recyclerView?.itemAnimator?.moveDuration = 0
        recyclerView?.itemAnimator?.removeDuration = 0

        refreshLayout?.setEnableRefresh(true)
        // Logs a tracking event tagged with the tab title before reloading.
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                val event = TrackEvent(2800, 22)
                event.addProperty("tab", resolveTabTitle())
                EventTracker.track(event)
                refreshData()
            }
        })
        loadPageHeader("quote")
    }

    /**
     * The broadcast's content is ignored; any colour change reloads both the lists and the index
     * header.
     */
    private fun subscribeColorChanges() {
        addSubscription(
            ContentObservable.fromLocalBroadcast(
                context, IntentFilter("com.sollenex.android.action.stockColorChanged")
            ).subscribe(object : Action1<Any> {
                override fun call(o: Any) {
                    onColorChanged(o as Intent)
                }

                fun onColorChanged(intent: Intent) {
                    refreshData()
                }
            })
        )
    }

    @Synchronized
    private fun startTimer() {
        // Only the OC list (the one with the index header) has a timer, and at most one runs at a
        // time. It first fires after 1 second, then every second.
        if (listType == "LIST_TYPE_OC" && timerSubscription == null) {
            // The callback runs on ThreadPools.ioWorker and may call cancelTimer from that thread,
            // which is why both timer methods are synchronized.
            timerSubscription = ThreadPools.ioWorker.schedulePeriodically(object : Action0 {
                override fun call() {
                    // Each tick refreshes the index header while this fragment is visible and its
                    // parent, if any, is visible too. Otherwise the timer cancels itself.
                    if (userVisibleHint && (parentFragment == null || parentFragment!!.userVisibleHint)) {
                        // The refresh is posted to the UI thread; if the activity is gone, the tick
                        // does nothing.
                        activity?.runOnUiThread {
                            refreshFilterView()
                        }
                    } else {
                        cancelTimer()
                    }
                }
            }, 1, 1, TimeUnit.SECONDS)
        }
    }

    /**
     * Does nothing when no timer runs. Clearing the field lets a later startTimer create a new
     * subscription.
     */
    @Synchronized
    private fun cancelTimer() {
        timerSubscription?.unsubscribe()
        timerSubscription = null
    }

    /**
     * Called from three places. Because startTimer returns early while a subscription exists,
     * repeated calls while visible leave the single timer running.
     */
    private fun updateTimerState() {
        if (userVisibleHint) {
            startTimer()
        } else {
            cancelTimer()
        }
    }

    /**
     * Hiding the fragment stops the timer at once; showing it again restarts the timer for the OC
     * type.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        updateTimerState()
    }

    override fun onResume() {
        super.onResume()
        updateTimerState()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
        lifecycle.removeObserver(this)
    }

    /**
     * Fires on this fragment's own resume, alongside onResume.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume(owner: LifecycleOwner) {
        updateTimerState()
    }

    /**
     * Stopping the fragment stops the timer; it comes back through the resume paths.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop(owner: LifecycleOwner) {
        cancelTimer()
    }

    private fun refreshFilterView() {
        // Outside trading hours the index header keeps its last quotes.
        if (StockUtils.shouldRefreshQuotes()) {
            filterView?.refresh()
        }
    }

    override fun scrollToTopAndRefresh() {
        resetAppBarBehavior()
        scrollToTop()
        // Starts a refresh through the refresh layout with no delay, which leads to the listener
        // registered in initViews.
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    /**
     * Unlike the timer tick, this refresh does not check trading hours.
     */
    override fun refreshData() {
        // The index header reloads along with the lists.
        filterView?.refresh()
        loadAllTabs()
    }

    /**
     * Resets the counter before sending, so onDataLoaded waits for four callbacks. For the bond
     * type, one title is requested by name ascending and three by percent descending. For OC, each
     * of two categories gets one descending and one ascending request.
     */
    private fun loadAllTabs() {
        loadedCount = 0
        for (i in 0 until titleList.size) {
            val tabTitle = titleList[i]
            when (tabTitle) {
                "\u505a\u5e02\u80a1\u7968\u6da8\u5e45\u699c" -> {
                    requestPortfolios(
                        "xsbin",
                        "percent",
                        "desc",
                        tabTitle
                    )
                }

                "\u505a\u5e02\u80a1\u7968\u8dcc\u5e45\u699c" -> {
                    requestPortfolios(
                        "xsbin",
                        "percent",
                        "asc",
                        tabTitle
                    )
                }

                "\u534f\u8bae\u80a1\u7968\u6da8\u5e45\u699c" -> {
                    requestPortfolios(
                        "xsbno",
                        "percent",
                        "desc",
                        tabTitle
                    )
                }

                "\u534f\u8bae\u80a1\u7968\u8dcc\u5e45\u699c" -> {
                    requestPortfolios(
                        "xsbno",
                        "percent",
                        "asc",
                        tabTitle
                    )
                }

                "\u4f01\u503a" -> {
                    requestPortfolios(
                        "corp",
                        "percent",
                        "desc",
                        tabTitle
                    )
                }

                "\u56fd\u503a" -> {
                    requestPortfolios(
                        "national",
                        "percent",
                        "desc",
                        tabTitle
                    )
                }

                "\u53ef\u8f6c\u503a" -> {
                    requestPortfolios(
                        "convert",
                        "percent",
                        "desc",
                        tabTitle
                    )
                }

                "\u9006\u56de\u8d2d" -> {
                    requestPortfolios(
                        "repurchase",
                        "name",
                        "asc",
                        tabTitle
                    )
                }
            }
        }
        // The requests are still sent while offline, and their failures still count toward the
        // four callbacks. This check only adds a message, and only when the hosting activity
        // implements the holder interface.
        if (!NetworkUtils.isConnected(context) && activity is QuoteCenterContainerFragment.IErrorMessageHolder) {
            (activity as QuoteCenterContainerFragment.IErrorMessageHolder).showErrorMessage(ResourceUtil.getString(R.string.net_error))
        }
    }

    private fun requestPortfolios(
        category: String,
        orderField: String,
        order: String,
        tabTitle: String
    ) {
        // Every request uses the same market code and fixed numeric arguments; only the category
        // and ordering vary by title.
        StockClientManager.instance().basicApi
            .screenStockQuotes(
                category,
                "CN",
                null,
                orderField,
                order,
                1,
                5,
                object : ResponseListener<ArrayList<OldPortFolio>> {
                    // The reply is buffered but not shown yet; showing waits until onDataLoaded
                    // has seen all four callbacks.
                    override fun onResponse(rsp: ArrayList<OldPortFolio>) {
                        EmptyStateManager.getInstance().cancel(listType)
                        cachePortfolios(rsp, tabTitle)
                        onDataLoaded()
                    }

                    // A failure still counts, so one failing request does not keep the other three
                    // from being shown.
                    override fun onErrorResponse(e: SNBFClientException) {
                        onDataLoaded()
                    }
                })
    }

    private fun cachePortfolios(list: ArrayList<OldPortFolio>, tabTitle: String) {
        // An empty reply leaves the title's previous entry in place.
        if (list.isEmpty()) {
            return
        }
        portfoliosRsp[tabTitle] = list
    }

    private fun onDataLoaded() {
        // The order of arrival does not matter. For example, two successes, then a failure, then a
        // success reach 4 on the last one, which triggers the swap. The threshold is fixed at 4
        // rather than titleList.size. A load started before the previous one finishes resets the
        // count, so late callbacks from the earlier load count toward the new one.
        loadedCount++
        if (loadedCount >= 4) {
            // Clearing and then using putAll keeps the same map instance before notifying the
            // adapter and ending the refresh animation.
            portfolios.clear()
            portfolios.putAll(portfoliosRsp)
            adapter?.notifyDataSetChanged()
            refreshLayout?.finishRefresh()
        }
    }

    /**
     * Acts only when the app bar sits in a CoordinatorLayout with an AppBarLayout.Behavior. Offset
     * 0 returns the app bar to its unscrolled position, so scrolling to the top also brings the
     * header back.
     */
    private fun resetAppBarBehavior() {
        val params = appBarLayout?.layoutParams
        if (params is CoordinatorLayout.LayoutParams) {
            val behavior = params.behavior
            if (behavior is AppBarLayout.Behavior) {
                behavior.setTopAndBottomOffset(0)
            }
        }
    }

    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
    }

    /**
     * Reposts itself with "quote" on the view's message queue until refreshLayout exists, so any
     * other id is replaced on the retry. With no view yet, nothing is posted.
     */
    override fun loadPageHeader(pageId: String) {
        if (refreshLayout == null || pageId != "quote") {
            getView()?.post {
                loadPageHeader("quote")
            }
        } else {
            // With no method provider the header is left as it is.
            if (MethodProviderLocator.getMethodProvider() == null) {
                return
            }
            // The header label and view both come from the method provider for this page id.
            val headerId = MethodProviderLocator.getMethodProvider().getLabel(pageId)
            val headerView = MethodProviderLocator.getMethodProvider().createView(pageId, headerId, activity)
            val refreshHeader = refreshLayout?.getRefreshHeader() as StockContainerHeader?
            if (headerView != null) {
                // With a custom view, the header height comes from the view's offset and the drag
                // limits are tight. Without one, the header is reset to height 52 with looser
                // limits. Both branches set the height and both rates, so switching styles
                // overwrites all three.
                refreshHeader?.addCustomView(headerView)
                setHeaderHeight(refreshHeader?.getCustomViewOffset(headerView))
                refreshLayout?.setHeaderMaxDragRate(0.1f)
                refreshLayout?.setHeaderTriggerRate(1.0f)
            } else {
                refreshHeader?.reset()
                setHeaderHeight(52.0f)
                refreshLayout?.setHeaderMaxDragRate(1.0f)
                refreshLayout?.setHeaderTriggerRate(3f)
            }
        }
    }

    /**
     * A null height, as when there is no refresh header, leaves the current header height
     * unchanged.
     */
    private fun setHeaderHeight(height: Float?) {
        if (height != null) {
            refreshLayout?.setHeaderHeight(height)
        }
    }
}
