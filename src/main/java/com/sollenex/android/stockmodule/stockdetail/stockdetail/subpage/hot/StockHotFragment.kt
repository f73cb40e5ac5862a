/*
 * Shows the hot-topics subpage of a stock detail screen. A parceled StockQuote is read from the
 * arguments and bound to a fixed set of child views; a banner and a recommendation block are
 * fetched asynchronously and placed into the container according to their weight. Every tracked
 * child sits in childViews and carries a string tag. When scrolling stops, each child that has
 * just come into view reports one exposure event. Theme-dependent Lottie playback and a delayed
 * resize of the trailing blank view complete the page.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.core.widget.NestedScrollView

import com.airbnb.lottie.LottieAnimationView
import com.rensara.framework.AppContext as App
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.RouterFacade
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.R
import com.sollenex.android.stockmodule.StockClientManager
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendStatusData
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.EarningsView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.FreshEventView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.RecentNewsView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.RecommendStatusView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.RelatedStockView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.StockEffectView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.StockHotTrendView
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.view.BannerView
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior
import com.sollenex.gear.common.LoggingSubscriber
import com.sollenex.methodProvider.CoreMethodProvider
import com.sollenex.temp.stock.StockQuote

import java.io.File

import rx.android.content.ContentObservable

class StockHotFragment : StockDetailBasePage() {

    private val hotScrollView: SNBObservableNestedScrollView by bindView(R.id.hot_scroll_view)
    private val hotContainer: LinearLayout by bindView(R.id.hot_container)
    private val freshEventView: FreshEventView by bindView(R.id.stock_hot_fresh_event_view)
    private val recentNewsView: RecentNewsView by bindView(R.id.stock_hot_recent_news_view)
    private val earningsView: EarningsView by bindView(R.id.earnings_view)
    private val relatedStock: RelatedStockView by bindView(R.id.related_stock)
    private val stockHotTrendView: StockHotTrendView by bindView(R.id.stock_hot_trend_view)
    private val stockEffectView: StockEffectView by bindView(R.id.stock_hot_effect_view)
    private val blankView: LinearLayout by bindView(R.id.blank_layout)

    private val ivLottie: LottieAnimationView by bindView(R.id.iv_lottie)
    /**
     * Ascending weights of the container's slots, seeded with four values; insertPosition keeps it
     * sorted and grows it by one for each inserted block.
     */
    private val sortedPositions: ArrayList<Int> = arrayListOf(10, 20, 30, 40)
    /**
     * Views checked for exposure on scroll idle: the six fixed views plus any banner or
     * recommendation view added later.
     */
    private val childViews = mutableListOf<View>()

    override fun getLayoutId() = R.layout.fragment_stock_detail_hot

    /**
     * Tells the scroll view the page is hidden, in addition to the base class handling.
     */
    override fun dispatchInvisible() {
        super.dispatchInvisible()
        hotScrollView.onPageInvisible()
    }

    override fun loadContent() {

    }

    /**
     * Requires arguments set through newInstance; without them the !! throws.
     */
    override fun initArguments() {
        super.initArguments()
        stockQuote = arguments!!.getParcelable(ARG_QUOTE)
    }

    /**
     * The fixed views are bound first. The two network requests are then started, and tracking is
     * set up after those calls but before either response is handled. The async callbacks
     * therefore append to childViews after setupTracking has cleared it.
     */
    override fun loadData() {
        freshEventView.update(stockQuote)
        recentNewsView.setStockQuote(stockQuote)
        earningsView.refresh(stockQuote)
        relatedStock.refresh(stockQuote)
        stockEffectView.bindQuote(stockQuote)
        stockHotTrendView.bindStockQuote(stockQuote)

        loadBanners()
        loadRecommendations()
        setupTracking()
        adjustBlankViewHeight()

        // On each local follow-status broadcast, the effect view's views are attached to the
        // intent, but only when the core plugin exposes a stockPageProvider.
        val localBroadcastObservable = ContentObservable.fromLocalBroadcast(context, IntentFilter("intent_action_follow_status_update"))
        addSubscription(localBroadcastObservable.subscribe(object : LoggingSubscriber<Intent>()  {
            override fun onNext(intent: Intent) {
                val coreApi = RouterFacade.getPlugin<CoreMethodProvider>("App")!!
                if(coreApi.stockPageProvider != null){
                    coreApi.stockPageProvider.addViewsToIntent(stockEffectView.views, intent)
                }
            }
        }))

        // Replays the theme-matching animation after data binding.
        updateLottie()
    }

    override fun onVisible() {
        super.onVisible()
        // Rerunning on visibility lets the animation follow a day/night change made while the page
        // was hidden.
        updateLottie()
    }

    fun setBottomSheetBehavior(bottomSheetBehavior: SNBBottomSheetBehavior<View>) {
        // Returns early when isAlive is false, so the bound scroll view is only touched while it
        // is.
        if(!isAlive) return
        hotScrollView.setBottomSheetBehavior(bottomSheetBehavior)
    }

    /**
     * Counts the entries less than or equal to position, inserts position there and returns that
     * index, which callers use directly as the child index in hotContainer. With [10,20,30,40],
     * weight 25 gives index 2 and the list becomes [10,20,25,30,40]. Weight 20 also gives 2,
     * because ties go after existing entries, and weight 5 gives 0.
     */
    private fun insertPosition(position: Int): Int {
        var index = 0;
        for (i in sortedPositions) {
            if (position < i) {
                break
            }
            index++
        }

        if (index == -1) {
            index = sortedPositions.size
        }

        sortedPositions.add(index, position)
        return index
    }

    private fun loadBanners() {
        // The response is handled by BannerResponseListener, which inserts the banner by weight.
        StockClientManager.instance().getBasicApi().getStrategyHeat(stockQuote.symbol, BannerResponseListener())
    }

    private fun loadRecommendations() {
        StockClientManager.instance().basicApi.getStrategyStatus(
            stockQuote.symbol,
            object : ResponseListener<RecommendStatusData> {
                override fun onResponse(data: RecommendStatusData?) {
                    // Nothing is added for a null response or an empty item list; errors are only
                    // logged.
                    if (data != null) {
                        val items = data.items
                        if(items != null && !items.isEmpty()){
                            val recommendView = RecommendStatusView(context!!)
                            val position = insertPosition(data.weight)
                            hotContainer.addView(recommendView, position)
                            recommendView.showStatuses(data.title, data.items, stockQuote)
                            // The tag selects the exposure event in setupTracking, and adding the
                            // view to childViews puts it under scroll tracking.
                            recommendView.setTag("recommend_view")
                            childViews.add(recommendView)
                        }
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException?) {
                    LogManager.error(exception)
                }
            }
        )
    }

    override fun initView() {
        updateLottie()
    }

    /**
     * Picks the night or day asset from the legacy night-mode flag and restarts playback each time
     * it is called.
     */
    private fun updateLottie() {
        val lottieName = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            "stock_hot_sun_night.json"
        } else {
            "stock_hot_sun_day.json"
        }
        ivLottie.setAnimation(lottiePath(lottieName))
        ivLottie.playAnimation()

    }

    private fun lottiePath(name: String): String {
        // Builds an assets-relative path such as lottie/stock_detail/stock_hot_sun_day.json.
        return "lottie${File.separator}stock_detail${File.separator}$name"
    }

    private fun setupTracking() {
        // These string tags are the keys the scroll listener matches to choose an event id, so a
        // tag change here must be mirrored there.
        freshEventView.setTag("fresh_view")
        recentNewsView.setTag("recent_view")
        stockHotTrendView.setTag("trend_view")
        earningsView.setTag("earning_view")
        relatedStock.setTag("relate_view")
        stockEffectView.setTag("effect_view")
        // Clearing drops entries from any earlier call, so the fixed views are listed once.
        childViews.clear()
        childViews.add(freshEventView)
        childViews.add(recentNewsView)
        childViews.add(stockHotTrendView)
        childViews.add(earningsView)
        childViews.add(relatedStock)
        childViews.add(stockEffectView)
        hotScrollView.setOnScrollListener { _, newState ->
            if (newState == 0) { //当滚动停止后判断
                for (child in childViews) {
                    val visible = isViewVisible(hotScrollView, child)
                    // The previous exposure state lives in a view tag keyed by a string resource
                    // id; null means the view has not been checked yet.
                    val lastVisible = child.getTag(R.string.key_hot_fragment_child_visible) as Boolean?
                    if (visible && (lastVisible == null || lastVisible == false)) { //以前没見光，现在見光了
                        var trackEvent: TrackEvent? = null
                        val tag = child.getTag()
                        if (tag == "fresh_view") {
                            trackEvent = TrackEvent(1600, 216)
                        } else if (tag == "recent_view") {
                            trackEvent = TrackEvent(1600, 218)
                        } else if (tag == "trend_view") {
                            trackEvent = TrackEvent(1600, 220)
                        } else if (tag == "earning_view") {
                            trackEvent = TrackEvent(1600, 221)
                        } else if (tag == "effect_view") {
                            trackEvent = TrackEvent(1600, 223)
                        } else if (tag == "relate_view") {
                            trackEvent = TrackEvent(1600, 224)
                        } else if (tag == "recommend_view") {
                            trackEvent = TrackEvent(1600, 226)
                        } else if (tag == "banner_view") {
                            trackEvent = TrackEvent(1600, 225)
                        }
                        // A tag with no matching branch leaves trackEvent null, so the properties
                        // are skipped and null is passed to report.
                        trackEvent?.addProperty("symbol", stockQuote.symbol)
                        trackEvent?.addProperty("type", stockQuote.type.toString())
                        EventFacade.report(trackEvent)
                    }
                    // Stored on every idle pass, so a view that scrolls out and back in reports
                    // again.
                    child.setTag(R.string.key_hot_fragment_child_visible, visible) //child 是否見光
                }
            }
        }
    }

    /**
     * Inserts at most one banner, built from the first item only, at the index that its weight
     * yields.
     */
    private inner class BannerResponseListener : ResponseListener<RecommendBannerData?> {
        override fun onResponse(data: RecommendBannerData?) {
            if (data != null) {
                val items = data.items
                if(items == null || items.isEmpty()) return
                val banner = BannerView(context!!)
                val position = insertPosition(data.weight)
                hotContainer.addView(banner, position)
                val params = banner.layoutParams as LinearLayout.LayoutParams
                val margin = DisplayUtils.dipToPxInt(16f)
                // A banner placed first in the container gets a 10dp top margin and any other
                // position 30dp; both sides get 16dp.
                val marginTop = DisplayUtils.dipToPxFloat(if (position == 0) 10f else 30f)
                params.setMargins(margin, marginTop.toInt(), margin, 0)
                banner.layoutParams = params
                val ad = data.items!![0]
                // The click callback reports a separate event, 206, which carries the banner's
                // link URL in addition to symbol and type.
                banner.bind(data.title, ad, DisplayUtils.dipToPxFloat(12f)) {
                    val trackEvent = TrackEvent(1600, 206)
                    trackEvent.addProperty("symbol", stockQuote.symbol)
                    trackEvent.addProperty("type", stockQuote.type.toString())
                    trackEvent.addProperty("url", ad.linkUrl)
                    EventFacade.report(trackEvent)
                }
                banner.setTag("banner_view")
                childViews.add(banner)
            }
        }

        override fun onErrorResponse(exception: SNBFClientException?) {
            LogManager.error(exception)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * getLocalVisibleRect overwrites the rect and returns true when any part of the view survives
     * clipping by its ancestors. Requiring VISIBLE as well means a hidden view never counts as
     * seen.
     */
    private fun isViewVisible(scrollView: NestedScrollView, view: View): Boolean {
        val scrollBounds = Rect()
        scrollView.getHitRect(scrollBounds)
        return view.getLocalVisibleRect(scrollBounds) && view.visibility == View.VISIBLE
    }

    private fun adjustBlankViewHeight() {
        // Delayed 500 ms so the layout has run and blankView.bottom holds its laid-out value.
        blankView.postDelayed({
            val screenHeight = DisplayUtils.getScreenHeightCompat(App.INSTANCE.applicationContext)
            // bottom is measured in the parent's coordinates: with a 2000 px screen and a bottom
            // of 1500, the height becomes 500. A result of zero or less leaves the view unchanged.
            var heightToSet = screenHeight - blankView.bottom
            if (heightToSet > 0) {
                val params = blankView.layoutParams
                params.height = heightToSet
                blankView.layoutParams = params
            }
        }, 500)
    }

    companion object {

        private val ARG_QUOTE = "arg_quote"

        /**
         * The only path that sets ARG_QUOTE, which initArguments reads with !!.
         */
        fun newInstance(quote: StockQuote): StockHotFragment {
            val fragment = StockHotFragment()
            val args = Bundle()
            args.putParcelable(ARG_QUOTE, quote)
            fragment.arguments = args
            return fragment
        }
    }

}
