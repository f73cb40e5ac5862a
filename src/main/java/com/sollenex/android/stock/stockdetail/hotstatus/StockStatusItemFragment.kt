/*
 * Shows one tab of a stock's status timeline in a RecyclerView whose data comes from a presenter.
 * lazyLoad reads the quote and tab type from the arguments, passes them to the presenter and
 * builds the adapter; onBecameSelected then starts the first load or, on later selections, an ad
 * reload. The presenter answers through the view callbacks, which replace, append, insert into or
 * fail the adapter's list. Scroll and click callbacks feed exposure and click tracking. EventBus
 * subscribers handle ad, feedback and removal events only for items whose adapterId matches this
 * adapter. tabType picks the source key, tab title, ad position name and which adapter setter is
 * used.
 */
package com.sollenex.android.stock.stockdetail.hotstatus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.router.DefaultUrlOpener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AdClickReporter
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.feedback.TimelineFeedbackActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.TimelineFeedback
import com.sollenex.android.community.model.UserVerifiedType
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.timeline.event.AdCloseEvent
import com.sollenex.android.community.timeline.event.AdShowEvent
import com.sollenex.android.community.timeline.event.RecommendStatusIdsEvent
import com.sollenex.android.community.timeline.event.StatusOffsetEvent
import com.sollenex.android.community.timeline.promotion.RecommendExposureReporter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData
import com.rensara.framework.base.GsonHolder
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import com.sollenex.temp.stock.StockQuote
import com.sollenex.temp.stock.tradedata.TextValue

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StockStatusItemFragment : MVPFragment<StockDetailContract.StatusListPresenter, StockDetailContract.StatusListView>(), StockDetailContract.StatusListView, PlaybackCallback {

    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Assigned only in initRecyclerView, which runs from lazyLoad; every method except onDestroy
     * assumes that has happened, and onDestroy checks isInitialized instead.
     */
    private lateinit var timelineAdapter: TimelineAdapter
    private lateinit var timelineLogger: ExposureTracker

    private val loadingView by bindView<SNBShimmerLoadingView>(R.id.stock_status_loading_view)
    private val recyclerView by bindView<RecyclerView>(R.id.stock_status_recycler_view)
    /**
     * Created once in initRecyclerView; showEmptyState and showError both reconfigure this same
     * view's icon, text and button rather than making new ones.
     */
    private lateinit var emptyView: SNBEmptyView

    private lateinit var stockQuote: StockQuote
    /**
     * Defaults to 1 until lazyLoad reads the argument; 1 and 3 get their own source key and title,
     * and every other value falls to the shared else branches.
     */
    private var tabType: Int = 1

    /**
     * Set by the first visible onBecameSelected, so the full load and hot-stock request happen
     * once; later selections only reload ads.
     */
    private var initialLoaded = false
    /**
     * Set by onBecameSelected and consumed by onPrepare, which forces one exposure pass only when
     * it is set.
     */
    private var pendingRefresh = false
    /**
     * Cleared by showStatuses and overwritten with the result of each idle-scroll exposure report;
     * while it is true, idle scrolls skip reporting.
     */
    private var loadingMore = false
    private lateinit var timelineCardTrackUtils: RecommendExposureReporter

    override fun createPresenter(): StockDetailContract.StatusListPresenter {
        return HotStatusPresenter()
    }

    /**
     * Host visibility changes need no work here; loading is driven by onBecameSelected instead.
     */
    override fun onHostHidden() {

    }

    override fun onHostShown() {
    }


    /**
     * Order matters: stockQuote must be read before initRecyclerView and initEventTracker, which
     * both use it, and a missing "arg_quote" argument throws through the non-null assertions.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        EventBus.getDefault().register(this)
        stockQuote = arguments!!.getParcelable<StockQuote>("arg_quote")!!
        tabType = arguments!!.getInt("arg_tab_type")
        val presenter = this.presenter as StockDetailContract.StatusListPresenter
        presenter.updateQuote(stockQuote, tabType)
        // The loading view is shown again only when onBecameSelected starts the first load.
        loadingView.hideLoading()
        initRecyclerView()
        initEventTracker()
    }

    /**
     * For example tabType 0 gives "sktl_rec". The same key is given to the adapter, to status
     * detail opening and to exposure reporting, so all three stay consistent.
     */
    private fun getTimelineSourceKey(): String {
        return when (tabType) {
            1 -> "sktl_new"
            3 -> "sktl_htl"
            else -> "sktl_rec"
        }
    }

    private fun initRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        timelineAdapter = TimelineAdapter(getTimelineSourceKey(), activity as AppBaseActivity)
        timelineAdapter.relatedStock = stockQuote.symbol
        recyclerView.adapter = timelineAdapter
        val horizontalDecoration = SpacingItemDecoration()
        recyclerView.addItemDecoration(horizontalDecoration)
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.itemAnimator = null
        timelineAdapter.setEnableLoadMore(true)
        timelineAdapter.setPreLoadNumber(2)
        timelineAdapter.setLoadMoreView(TimelineLoadMoreView())
        // Asks the presenter for the next page; the presenter answers with appendStatuses or with
        // showError(loadMore = true).
        timelineAdapter.setOnLoadMoreListener({
            (this.presenter as StockDetailContract.StatusListPresenter).loadStatuses(true)
        }, recyclerView)
        // The position is checked against the data size before indexing. An ad routes to its
        // target URL, a post with a positive statusId opens its detail page, and both are
        // reported; a status with neither is only reported.
        timelineAdapter.setOnItemClickListener { parent, _, position ->

            if (position >= 0 && position < timelineAdapter.getData().size) {

                val status = timelineAdapter.getData()[position] as Status?
                if (status != null) {
                    val timelineAd = status.timelineAd
                    if (timelineAd != null) {
                        UrlRouter.route(timelineAd.targetUrl, context)
                    } else if (status.statusId > 0) {
                        StatusUtil.openStatusDetail(status, activity, getTimelineSourceKey(), 0)
                    }

                    reportStatusExposure(status, position)
                }
            }
        }
        timelineAdapter.setHeaderFooterEmpty(true, true)
        emptyView = SNBEmptyView(context!!)
        timelineAdapter.setEmptyView(emptyView)

        // The listener adds query_id and a verify flag to every exposure event, using the same
        // verify logic as reportStatusExposure.
        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)
        timelineLogger!!.listener = object : ExposureTracker.ExposureListener {
            override fun onExposed(event: TrackEvent, status: Status) {
                event.addProperty("query_id", status.queryId.toString())
                var verifyType = "0"
                val user = status.user
                if (user != null && !user.verifiedFlags.isNullOrEmpty()) {
                    verifyType = getVerifiedFlag(user.verifiedFlags)
                }
                event.addProperty("verify", verifyType)
            }
        }
        // Reports recommendation exposures only from idle scrolls in scrollListener, on the IO
        // worker.
        timelineCardTrackUtils = RecommendExposureReporter(linearLayoutManager, timelineAdapter)

    }

    /**
     * Used as the tab_name property in eventTracker and in the click events built by
     * reportStatusExposure.
     */
    private fun getTabTitle(): String {
        return when (tabType) {
            1 -> "新帖"
            3 -> "关注"
            else -> "推荐"
        }
    }

    /**
     * Returns "1" as soon as one entry is non-null, has verifiedType other than 5 or 6 and a
     * non-empty description. For example [type 5 with text, type 2 with text] gives "1", [type 6
     * with text] gives "0", and an empty list gives "0".
     */
    private fun getVerifiedFlag(userVerifiedTypes: ArrayList<UserVerifiedType>): String {
        for (userVerifiedType in userVerifiedTypes) {
            if (userVerifiedType != null
                && userVerifiedType.verifiedType != 5
                && userVerifiedType.verifiedType != 6
                && !TextUtils.isEmpty(userVerifiedType.verifiedDescription)
            ) {
                return "1"
            }
        }
        return "0"

    }

    /**
     * A null or empty url makes the click do nothing; otherwise it routes with the target view's
     * context and reports the banner click.
     */
    private class BannerClickListener(
        private val url: String?,
        private val targetView: View
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            if (!TextUtils.isEmpty(url)) {
                UrlRouter.route(url, targetView.getContext())
                EventFacade.report(TrackEvent(1600, 158))
            }
        }
    }

    /**
     * On idle, the exposure report runs on the IO worker and its result is posted back through
     * recyclerView.post, so loadingMore is only written on the main thread.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!loadingMore) {
                    RxSchedulers.ioWorker.schedule {
                        val reported = timelineCardTrackUtils.reportExposure(
                            getTimelineSourceKey()
                        )
                        recyclerView.post { loadingMore = reported }
                    }
                }
            }
        }

        // Every scroll delta schedules a non-forced exposure pass on the main worker with the
        // shared eventTracker, so it is called many times during a single fling.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            RxSchedulers.mainWorker.schedule { timelineLogger!!.trackExposure(false, eventTracker) }
        }
    }

    /**
     * Replaces the whole list. On tab 3 an empty result first configures the empty view, then the
     * empty list is still set so that view appears. A single item that carries statusRecommend
     * turns load-more off; every other result turns it back on.
     */
    override fun showStatuses(statusList: ArrayList<Status>) {
        if (statusList.isEmpty() && tabType == 3) {
            showEmptyState()
        }
        if ((statusList.size == 1) && (statusList[0].statusRecommend != null)) {
            timelineAdapter.setEnableLoadMore(false)
        } else {
            timelineAdapter.setEnableLoadMore(true)
        }
        // Scrolls to the top before the new data is set, so a refreshed list starts at its first
        // item.
        linearLayoutManager.scrollToPosition(0)
        when (tabType) {
            3,
            0 -> timelineAdapter.setStatusesWithRecommend(statusList)
            else -> timelineAdapter.setStatuses(statusList)
        }

        loadingView.hideLoading()
        loadingMore = false
    }

    /**
     * If the item at pos has mark 2 it is replaced by the new status; otherwise the new status is
     * inserted before it. For example, if pos 0 holds a mark-2 item, it is removed and the new
     * status takes index 0, leaving the size unchanged.
     */
    override fun insertStatus(status: Status, pos: Int) {
        val oldStatus = timelineAdapter.getItem(pos)
        if (oldStatus != null) {
            if (oldStatus.mark == 2) {
                timelineAdapter.remove(pos)
            }
        }
        timelineAdapter.addData(pos, status)

    }

    /**
     * loadMoreComplete ends the current load-more state; hasMore = false then stops further
     * onLoadMore requests until showStatuses turns it on again.
     */
    override fun appendStatuses(statusList: ArrayList<Status>, hasMore: Boolean) {
        timelineAdapter.addData(statusList)
        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(hasMore)

    }

    override fun getStatuses(): MutableList<Status> {
        return timelineAdapter.getData()
    }

    /**
     * The icon follows the legacy night-mode check, and the button opens the "/stock_followers"
     * route with the current quote under "extra_stock".
     */
    private fun showEmptyState() {
        val res = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            R.drawable.stock_empty_person_icon_night
        } else {
            R.drawable.stock_empty_person_icon
        }
        emptyView.setIcon(res, DensityUtils.dp2px(100f).toInt())
        emptyView.setText("暂无内容，去发现个股影响力球友吧")
        emptyView.setButton("去看看", View.OnClickListener {
            val bundle = Bundle()
            bundle.putParcelable("extra_stock", stockQuote)
            DefaultUrlOpener.open(activity as Context, "/stock_followers", bundle)
        })
    }

    /**
     * A null error is ignored. A failed next page only marks the load-more footer failed. A failed
     * first load shows a network-error empty view whose button shows the loading view, then after
     * 600 ms sends the quote to the presenter again and reloads from the first page.
     */
    override fun showError(error: SNBFClientException?, loadMore: Boolean) {
        if (error != null) {
            if (loadMore) {
                timelineAdapter.loadMoreFail()
            } else {
                loadingView.hideLoading()
                val res = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                    R.drawable.empty_network_error_night
                } else {
                    R.drawable.empty_network_error
                }
                emptyView.setIcon(res, DensityUtils.dp2px(100f).toInt())
                emptyView.setText(getString(R.string.network_connection_fail_message))
                emptyView.setButton(getString(R.string.network_fail_click_refresh), View.OnClickListener {
                    loadingView.showLoading()
                    emptyView.postDelayed({
                        val presenter = presenter as StockDetailContract.StatusListPresenter
                        presenter.updateQuote(stockQuote, tabType)
                        presenter.loadStatuses(false)
                    }, 600)
                })
            }
        }
    }

    /**
     * Does not scroll; it only shows a notice with the count of new posts. The text caps at 10, so
     * 15 shows the "10+" text, 4 shows 4, and 0 shows a separate no-new-posts message.
     */
    override fun scrollToPosition(scrollTo: Int) {
        val noticeTips: String = when {
            scrollTo > 10 -> {
                "更新10+条帖子"
            }
            scrollTo == 0 -> {
                "暂无新帖"
            }
            else -> {
                "更新${scrollTo}条帖子"
            }
        }
        SNBNoticeManager.showToast(activity, 1, noticeTips)
    }

    /**
     * Inflates the banner and adds it as an adapter header. A click handler is attached only when
     * banner.items has at least one entry, using the first item's linkUrl. Night mode is read from
     * AppEngine here.
     */
    override fun showHotStocks(banner: RecommendBannerData) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.stock_status_recomend_article, null, false)
        val titleTextView = view.findViewById<TextView>(R.id.title)!!
        titleTextView.text = banner.title
        val contentTextView = view.findViewById<TextView>(R.id.content)!!
        contentTextView.text = banner.subTitle
        val drawable = if (AppEngine.getInstance().isNightMode()) {
            R.drawable.stock_recommend_article_right_icon_night
        } else {
            R.drawable.stock_recommend_article_right_icon
        }
        view.findViewById<ImageView>(R.id.recommend_right_drawable)!!.setImageResource(drawable)

        val list = banner.items
        if (list != null && list.size > 0) {
            val url = list[0].linkUrl
            view.setOnClickListener(BannerClickListener(url, view))
        }
        timelineAdapter.addHeaderView(view)
        linearLayoutManager.scrollToPosition(0)
    }

    /**
     * Reloads from the first page; results arrive through showStatuses.
     */
    override fun onPlay() {
        (this.presenter as StockDetailContract.StatusListPresenter).loadStatuses(false)
    }

    override fun onPrepare() {
        // Forced exposure tracking runs at most once per onBecameSelected, because the flag is cleared
        // whether or not it was set.
        if (pendingRefresh) {
            RxSchedulers.mainWorker
                .schedule { timelineLogger!!.trackExposure(true, eventTracker) }
        }
        pendingRefresh = false
    }

    /**
     * A selection while the fragment is not visible returns early and leaves pendingRefresh and
     * initialLoaded unchanged. The first visible selection loads statuses and, except on tab 3,
     * hot stocks. Later ones reload ads only for tabs 0 and 1.
     */
    override fun onBecameSelected() {
        if (!isVisible) {
            return
        }
        pendingRefresh = true
        if (!initialLoaded) {
            loadingView.showLoading()
            val presenter = this.presenter as StockDetailContract.StatusListPresenter
            presenter.loadStatuses(false)
            if (tabType != 3) {
                presenter.loadHotStocks()
            }
            initialLoaded = true
        } else {
            when (tabType) {
                0, 1 -> {
                    (this.presenter as StockDetailContract.StatusListPresenter).loadAd()
                }
            }
        }
    }

    /**
     * The isInitialized check covers a fragment destroyed before lazyLoad built the adapter.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (::timelineAdapter.isInitialized) {
            timelineAdapter.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * Only events whose status belongs to this adapter are handled. A generic ad event is always
     * reported; the AdEngine impression is used only when adType and pageType are both positive,
     * and otherwise the impression is reported by ad id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdShowEvent(adShowEvent: AdShowEvent) {
        if (timelineAdapter.adapterId == adShowEvent.status!!.adapterId) {
            val timelineAd = adShowEvent.status!!.timelineAd
            val adPosName = getAdPosName()
            val eventTracker = TrackEvent(1000, 17)
            eventTracker.addProperty("ad_id", timelineAd.id.toString())
            eventTracker.addProperty("pos_name", adPosName)
            EventFacade.report(eventTracker)
            if (timelineAd.adType > 0 && timelineAd.pageType > 0) {
                AdEngine.trackAdImpression(
                    1,
                    timelineAd.adType,
                    timelineAd.pageType,
                    timelineAd.position
                )
            } else {
                AdClickReporter.getInstance().reportImpression(timelineAd.id)
            }
            LogManager.debug("StockStatusItemFragment -> onAdShowEvent")
        }
    }

    /**
     * Shared by every exposure pass. initEventTracker, at the end of lazyLoad, adds the symbol and
     * tab name, so exposure tracking relies on lazyLoad having run.
     */
    val eventTracker = TrackEvent(1600, 119)

    private fun initEventTracker() {
        eventTracker.addProperty("symbol", stockQuote!!.symbol)
        eventTracker.addProperty("tab_name", getTabTitle())
    }

    /**
     * Events from other adapters are ignored. The ad's row is removed at the event's position.
     * Then it is either tracked through AdEngine, or reported and closed through the presenter
     * using this tab's ad position name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseEvent(adCloseEvent: AdCloseEvent) {
        val timelineAd = adCloseEvent.status!!.timelineAd
        if (timelineAdapter.adapterId == adCloseEvent.status!!.adapterId) {
            timelineAdapter.remove(adCloseEvent.position)
            if (AdEngine.isAdEnabled()) {
                AdEngine.trackAdImpression(
                    5,
                    timelineAd.adType,
                    timelineAd.pageType,
                    timelineAd.position
                )
            } else {
                val adPosName = getAdPosName()
                val eventTracker = TrackEvent(1000, 19)
                eventTracker.addProperty("ad_id", timelineAd.id.toString())
                eventTracker.addProperty("pos_name", getAdPosName())
                EventFacade.report(eventTracker)
                (this.presenter as StockDetailContract.StatusListPresenter).closeBannerAd(
                    adPosName,
                    timelineAd.id
                )
            }
        }
    }

    /**
     * Only tabType 1 gets its own value; every other tab shares the default.
     */
    private fun getAdPosName(): String {
        var adPosName = "0x12"
        when (tabType) {
            1 -> adPosName = "0x13"
        }
        return adPosName
    }

    /**
     * Parses status.recommendData with Gson to read strategy_id, then opens the feedback screen
     * without a transition animation. It passes the touch offset, ids, symbol and three fixed
     * feedback options, the first naming the current stock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMyFeedBackEvent(event: StatusOffsetEvent) {

        val status = event!!.status
        if (timelineAdapter.adapterId != status.adapterId) {
            return
        }
        val data = GsonHolder.getGson().fromJson(status.recommendData, JsonObject::class.java)
        val intent = Intent(activity, TimelineFeedbackActivity::class.java)
        val bundle = Bundle()
        bundle.putFloat("extra_offset", event.offset)
        bundle.putLong("extra_timeline_id", status.recommendId)
        bundle.putLong("extra_status_id", status.statusId)
        bundle.putInt("extra_strategy_id", JsonFieldReader.getInt(data, "strategy_id"))
        bundle.putString("extra_symbol", stockQuote!!.symbol)

        val list = ArrayList<TimelineFeedback>()
        val feedback = TimelineFeedback()
        feedback.name = "与${stockQuote!!.name}无关"
        feedback.id = 9
        feedback.type = 0
        feedback.setIndividualRecommend(true)
        val dislikeFeedback = TimelineFeedback()
        dislikeFeedback.name = "不感兴趣"
        dislikeFeedback.type = 0
        dislikeFeedback.id = 2
        dislikeFeedback.setIndividualRecommend(true)
        list.add(feedback)
        list.add(dislikeFeedback)
        val complainFeedback = TimelineFeedback(0, "投诉该内容", 2)
        list.add(complainFeedback)
        bundle.putParcelableArrayList("extra_feedback", list)
        intent.putExtras(bundle)
        activity!!.startActivity(intent)
        activity!!.overridePendingTransition(0, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecFeedBackCompleteEvent(event: RecommendStatusIdsEvent) {
        // Iterate from the end so removals do not shift the indices still to visit
        for (i in timelineAdapter.getData().indices.reversed()) {
            val status = timelineAdapter.getData()[i] as Status
            // Both recommendId and statusId must match, and every matching row is removed, not
            // just the first.
            if (event.recommendId == status.recommendId && event.statusId == status.statusId) {
                timelineAdapter.remove(i)
            }
        }
    }

    /**
     * Called from the item click listener with the adapter position. A non-ad post sends an event
     * with symbol, ids, quote type, tab, position and verify flag. An ad goes to AdEngine when ads
     * are enabled, otherwise to a generic event plus a click report. Both paths end by posting
     * TextValue("5").
     */
    private fun reportStatusExposure(status: Status, i: Int) {

        if (status.timelineAd == null) {
            val eventTracker = TrackEvent(1600, 11)
            eventTracker.addProperty("symbol", stockQuote.symbol)
            eventTracker.addProperty("status_id", status.statusId.toString())
            eventTracker.addProperty("type", stockQuote.type.toString())
            eventTracker.addProperty("query_id", status.queryId.toString())
            eventTracker.addProperty("tab_name", getTabTitle())
            eventTracker.addProperty("pos", i.toString())
            var verifyType = "0"
            val user = status.user
            if (user != null && !user.verifiedFlags.isNullOrEmpty()) {
                verifyType = getVerifiedFlag(user.verifiedFlags)
            }
            eventTracker.addProperty("verify", verifyType)

            EventFacade.report(eventTracker)
        } else {

            val timelineAd = status.timelineAd
            if (timelineAd != null) {
                if (AdEngine.isAdEnabled()) {
                    AdEngine.trackAdImpression(
                        2,
                        timelineAd.adType,
                        timelineAd.pageType,
                        timelineAd.position
                    )
                } else {
                    val eventTracker = TrackEvent(1000, 18)
                    eventTracker.addProperty("ad_id", status.timelineAd.id.toString())
                    eventTracker.addProperty("pos_name", getAdPosName())
                    EventFacade.report(eventTracker)
                    AdClickReporter.getInstance().reportClick(status.timelineAd.id)
                }

            }
        }
        EventBus.getDefault().post(TextValue("5"))
    }

    /**
     * The presenter reads its context through this callback, so it is null while the fragment is
     * detached.
     */
    override fun getViewerContext(): Context? = context

    override fun getLayoutId(): Int {
        return R.layout.fragment_stock_status_item
    }

    companion object Factory {

        /**
         * Writes the two argument keys that lazyLoad reads back with non-null assertions, so
         * fragments must be created here or carry the same keys.
         */
        fun newInstance(quote: StockQuote, tabType: Int): StockStatusItemFragment {
            val fragment = StockStatusItemFragment()
            val bundle = Bundle()
            bundle.putParcelable("arg_quote", quote)
            bundle.putInt("arg_tab_type", tabType)
            fragment.arguments = bundle
            return fragment
        }
    }


}
