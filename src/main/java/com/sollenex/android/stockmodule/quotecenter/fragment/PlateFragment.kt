/*
 * Shows the sector quote page: a summary chart and three industry lists stacked in a
 * pull-to-refresh scroll view, with an optional ad inside the refresh header. refreshQuotes is the
 * shared reload path, reached from pull-to-refresh, a stock-color broadcast and a periodic timer.
 * The timer runs only between onShow and onHide, and its ticks reload only for a logged-in
 * account. loadPageData sizes the refresh header around an ad view when the provider supplies one
 * and restores default header metrics otherwise.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.content.IntentFilter
import android.os.Bundle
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
import com.sollenex.android.stockmodule.view.IndustryChartView
import com.sollenex.android.stockmodule.view.IndustryListView
import com.sollenex.gear.account.AccountSession
import rx.Subscription
import rx.android.content.ContentObservable
import java.util.concurrent.TimeUnit

class PlateFragment : BaseLazyTabFragment() {
    private var scrollView: NestedScrollView? = null
    private var headContainer: LinearLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var summaryPanel: IndustryChartView? = null
    private var sw2014Panel: IndustryListView? = null
    private var indexPanel: IndustryListView? = null
    private var areaPanel: IndustryListView? = null
    private var refreshTimer: Subscription? = null
    private val refreshIntervalSeconds: Long = 15

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // contentView outlives the view, so the panels and the empty-state schedule are set up
        // once, while loadPageData still runs on every onCreateView.
        if (contentView == null) {
            contentView = themedInflater.inflate(R.layout.fragment_quote_center_item_plate, container, false)
            initViews()
            attachBankuaiView()
        }
        loadPageData("quote")

        return contentView
    }

    private fun attachBankuaiView() {
        EmptyStateManager.getInstance().schedule("BANKUAI", contentView!!)
    }

    private fun initViews() {
        refreshLayout = contentView?.findViewById<View>(R.id.smart_refresh_layout) as SmartRefreshLayout
        refreshLayout?.setEnableLoadMore(false)
        // Load-more is disabled, so only onRefresh does any work.
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                val trackEvent = TrackEvent(2800, 22)
                trackEvent.addProperty("tab", "板块")
                EventFacade.report(trackEvent)
                refreshQuotes()
            }
        })

        headContainer = contentView?.findViewById<LinearLayout>(R.id.head_container)
        scrollView = contentView?.findViewById<NestedScrollView>(R.id.scroll_view)

        // Panels need both the container and a context; without either, none are created and the
        // panel refreshes become no-ops.
        val container = headContainer ?: return
        val ctx = context ?: return

        // A non-empty container means the panels were already added, which keeps them from being
        // added twice.
        if (container.childCount == 0) {
            summaryPanel = IndustryChartView(ctx, true)
            sw2014Panel = IndustryListView(ctx, "SW2014")
            indexPanel = IndustryListView(ctx, "0003")
            areaPanel = IndustryListView(ctx, "AREA")

            container.addView(summaryPanel?.getContentView())
            container.addView(sw2014Panel?.getContentView())
            container.addView(indexPanel?.getContentView())
            container.addView(areaPanel?.getContentView())
        }
    }

    override fun onFirstShow() {
        // The broadcast subscription is registered once, on first show, and handed to
        // addSubscription.
        registerColorReceiver()
    }

    override fun onShow() {
        startPeriodicRefresh()
    }

    override fun onHide() {
        stopPeriodicRefresh()
    }

    /**
     * The timer is also stopped on destroy, so it can't outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPeriodicRefresh()
    }

    override fun onTabReselected() {
        // Scrolls back to the top first, then starts a programmatic refresh with no delay, which
        // goes through onRefresh like a manual pull.
        scrollToTop()
        refreshLayout?.autoRefresh(0, 0, 0.05f, false)
    }

    private fun registerColorReceiver() {
        addSubscription(
            ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged"))
                .subscribe {
                    refreshQuotes()
                }
        )
    }

    private fun startPeriodicRefresh() {
        // Guards against scheduling a second timer when onShow repeats without an onHide in
        // between.
        if (refreshTimer != null) return
        // Fires on the IO worker at once and then every refreshIntervalSeconds (15 s), hopping to
        // the UI thread because the panels are views; if the fragment has no activity, a tick does
        // nothing.
        refreshTimer = ThreadPools.ioWorker.schedulePeriodically(
            {
                activity?.runOnUiThread {
                    refreshIfLoggedIn()
                }
            },
            0L,
            refreshIntervalSeconds,
            TimeUnit.SECONDS
        )
    }

    private fun stopPeriodicRefresh() {
        refreshTimer?.unsubscribe()
        // Clearing the reference lets the next startPeriodicRefresh schedule again.
        refreshTimer = null
    }

    private fun refreshIfLoggedIn() {
        if (!AccountSession.getInstance().isLoggedIn()) return
        refreshQuotes()
    }

    private fun refreshQuotes() {
        summaryPanel?.refresh()
        refreshPanel(sw2014Panel)
        refreshPanel(indexPanel)
        refreshPanel(areaPanel)
        // The refresh indicator is closed after a fixed 1000 ms delay, independent of the panel
        // refresh calls above.
        refreshLayout?.finishRefresh(1000)
        // With no network, the hosting activity shows the network error if it implements the
        // holder interface; otherwise nothing is shown.
        if (!NetworkUtils.isNetworkAvailable(context) && activity is QuoteCenterContainerFragment.IErrorMessageHolder) {
            (activity as QuoteCenterContainerFragment.IErrorMessageHolder)
                .showErrorMessage(ResourceUtil.getString(R.string.net_error))
        }
    }

    private fun refreshPanel(panel: IndustryListView?) {
        if (panel is IndustryListView) {
            panel.refresh()
        }
    }

    fun scrollToTop() {
        scrollView?.let {
            it.scrollTo(0, 0)
        }
    }

    fun loadPageData(page: String) {
        // Proceeds only for the "quote" page once refreshLayout exists; otherwise it posts a retry
        // with "quote" to the view's queue, and nothing is posted when the view is null.
        if (refreshLayout == null || page != "quote") {
            view?.post {
                loadPageData("quote")
            }
            return
        }
        // Without a method provider, the header keeps its current metrics.
        val provider = MethodProviderLocator.getMethodProvider() ?: return
        val adUlr = provider.getLabel(page)
        val adView = provider.createView(page, adUlr, activity)
        val header = refreshLayout?.refreshHeader as StockContainerHeader?
        if (adView != null) {
            // With an ad, the header height becomes the ad view's offset so the ad fits inside the
            // header.
            header?.addCustomView(adView)
            val height = header?.getCustomViewOffset(adView)
            setRefreshHeight(height)
            // For the Snowball header the max drag rate is its default minimum height over the
            // header height, so 60 over 120 gives 0.5; other headers allow a drag rate of only
            // 0.1.
            if (AppRouter.isXueqiuApp() && header?.headView is SnowballRefreshHeader) {
                val h = (header?.headView as SnowballRefreshHeader).defaultMinHeight
                refreshLayout?.setHeaderMaxDragRate(h / height!!)
                refreshLayout?.setHeaderTriggerRate(1f)
            }else {
                refreshLayout?.setHeaderMaxDragRate(0.1f)
                refreshLayout?.setHeaderTriggerRate(1f)
            }

            // The ad-show listener reports impressions under this page id.
            header?.headView?.let {
                if (it is SnowballRefreshHeader && AppRouter.isXueqiuApp())
                    (it as SnowballRefreshHeader).setAdListener(PlateAdCallback(page))
            }

        } else {
            // With no ad, the header is reset and restored to a height of 52, a max drag rate of 1
            // and a trigger rate of 3.
            header?.reset()
            setRefreshHeight(52f)
            refreshLayout?.setHeaderMaxDragRate(1f)
            refreshLayout?.setHeaderTriggerRate(3f)
        }
    }

    /**
     * A null height, as when the header is missing, leaves the current height unchanged.
     */
    private fun setRefreshHeight(height: Float?) {
        if (height != null) {
            refreshLayout?.setHeaderHeight(height)
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Memoizes findViewById results by id; null results are retried on the next call, and null is
     * returned when the fragment has no view.
     */
    override fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var resultView = viewCache!![resId]
        if (resultView == null) {
            val fragmentView = view ?: return null
            resultView = fragmentView.findViewById(resId)
            viewCache?.put(resId, resultView)
        }
        return resultView
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }
    /**
     * Drops the cached views tied to the destroyed hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object
}
