/*
 * Shows a lazily loaded quote-center tab that stacks four market panels in a pull-to-refresh
 * scroll view and refreshes them together through refreshContent. onCreateView inflates and builds
 * the panels once, schedules an empty-state placeholder under the key "GLOBAL" and sets up the
 * refresh header. While the tab is shown, a periodic task on an IO worker posts a refresh to the
 * UI thread every three seconds. onHide, onDestroy or a tick that finds the tab hidden ends that
 * task. Manual pulls, tab reselection and a stock-color broadcast reach the same refreshContent
 * path.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.GlobalMarketView
import com.sollenex.android.stockmodule.view.MarketStatusView
import com.sollenex.android.stockmodule.view.QuoteCenterMoneyExchangeRateView
import rx.Subscription
import rx.android.content.ContentObservable
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class QuoteCenterItemFundGlobalFragment : BaseLazyTabFragment(), androidx.lifecycle.LifecycleObserver {

    private var headContainer: LinearLayout? = null

    private var refreshLayout: SmartRefreshLayout? = null

    private var scrollView: NestedScrollView? = null
    private var globalIndexView: MarketStatusView? = null
    private var exchangeRateView: QuoteCenterMoneyExchangeRateView? = null
    private var commoditiesView: GlobalMarketView? = null
    private var foreignCurrencyView: GlobalMarketView? = null

    /**
     * A null value means no polling is running. startPolling relies on this to keep at most one
     * periodic task.
     */
    private var refreshSubscription: Subscription? = null

    /**
     * This value is both the initial delay and the period, so the first tick comes three seconds
     * after onShow, not at once.
     */
    private val refreshIntervalSeconds = 3L

    override fun onFirstShow() {
        subscribeColorChanges()
    }

    private fun subscribeColorChanges() {
        // Any local broadcast with this action triggers a full refreshContent on the panels.
        addSubscription(ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe(object : Action1<Intent> {
                    override fun call(intent: Intent?) {
                        refreshContent()
                    }

                }))
    }

    override fun onShow() {
        startPolling()
    }

    override fun onHide() {
        stopPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling is stopped here too, so the periodic task does not outlive the fragment if it is
        // destroyed without a hide.
        stopPolling()
    }

    private fun startPolling() {
        // Repeated onShow calls while polling is running do not start a second task.
        if (refreshSubscription == null) {
            refreshSubscription = ThreadPools
                    .ioWorker
                    .schedulePeriodically({
                        // This runs on the IO worker thread, so the panel refresh is handed to the
                        // UI thread.
                        if (userVisibleHint) {
                            // If the fragment has lost its activity, the safe-call skips this tick
                            // without stopping the poll.
                            activity?.runOnUiThread { onRefreshTick() }
                        } else {
                            // Polling also ends here when the tab is not visible, even if onHide()
                            // was not called. The stop runs on the main thread, like onShow() and onHide().
                            Handler(Looper.getMainLooper()).post {
                                // Visibility is checked again on the main thread, because onShow
                                // may have run between the post and this check.
                                if (!userVisibleHint) {
                                    stopPolling()
                                }
                            }
                        }
                    }, refreshIntervalSeconds, refreshIntervalSeconds, TimeUnit.SECONDS)
        }
    }

    private fun stopPolling() {
        // Calling this with nothing running does nothing, so onHide, onDestroy and the tick can
        // all call it.
        refreshSubscription?.unsubscribe()
        refreshSubscription = null
    }

    override fun onTabReselected() {
        scrollToTop()
        // This is a programmatic pull with no delay. It ends in onRefresh, so it also reports the
        // tracking event and refreshes.
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    private fun onRefreshTick() {
        refreshContent()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // contentView outlives view recreation, so inflation and panel building happen once.
        // loadHeader still runs on every onCreateView.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_quote_center_item_global, container, false)
            setupViews()
            registerEmptyStateView()
        }
        loadHeader("quote")
        return contentView
    }

    private fun registerEmptyStateView(){
        // The !! holds because contentView was just inflated. A later schedule with the same key
        // replaces this one.
        EmptyStateManager.getInstance().schedule("GLOBAL", contentView !!)
    }

    private fun setupViews() {
        // This is a hard cast, so the layout must contain a SmartRefreshLayout with this id.
        refreshLayout = contentView?.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout
        // Only pull-down is used, which is why onLoadMore below is empty.
        refreshLayout?.setEnableLoadMore(false)
        // 下拉刷新的监听
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Each manual pull reports a tracking event tagged with this tab before
                // refreshing.
                EventFacade.report(TrackEvent(2800, 22).apply {
                    addProperty("tab", "全球")
                })
                refreshContent()
            }

            override fun onLoadMore(refreshlayout: RefreshLayout) {}
        })

        headContainer = contentView?.findViewById(R.id.head_container)
        scrollView = contentView?.findViewById(R.id.scroll_view)

        // The is checks also act as null checks before the context!! calls below.
        if (headContainer is LinearLayout && context is Context) {
            headContainer?.run {
                // This return leaves setupViews, not just run, so panels are never added twice to
                // a container that already has children.
                if (childCount > 0) return
            }

            // The addView order fixes the top-to-bottom order: status, commodities, exchange rate,
            // foreign currency.
            globalIndexView = MarketStatusView(context!!, "GLOBAL")
            headContainer?.addView(globalIndexView?.contentView)
            // Only this panel and the exchange-rate panel receive the child fragment manager.
            globalIndexView?.attachFragment(childFragmentManager)

            commoditiesView = GlobalMarketView(context!!, "COMMODITIES", "GLOBAL")
            headContainer?.addView(commoditiesView?.contentView)

            exchangeRateView = QuoteCenterMoneyExchangeRateView(context!!)
            headContainer?.addView(exchangeRateView?.contentView)
            exchangeRateView?.attachFragment(childFragmentManager)

            foreignCurrencyView = GlobalMarketView(context!!, "FOREIGNCURRENCY", "GLOBAL")
            headContainer?.addView(foreignCurrencyView?.contentView)
        }
    }

    private fun refreshContent() {
        globalIndexView?.refresh()
        exchangeRateView?.refresh()
        refreshSubView(commoditiesView)
        refreshSubView(foreignCurrencyView)
        // This ends the pull indicator after a fixed 1000 ms delay. It also runs on timer ticks
        // when no pull is active.
        refreshLayout?.finishRefresh(1000)

        // The panels are refreshed first. The offline message appears only if the host activity
        // implements the holder interface.
        if (!NetworkUtils.isConnected(context) && activity is QuoteCenterContainerFragment.IErrorMessageHolder) {
            (activity as QuoteCenterContainerFragment.IErrorMessageHolder)
                    .showErrorMessage(ResourceUtil.getString(R.string.net_error))
        }
    }

    private fun refreshSubView(subView: GlobalMarketView?) {
        // The is check makes a null panel a no-op.
        if (subView is GlobalMarketView) {
            subView.refresh()
        }
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    fun loadHeader(pageId: String) {
        // If the refresh layout is not set up yet or the page is not "quote", the else branch
        // retries later with "quote".
        if (refreshLayout != null && "quote".equals(pageId)) {
            if (MethodProviderLocator.getMethodProvider() == null) {
                // With no provider, the current header is left as it is and no retry follows.
                return
            }
            //添加header
            val bizId = MethodProviderLocator.getMethodProvider().getLabel(pageId)
            val headerView = MethodProviderLocator.getMethodProvider().createView(pageId, bizId, activity)
            val header = refreshLayout?. getRefreshHeader() as StockContainerHeader?
            if (headerView != null) {
                val contentView = headerView
                header ?. addCustomView(contentView)
                // This height is null when the header is null, and setHeaderHeight then ignores
                // it.
                val contentHeaderHeight = header ?. getCustomViewOffset(contentView)
                setHeaderHeight(contentHeaderHeight)

                // 雪球App下按刷新头的最小高度计算下拉比例
                if (AppRouter.isXueqiuApp() && header?.headView is SnowballRefreshHeader) {
                    val defaultMinHeight = (header.headView as SnowballRefreshHeader).defaultMinHeight
                    // For example, a minimum height of 60 with a custom height of 120 gives a
                    // maximum drag rate of 0.5. The !! holds because the header passed the check
                    // above.
                    val maxPercent = defaultMinHeight / contentHeaderHeight!!
                    refreshLayout?.setHeaderMaxDragRate(maxPercent)
                    refreshLayout?.setHeaderTriggerRate(1f)
                } else {
                    // Outside that case, the drag is limited to 0.1 of the header height.
                    refreshLayout?.setHeaderMaxDragRate(.1f)
                    refreshLayout?.setHeaderTriggerRate(1f)
                }

                if (header?.headView is SnowballRefreshHeader && AppRouter.isXueqiuApp()) {
                    (header.headView as SnowballRefreshHeader).setAdListener(object : SnowballRefreshHeader.AdShowListener {
                        override fun onAdShow() {
                            // The ad-show report is skipped when no app info is available.
                            if (AppRouter.getAppInfo() != null) {
                                AppRouter.getAppInfo().reportAdShow(pageId)
                            }
                        }
                    })
                }
            } else {
                // With no custom view, the header falls back to a plain 52-unit height that must
                // be pulled three times its height to trigger.
                header?.reset()
                setHeaderHeight(52f)
                refreshLayout?.setHeaderMaxDragRate(1f)
                refreshLayout?.setHeaderTriggerRate(3f)
            }
        } else {
            // This retries on the view's message queue. If contentView is null, nothing is posted.
            contentView?.post { loadHeader("quote") }
        }
    }

    private fun setHeaderHeight(height: Float?) {
        // A null height leaves the layout's header height unchanged.
        height?.let {
            refreshLayout?.setHeaderHeight(it)
        }
    }

    companion object GlobalFundFragmentFactory {
        fun newInstance(fundTypeId: Int): QuoteCenterItemFundGlobalFragment{
            val fragment = QuoteCenterItemFundGlobalFragment()
            val args = Bundle()
            // Passing the value through arguments keeps it when Android recreates the fragment.
            args.putInt("fundTypeId", fundTypeId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getTitle(): String? {
        return "全球"
    }
}
