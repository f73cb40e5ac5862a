/*
 * Shows a pull-to-refresh list of futures plates, with one QuoteCenterFuturesPlateView for each
 * FuturesType the basic API returns, stacked inside the head container. The first show loads the
 * list and subscribes to the stock-colour broadcast, which triggers a reload each time it fires.
 * Every show starts a 15-second refresh timer and every hide stops it. Each response is matched
 * against plateViews by position, so existing views are rebound instead of rebuilt. The refresh
 * header is configured from the method provider, and a dismissible banner links to a stored URL
 * until the user closes it.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.router.DefaultUrlOpener
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.MethodProviderLocator
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.chartsetting.StockPreferences
import com.sollenex.android.stockmodule.common.widget.StockContainerHeader
import com.sollenex.android.stockmodule.model.FuturesType
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager
import com.sollenex.android.stockmodule.util.AppRouter
import com.sollenex.android.stockmodule.view.BaseLazyTabFragment
import com.sollenex.android.stockmodule.view.QuoteCenterFuturesPlateView
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.content.ContentObservable

class QuoteCenterFuturesFragment : BaseLazyTabFragment() {
    private var headContainer: LinearLayout? = null
    private var futuresOpenLayout: RelativeLayout? = null
    private var closeIcon: ImageView? = null
    private var futuresOpenText: TextView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var scrollView: NestedScrollView? = null
    /**
     * Handle of the periodic refresh, where null means no timer is running. It is read and written
     * only inside the two synchronized timer methods.
     */
    private var refreshSubscription: Subscription? = null
    /**
     * Plate views kept in response order, in the same order their content views were added to
     * headContainer. The update logic pairs them with each new response by index.
     */
    private val plateViews = ArrayList<QuoteCenterFuturesPlateView>()

    /**
     * Serves as both the initial delay and the period, so the first timed refresh comes 15 seconds
     * after each show.
     */
    private val refreshIntervalSeconds: Long = 15

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view is inflated once and kept when the view is created again, so initViews and its
        // listeners run only the first time. bindHeader runs on every call and relies on initViews
        // having already set refreshLayout.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_quote_center_item_futures, container, false)
            initViews()
        }
        bindHeader("quote")
        return contentView
    }


    /**
     * Runs only once. On each stock-colour broadcast it fetches the list again, so the plates are
     * rebound after a colour change.
     */
    override fun onFirstShow() {
        fetchFuturesList()
        subscribeStockColorChanges()
    }

    override fun onShow() {
        startRefreshTimer()
        // The banner is checked again on every show, so it picks up any URL or closed flag stored
        // since the last show.
        setupFuturesOpenBanner()
    }

    override fun onHide() {
        stopRefreshTimer()
    }

    private fun subscribeStockColorChanges() {
        addSubscription(
            ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe { fetchFuturesList() }
        )
    }

    /**
     * Synchronized with stopRefreshTimer because the timer task itself calls stopRefreshTimer from
     * the IO worker thread. The null check stops repeated onShow calls from scheduling a second
     * timer.
     */
    @Synchronized
    private fun startRefreshTimer() {
        if (refreshSubscription == null) {
            refreshSubscription = ThreadPools.ioWorker.schedulePeriodically({
                // Each tick checks that this fragment is visible and, when it is nested, that its
                // parent is visible too. A hidden tab cancels its own timer instead of fetching,
                // and the next onShow restarts it.
                if (userVisibleHint && (parentFragment == null || (parentFragment != null && parentFragment!!.userVisibleHint))) {
                    // The fetch is posted to the UI thread, and the tick is skipped when activity
                    // is null.
                    activity?.runOnUiThread { refreshFuturesList() }
                } else {
                    stopRefreshTimer()
                }
            }, refreshIntervalSeconds, refreshIntervalSeconds, TimeUnit.SECONDS)
        }
    }

    @Synchronized
    private fun stopRefreshTimer() {
        if (refreshSubscription != null) {
            refreshSubscription!!.unsubscribe()
            refreshSubscription = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any timer that is still running, because otherwise only onHide and the tick
        // itself stop it.
        stopRefreshTimer()
    }

    private fun initViews() {
        refreshLayout = contentView?.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout
        refreshLayout?.setEnableLoadMore(false)
        // Load-more is disabled, so only onRefresh does any work. It fetches the list again and
        // reports a track event tagged with the futures tab title, and finishRefresh closes the
        // spinner once the request answers.
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                fetchFuturesList()
                val event = TrackEvent(2800, 22)
                event.addProperty("tab", getString(R.string.quote_center_tab_title_futures_global))
                EventFacade.report(event)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })


        futuresOpenLayout = contentView?.findViewById(R.id.rl_futures_open)
        closeIcon = contentView?.findViewById(R.id.iv_close)
        futuresOpenText = contentView?.findViewById(R.id.tv_futures_open)
        headContainer = contentView?.findViewById<LinearLayout>(R.id.head_container)
        scrollView = contentView?.findViewById<NestedScrollView>(R.id.scroll_view)

        // Cleared before the empty state is scheduled, so the first non-empty response builds the
        // plates from scratch through addPlateViews.
        plateViews.clear()
        loadPlateData()
    }

    private fun setupFuturesOpenBanner() {
        // 拿到跳转的url
        val url: String? = StockPreferences.getFuturesStatusOutUrl("")
        if (!url.isNullOrEmpty() && !StockPreferences.isFuturesStatus(context, false)) { // 当跳转url不为空、当前界面未被关闭的情况下
            futuresOpenLayout?.visibility = View.VISIBLE
            // Closing hides the banner and stores the closed flag, so later shows take the else
            // branch and keep the banner hidden.
            closeIcon?.setOnClickListener {
                futuresOpenLayout?.visibility = View.GONE
                // 关闭按钮设为true
                StockPreferences.setFuturesStatus(context, true)
                val event = TrackEvent(2800, 261)
                event.addProperty("tab", getString(R.string.quote_center_tab_title_futures_global))
                EventFacade.report(event)
            }
            futuresOpenText?.setOnClickListener {
                // Without a context the tap does nothing, and no track event is reported either.
                context?.let { c ->
                    DefaultUrlOpener.open(c, url)
                    val event = TrackEvent(2800, 262)
                    event.addProperty("tab", getString(R.string.quote_center_tab_title_futures_global))
                    EventFacade.report(event)
                }
            }
        } else {
            futuresOpenLayout?.visibility = View.GONE
        }
    }

    private fun loadPlateData() {
        // Schedules the empty-state handling for this key on the content view. fetchFuturesList
        // cancels it on any response, including a null or empty list.
        EmptyStateManager.getInstance().schedule("MARKET_FUTURE_GLOBAL", contentView!!)
    }

    private fun fetchFuturesList() {
        StockClientManager.instance().basicApi.getFuturesMainList(object : ResponseListener<ArrayList<FuturesType>> {
            override fun onResponse(response: ArrayList<FuturesType>?) {
                EmptyStateManager.getInstance().cancel("MARKET_FUTURE_GLOBAL")
                // A null or empty list leaves the current plates as they are, and the refresh
                // spinner is finished in either case.
                if (response != null && response.isNotEmpty()) {
                    updatePlates(response)
                }
                finishRefresh()
            }


            override fun onErrorResponse(snbfClientException: SNBFClientException?) {
                // An error only ends the refresh, leaving the plates and the scheduled empty state
                // untouched.
                finishRefresh()
            }
        })
    }

    private fun updatePlates(futuresTypes: ArrayList<FuturesType>) {
        // An empty plateViews means no plates have been built yet, so views are created instead of
        // matched.
        if (plateViews.isEmpty()) {
            addPlateViews(futuresTypes)
        } else {
            updateExistingPlates(futuresTypes)
        }
    }

    private fun updateExistingPlates(futuresTypes: ArrayList<FuturesType>) {
        // Shrinking removes the extra plates at the end. With 5 plates and 3 types the loop runs
        // twice and removes index 3 each time, first dropping the old 4th plate and then the old
        // 5th.
        if (futuresTypes.size < plateViews.size) {
            for (i in futuresTypes.size until plateViews.size) {
                // Plates are removed only when headContainer exists. Otherwise plateViews keeps
                // its extra entries, and the next loop rebinds only as many plates as the response
                // has.
                headContainer?.let { container ->
                    // 移除多余的板块视图，列表缩短后下标保持不变
                    val removedView = plateViews.removeAt(futuresTypes.size)
                    container.removeView(removedView.contentView)
                }
            }
        }

        // Rebinds the positions both lists share, in place. With 5 types and 3 plates, indices 0
        // to 2 are rebound here.
        for (i in 0 until minOf(futuresTypes.size, plateViews.size)) {
            plateViews[i].bindData(futuresTypes[i])
        }

        if (futuresTypes.size > plateViews.size) {
            // The range is fixed before the loop starts, so adding to plateViews does not extend
            // it. With 3 plates and 5 types, types 3 and 4 get new views appended in order.
            for (i in plateViews.size until futuresTypes.size) {
                context?.let { context ->
                    val newPlateView = QuoteCenterFuturesPlateView(context)
                    newPlateView.bindData(futuresTypes[i])
                    headContainer?.addView(newPlateView.contentView)
                    plateViews.add(newPlateView)
                }
            }
        }
    }

    private fun addPlateViews(futuresTypes: ArrayList<FuturesType>) {
        // Without a context nothing is built and plateViews stays empty, so the next response
        // takes this path again.
        context?.let { context ->
            futuresTypes.forEach { futuresType ->
                val plateView = QuoteCenterFuturesPlateView(context)
                plateView.bindData(futuresType)
                headContainer?.addView(plateView.contentView)
                plateViews.add(plateView)
            }
        }
    }

    override fun onTabReselected() {
        scrollToTop()
        // Starts a refresh right away at a 0.05 drag rate. Passing false for animationOnly makes
        // it a real refresh, so the refresh listener fetches the list again.
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    private fun refreshFuturesList() {
        fetchFuturesList()
    }

    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    private fun finishRefresh() {
        refreshLayout?.finishRefresh()
    }

    fun bindHeader(pageId: String) {
        // Does nothing until initViews has set refreshLayout, and acts only for the "quote" page
        // id, which is the one onCreateView passes.
        if (this.refreshLayout != null && pageId == "quote") {
            if (MethodProviderLocator.getMethodProvider() == null) {
                return
            }
            val headerStyle = MethodProviderLocator.getMethodProvider().getLabel(pageId)
            val view = MethodProviderLocator.getMethodProvider().createView(pageId, headerStyle, activity)
            // The nullable cast leaves header null when the layout has no refresh header, but a
            // header of any other type fails the cast.
            val header = refreshLayout?.refreshHeader as StockContainerHeader?
            if (view != null) {
                header?.addCustomView(view)
                val customViewOffset = header?.getCustomViewOffset(view)
                applyHeaderHeight(customViewOffset)
                if (AppRouter.isXueqiuApp() && header?.headView is SnowballRefreshHeader) {
                    val defaultMinHeight: Float =
                        (header.headView as SnowballRefreshHeader).getDefaultMinHeight()
                    // Limits dragging by comparing the snowball header's default minimum height
                    // with the custom view's offset. For example, a minimum height of 60 and an
                    // offset of 120 give a max drag rate of 0.5.
                    this.refreshLayout?.setHeaderMaxDragRate(defaultMinHeight / customViewOffset!!)
                    this.refreshLayout?.setHeaderTriggerRate(1.0f)
                } else {
                    // Other cases use a fixed drag rate of 0.1, and the trigger rate is 1.0 in
                    // both branches.
                    this.refreshLayout?.setHeaderMaxDragRate(0.1f)
                    this.refreshLayout?.setHeaderTriggerRate(1.0f)
                }
                // Only a snowball header, in the variant that AppRouter.isXueqiuApp() checks, gets
                // the ad listener, which reports ad shows under the same page id.
                if (header?.headView is SnowballRefreshHeader && AppRouter.isXueqiuApp()) {
                    (header.headView as SnowballRefreshHeader).setAdListener(
                        QuoteAdShowListener(
                            pageId
                        )
                    )
                }
            } else {
                // With no custom view, the header falls back to a plain header 40 high. It drags
                // at full rate and triggers only after a pull three times the header height.
                header?.reset()
                applyHeaderHeight(40.0f)
                this.refreshLayout?.setHeaderMaxDragRate(1.0f)
                this.refreshLayout?.setHeaderTriggerRate(3.0f)
            }
        }
    }

    private fun applyHeaderHeight(f: Float?) {
        // A null height, such as when there is no header, leaves the current header height
        // unchanged.
        f?.run {
            this@QuoteCenterFuturesFragment.refreshLayout?.setHeaderHeight(this)
        }
    }

    companion object {
        fun newInstance(): QuoteCenterFuturesFragment {
            return QuoteCenterFuturesFragment()
        }
    }
}
