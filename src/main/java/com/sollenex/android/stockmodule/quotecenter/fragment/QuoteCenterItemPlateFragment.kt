/*
 * Shows a quote-center sector page: a chart view and three industry list panels stacked in a
 * pull-to-refresh scroll container, all refreshed together by refreshData. Refreshes come from
 * pull-down, a stock colour broadcast, scrollToTopAndRefresh, and a 15-second timer that runs only
 * while this fragment and its parent are visible. Every visibility and lifecycle callback funnels
 * into startPolling or stopPolling, which share the single timerSubscription. The pull-down header
 * is set up by loadPageHeader, which retries via view.post until refreshLayout exists.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.base.fragment.BaseQuoteFragment
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.view.IndustryChartView
import com.sollenex.android.stockmodule.view.IndustryListView
import com.sollenex.android.base.EventTracker
import com.sollenex.android.event.TrackEvent
import com.sollenex.gear.account.AccountSession
import rx.Subscription
import rx.android.content.ContentObservable
import java.util.concurrent.TimeUnit

/**
 * 行情-板块-内容 Fragment
 */
class QuoteCenterItemPlateFragment : BaseQuoteFragment(), LifecycleObserver {
    private var refreshLayout: SmartRefreshLayout? = null
    private var headContainer: LinearLayout? = null
    private var scrollView: androidx.core.widget.NestedScrollView? = null
    private var summaryView: IndustryChartView? = null
    private var sw2014Panel: IndustryListView? = null
    private var index0003Panel: IndustryListView? = null
    private var areaPanel: IndustryListView? = null

    // 轮询相关
    private var timerSubscription: Subscription? = null
    /**
     * Used as both the initial delay and the period, so the first poll fires 15 seconds after
     * startPolling, then every 15 seconds.
     */
    private val refreshIntervalSeconds: Long = 15

    companion object

    private fun registerColorChangeReceiver() {
        // Any broadcast with this action re-runs refreshData so panels redraw; the subscription is
        // handed to addSubscription rather than kept here.
        addSubscription(ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
            .subscribe {
                refreshData()
            })
    }

    // 启动轮询（仅当前Fragment可见时）
    private fun startPolling() {
        // startPolling is reached from setUserVisibleHint, onResume, onAppResume and
        // onViewCreated, often back to back; this guard keeps at most one timer alive.
        if (timerSubscription != null) return
        // The task runs on an IO worker, so UI work is pushed to the main thread through activity;
        // if activity is null at a tick, nothing happens.
        timerSubscription = ThreadPools.ioWorker.schedulePeriodically({
            // A missing parent counts as visible, because null != false is true; a parent whose
            // hint is false blocks the refresh.
            if (userVisibleHint && (parentFragment?.userVisibleHint != false)) {
                // Timed refreshes only run for a logged-in session, while pull-down refresh does
                // not check login.
                activity?.runOnUiThread { refreshWhenLoggedIn() }
            } else {
                // The task cancels itself on the UI thread, after checking visibility again. Polling
                // comes back only through a later visibility or resume callback.
                activity?.runOnUiThread {
                    // Visibility is checked again on the UI thread because it may have changed
                    // since the worker read it; only a still-hidden fragment cancels the timer.
                    if (!(userVisibleHint && (parentFragment?.userVisibleHint != false))) stopPolling()
                }
            }
        }, refreshIntervalSeconds, refreshIntervalSeconds, TimeUnit.SECONDS)
    }

    // 停止轮询
    private fun stopPolling() {
        timerSubscription?.unsubscribe()
        // Clearing the field is what lets a later startPolling create a new timer past its null
        // guard.
        timerSubscription = null
    }

    // 可见性变更回调
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reads the hint back after super so the decision follows the stored value.
        if (userVisibleHint) startPolling() else stopPolling()
    }

    // 生命周期同步
    override fun onResume() {
        super.onResume()
        if (userVisibleHint) startPolling() else stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so the periodic task stops running once the fragment is destroyed.
        stopPolling()
        lifecycle.removeObserver(this)
    }

    /**
     * The fragment observes its own lifecycle, so this fires on the same resume as onResume; the
     * guard in startPolling keeps it to one timer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppResume(owner: LifecycleOwner) {
        if (userVisibleHint) startPolling() else stopPolling()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppStop(owner: LifecycleOwner) {
        // Stopping on ON_STOP halts polling while in the background; it restarts on the next
        // resume if still visible.
        stopPolling()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment as an observer of itself, which drives onAppResume and
        // onAppStop; onDestroy removes it.
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // rootView outlives view recreation, so inflation, view setup and tracking run only the
        // first time; the header is reloaded on every call.
        if (rootView == null) {
            rootView = timelineLoader.inflate(R.layout.fragment_quote_center_item_plate, container, false)
            initViews()
            trackPlateView()
        }
        loadPageHeader("quote")
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerColorChangeReceiver()
    // Starts polling without checking visibility; a hidden fragment's first tick then cancels the
    // timer.
    startPolling()
    }

    private fun trackPlateView() {
        // Only called right after rootView is inflated, so the non-null assertion holds.
        EmptyStateManager.getInstance().schedule("BANKUAI", rootView!!)
    }


    /**
     * 初始化各个主要view
     */
    private fun initViews() {
        refreshLayout = (rootView?.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout).apply {
            // Only pull-down refresh is used; load-more is switched off and its callback is empty.
            setEnableLoadMore(false)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // 埋点： [+] 下拉刷新
                    EventTracker.track(TrackEvent(2800, 22).apply {
                        addProperty("tab", "板块")
                    })
                    refreshData()
                }
            })
        }

        headContainer = rootView?.findViewById<LinearLayout>(R.id.head_container)
        scrollView = rootView?.findViewById<androidx.core.widget.NestedScrollView>(R.id.scroll_view)

        headContainer?.let { head ->
            val headContainerEmpty = head.childCount == 0
            // The empty-children check stops the four panels from being added twice if initViews
            // runs again on a populated head container.
            if (headContainerEmpty && head is LinearLayout) {
                (context ?: return).let { ctx ->
                    summaryView = IndustryChartView(ctx, true)
                    sw2014Panel = IndustryListView(ctx, "SW2014")
                    index0003Panel = IndustryListView(ctx, "0003")
                    areaPanel = IndustryListView(ctx, "AREA")

                    head.addView(summaryView?.getContentView())
                    head.addView(sw2014Panel?.getContentView())
                    head.addView(index0003Panel?.getContentView())
                    head.addView(areaPanel?.getContentView())
                }
            }
        }
    }


    override fun scrollToTopAndRefresh() {
        scrollToTop()
        // Runs a refresh from code with no delay, which calls onRefresh and so refreshData.
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    private fun refreshWhenLoggedIn() {
        if (AccountSession.getInstance().isLoggedIn()) {
            refreshData()
        }
    }

    override fun refreshData() {
        summaryView?.refresh()
        refreshPanel(sw2014Panel)
        refreshPanel(index0003Panel)
        refreshPanel(areaPanel)
        // Closes the refresh header after a fixed 1000 ms delay, whether or not the panels have
        // finished loading.
        refreshLayout?.finishRefresh(1000)

        // 判断网络状态
        if (!NetworkUtils.isNetworkAvailable(this.context) && activity is QuoteCenterContainerFragment.IErrorMessageHolder) {
            (activity as QuoteCenterContainerFragment.IErrorMessageHolder).showErrorMessage(ResourceUtil.getString(R.string.net_error))
        }
    }

    private fun refreshPanel(panel: IndustryListView?) {
        // The type check also filters null, so panels not created in initViews are skipped.
        if (panel is IndustryListView) {
            panel.refresh()
        }
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    /**
     * 根据 pageId 设置下拉刷新的 Header
     */
    override fun loadPageHeader(pageId: String) {
        // 设置Header
        if (refreshLayout != null && pageId == "quote") {
            // With no method provider the header is left as is and no retry is scheduled.
            if (MethodProviderLocator.getMethodProvider() == null) return
            val stockId = MethodProviderLocator.getMethodProvider().getLabel(pageId)
            val headerView = MethodProviderLocator.getMethodProvider().createView(pageId, stockId, activity)
            val header = refreshLayout?.refreshHeader as StockContainerHeader?
            if (headerView != null) {
                header?.addCustomView(headerView)
                // A custom header view gets a short drag range (max rate 0.1, trigger 1.0), while
                // the default header uses 1 and 3 with a height of 52.
                setHeaderOffset(header?.getCustomViewOffset(headerView))
                refreshLayout?.setHeaderMaxDragRate(0.1f)
                refreshLayout?.setHeaderTriggerRate(1.0f)
            } else {
                header?.reset()
                setHeaderOffset(52f)
                refreshLayout?.setHeaderMaxDragRate(1f)
                refreshLayout?.setHeaderTriggerRate(3f)
            }
        } else {
            // Any call before refreshLayout exists, or with another pageId, is retried later with
            // "quote"; refreshLayout is non-null after initViews, so the retry then goes down the
            // "quote" branch.
            view?.post {
                loadPageHeader("quote")
            }
        }
    }

    private fun setHeaderOffset(heightPx: Float?) {
        // A null offset, for example when the header is missing, leaves the current header height
        // unchanged.
        if (heightPx is Float) {
            refreshLayout?.setHeaderHeight(heightPx)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
