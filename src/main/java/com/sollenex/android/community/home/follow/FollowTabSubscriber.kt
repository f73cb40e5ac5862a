/*
 * Shows a user group's timeline as a pull-to-refresh, load-more list, acting as the view side of a
 * presenter. The presenter is handed the group and asked to load data, and it answers through
 * showStatusesAt, appendStatuses, replaceStatuses, showLoadError and showAdStatus. EventBus
 * subscriptions react to group changes, ad show and close events, new posts, pull-down ad changes
 * and the app going to the background. lazyLoad must run first, since it fills every lateinit
 * field that later callbacks read. The selected and parentVisible flags, with pageShowTime, decide
 * when page duration and exposure events are reported.
 */
package com.sollenex.android.community.home.follow

import android.content.Context
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AdClickReporter
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.event.AppBackgroundEvent as AppEnterBackgroundEvent
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.ad.AdEngine
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.commonui.view.SnowballRefreshHeader
import com.sollenex.android.community.FindPeopleActivity
import com.sollenex.android.community.home.event.ClickEvent
import com.sollenex.android.community.home.event.RefreshEvent
import com.sollenex.android.community.home.event.ShowEvent
import com.sollenex.android.community.home.event.UserGroupEvent
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.UserGroup
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.timeline.event.AdCloseEvent
import com.sollenex.android.community.timeline.event.AdPullDownChangedEvent
import com.sollenex.android.community.timeline.event.AdShowEvent
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every adapter, ad and analytics callback below runs on the main thread, and all of them share
 * the adapter's single data list.
 */
class FollowTabSubscriber : MVPFragment<FollowContract.FollowPresenter, FollowContract.View2>(), FollowContract.View2, PlaybackCallback {

    /**
     * Returns the fragment's context, which is null while the fragment is detached.
     */
    override fun getViewerContext(): Context? = context

    private val loadingView: SNBShimmerLoadingView by bindView(R.id.follow_loading_view)
    private val refreshLayout: SmartRefreshLayout by bindView(R.id.follow_layout_refresh)
    private val recyclerView: RecyclerView by bindView(R.id.follow_recycler_view)

    /**
     * Read from the arguments in lazyLoad and replaced by changeUserGroup; trackItemClick reports
     * its name.
     */
    lateinit var userGroup: UserGroup
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var timelineAdapter: TimelineAdapter
    private lateinit var emptyView: SNBEmptyView
    /**
     * Becomes true after the first selection loads the cache, so that load happens once;
     * scrollToTopIfStale does nothing until it is set.
     */
    private var loaded: Boolean = false
    private lateinit var timelineLogger: ExposureTracker
    /**
     * Gates the update toasts, the page-duration reports and the final exposure report in
     * onPrepare.
     */
    private var selected: Boolean = false
    /**
     * Start of the current visible span; trackPageDuration reports now minus this, so each resume,
     * show or selection resets it.
     */
    private var pageShowTime: Long = 0
    /**
     * Set only on the first selection, so scrollToTopIfStale measures from the first cache load.
     */
    private var lastLoadTime: Long = 0
    /**
     * Updated only when scrolling settles, giving restoreScrollPosition the first visible row of
     * the last idle state.
     */
    private var scrollPosition: Int = 0
    private var followPersonsView: FollowPersonsView? = null
    /**
     * A latch: once set, the scroll listener stops checking and posting until a ClickEvent clears
     * it.
     */
    private var pastScrollThreshold: Boolean = false
    /**
     * Cleared by onHostHidden and set by onHostShown; onResume and onPause track duration only
     * while it is true.
     */
    private var parentVisible: Boolean = true
    /**
     * One shared event instance is passed to every exposure report, both on scroll and on
     * deselection.
     */
    val timelineEvent: TrackEvent = TrackEvent(1300, 37)
    private val followPresenter: FollowContract.FollowPresenter
        get() = presenter

    /**
     * Both arguments are dereferenced with !!, so the fragment must come from newInstance. Views
     * are set up before the presenter gets the group and before onBecameSelected, because that
     * method loads the cache and refreshes followPersonsView.
     */
    override fun lazyLoad() {
        userGroup = arguments!!.getParcelable(ARG_USER_GROUP)!!
        EventBus.getDefault().register(this)
        setRefreshHeaderHeight(52f)
        refreshPullDownAd()
        setupViews()
        followPresenter.setUserGroup(userGroup)

        selected = arguments!!.getBoolean(ARG_SELECTED)
        if (selected) {
            onBecameSelected()
        }
    }

    /**
     * Wires the list, the load-more and refresh paths, item clicks, the empty view and exposure
     * tracking; it needs an attached context because of the !! on the empty view.
     */
    private fun setupViews() {
        linearLayoutManager = LinearLayoutManager(getContext())
        recyclerView.layoutManager = linearLayoutManager
        timelineAdapter = TimelineAdapter("htl", activity as AppBaseActivity)
        recyclerView.adapter = timelineAdapter
        recyclerView.addItemDecoration(SpacingItemDecoration())
        recyclerView.addOnScrollListener(scrollListener)
        // With the animator removed, inserts and removals such as ad swaps appear at once, with no
        // animation.
        recyclerView.itemAnimator = null

        // followPersonsView stays null when no context is available, which is why later calls use
        // ?.
        getContext()?.let {
            followPersonsView = FollowPersonsView(it).apply {
                setTimeLineRecyclerView(recyclerView)
                setTimeLineAdapter(timelineAdapter)
                setUserGroup(userGroup)
            }
        }

        timelineAdapter.setEnableLoadMore(true)
        // Asks for the next page while two items are still left, so loading starts before the end
        // is reached.
        timelineAdapter.setPreLoadNumber(2)
        timelineAdapter.setLoadMoreView(TimelineLoadMoreView())
        // Load-more passes true and pull-to-refresh passes false; showLoadError receives that flag
        // back to pick its failure handling.
        timelineAdapter.setOnLoadMoreListener({ followPresenter.loadData(true) }, recyclerView)
        refreshLayout.setOnRefreshListener {
            EventBus.getDefault().post(RefreshEvent(false))
            followPresenter.loadData(false)
            followPersonsView?.refresh()
        }
        // The bounds check drops clicks at stale positions. Ads route to their target URL and
        // statuses with a positive id open their detail; any other item is tracked but opens
        // nothing.
        timelineAdapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= timelineAdapter.data.size)
                return@setOnItemClickListener
            (timelineAdapter.data[position] as Status?)?.let { status ->
                if (status.timelineAd != null) {

                    UrlRouter.route(status.timelineAd.targetUrl, getContext())
                } else if (status.statusId > 0) {
                    StatusUtil.openStatusDetail(status, activity as Activity?, "htl", 0)
                }
                trackItemClick(status, position)
            }
        }

        // Keeps the header and footer on screen while the empty view is shown.
        timelineAdapter.setHeaderFooterEmpty(true, true)
        emptyView = SNBEmptyView(getContext()!!)
        timelineAdapter.emptyView = emptyView
        // The tracker reads visible rows through the layout manager and adapter, and the listener
        // adds a type property to each exposed status.
        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)
        timelineLogger.listener = TimelineEventTypeFiller()
        // The empty view starts in the no-content state; showNetworkErrorView reconfigures this
        // same view, and showStatusesAt restores it when an empty list arrives.
        showEmptyView()
    }

    /**
     * The image follows the legacy night-mode check, and the action opens FindPeopleActivity.
     */
    private fun showEmptyView() {
        val imageId: Int

        if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
            imageId = R.drawable.empty_follow_timeline_night
        } else {
            imageId = R.drawable.empty_follow_timeline
        }
        emptyView.setImage(imageId, DensityUtils.dpToPx(100f).toInt())
        emptyView.text = "暂无内容，去发现与你兴趣相投的球友吧"
        emptyView.setAction("去看看") {
            startActivity(Intent(getContext(), FindPeopleActivity::class.java))
        }
    }

    /**
     * Retrying posts RefreshEvent(false) and starts the shimmer at once, then reloads the first
     * page and followPersonsView 600 ms later.
     */
    private fun showNetworkErrorView() {
        val imageId: Int
        if (ThemeManager.getInstance().isNightModeLegacy(getContext())) {
            imageId = R.drawable.empty_network_error_night
        } else {
            imageId = R.drawable.empty_network_error
        }
        emptyView.setImage(imageId, DensityUtils.dpToPx(100f).toInt())
        emptyView.text = getString(R.string.network_connection_fail_message)
        emptyView.setAction(getString(R.string.network_fail_click_refresh)) {
            EventBus.getDefault().post(RefreshEvent(false))
            loadingView.start()
            emptyView.postDelayed({ followPresenter.loadData(false)
                followPersonsView?.refresh()
            }, 600)
        }
    }

    /**
     * Non-ad items report the status id, position, group name and a type. Ads with positive adType
     * and pageType go to AdEngine; other ads go to AdClickReporter, and both ad paths report the
     * same click event. Any item with mark 3 adds one more event.
     */
    private fun trackItemClick(status: Status, position: Int) {
        if (status.timelineAd == null) {
            val nested = "0"
            val event = TrackEvent(1300, 17)
            val isPrivate = status.isPrivate
            val type: String
            // isLegalUserVisible is checked first, so a status that is also private still gets
            // "2"; only private gives "1", neither gives "0".
            if (status.isLegalUserVisible) {
                type = "2"
            } else if (isPrivate) {
                type = "1"
            } else {
                type = "0"
            }
            event.addProperty("status_id", status.statusId.toString())
            event.addProperty("pos", position.toString())
            event.addProperty("name", userGroup.name)
            event.addProperty("nested", nested)
            event.addProperty("type", type)
            EventFacade.report(event)
        } else if (status.timelineAd != null && status.timelineAd.adType > 0 && status.timelineAd.pageType > 0) {
            AdEngine.trackAdImpression(
                2,
                status.timelineAd.adType,
                status.timelineAd.pageType,
                status.timelineAd.position
            )
            val adClickEvent = TrackEvent(1000, 18)
            adClickEvent.addProperty("ad_id", status.timelineAd.id.toString())
            adClickEvent.addProperty("pos_name", "0x10")
            EventFacade.report(adClickEvent)
        } else {
            AdClickReporter.getInstance().reportClick(status.timelineAd.id)
            val adClickEvent = TrackEvent(1000, 18)
            adClickEvent.addProperty("ad_id", status.timelineAd.id.toString())
            adClickEvent.addProperty("pos_name", "0x10")
            EventFacade.report(adClickEvent)
        }
        if (status.mark == 3) {
            val event = TrackEvent(1300, 35)
            event.addProperty("status_id", status.statusId.toString())
            EventFacade.report(event)
        }
    }

    /**
     * Replaces the whole list. If the shimmer is showing, as on the first load, it only stops it;
     * so a load bringing count 5 shows no toast then, but does on a later refresh while the page
     * is selected.
     */
    override fun showStatusesAt(statusList: ArrayList<Status>, count: Int) {
        if (statusList.size == 0) {
            showEmptyView()
        }
        timelineAdapter.setStatuses(statusList)
        refreshLayout.finishRefresh()
        if (loadingView.visibility == View.VISIBLE) {
            loadingView.stop()
        } else if (count > 0 && selected) {
            SNBNoticeManager.showToast(
                activity as Activity?,
                1,
                "更新 $count 篇文章"
            )
        }
    }

    /**
     * When hasMore is false, load-more stays off until changeUserGroup turns it back on.
     */
    override fun appendStatuses(statusList: ArrayList<Status>, hasMore: Boolean) {
        timelineAdapter.addData(statusList)
        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(hasMore)
    }

    /**
     * Puts the new statuses before the existing ones instead of clearing the list, then jumps to
     * the top and, if selected, toasts their count.
     */
    override fun replaceStatuses(statusList: ArrayList<Status>) {
        refreshLayout.finishRefresh()
        timelineAdapter.addData(0, statusList)
        recyclerView.scrollToPosition(0)
        if (statusList.size > 0 && selected) {
            SNBNoticeManager.showToast(
                activity as Activity?,
                1,
                "更新 " + statusList.size + " 篇文章"
            )
        }
    }

    /**
     * A null exception is ignored. A failed load-more only marks the footer as failed. A failed
     * first-page load stops both indicators, then shows the network error view if a network
     * failure hits an empty list; otherwise it shows the message through the host, which must be a
     * MainActivity.
     */
    override fun showLoadError(e: SNBFClientException?, loadMore: Boolean) {
        e?.let {
            if (loadMore) {
                timelineAdapter.loadMoreFail()
            } else {
                refreshLayout.finishRefresh()
                loadingView.stop()
                it.takeIf { it is SNBFNetworkException }?.let {
                    if (timelineAdapter.data.size == 0) {
                        showNetworkErrorView()
                        return
                    }
                }
                (getContext() as MainActivity).showMessage(ToastUtils.getErrorMessage(e))
            }
        }
    }

    /**
     * Clearing the latch lets the scroll listener post RefreshEvent(true) again once the threshold
     * is crossed anew.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeTabIconResetEvent(event: ClickEvent) {
        pastScrollThreshold = false
    }

    /**
     * Exposes the adapter's live list, so the presenter sees every insert and removal.
     */
    override val statuses: MutableList<Status>
        get() = timelineAdapter.getData()

    override fun createPresenter(): FollowContract.FollowPresenter {
        return FollowTimelinePresenter()
    }

    /**
     * An item with mark 2 at the target slot is removed first, so the ad takes its place. For
     * example, with mark 2 at position 4 the count stays the same; otherwise the ad is inserted
     * and later rows shift down by one.
     */
    override fun showAdStatus(status: Status, position: Int) {
        val s = timelineAdapter.getItem(position)
        if (s != null && s.mark == 2) {
            timelineAdapter.remove(position)
        }
        timelineAdapter.addData(position, status)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollPosition = linearLayoutManager.findFirstVisibleItemPosition()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Runs on the main worker for every scroll callback, outside the callback itself.
            RxSchedulers.mainWorker.schedule { timelineLogger.trackExposure(false, timelineEvent) }
            if (!pastScrollThreshold) {
                // Example: when the last visible row reaches position 8 the latch sets and one
                // sticky RefreshEvent(true) is posted; scrolling further posts nothing more.
                pastScrollThreshold = linearLayoutManager.findLastVisibleItemPosition() >= 8
                if (pastScrollThreshold) {
                    EventBus.getDefault().postSticky((RefreshEvent(true)))
                }
            }
        }
    }

    /**
     * Clears the list and shimmers before reloading, so the old group's statuses never mix with
     * the new group's. Load-more is turned back on in case the previous group ran out of pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeUserGroup(event: UserGroupEvent) {
        userGroup = event.userGroup
        loadingView.start()
        timelineAdapter.setStatuses(ArrayList())
        timelineAdapter.setEnableLoadMore(true)

        followPresenter.setUserGroup(userGroup)
        followPresenter.loadData(false)
        followPersonsView?.setUserGroup(userGroup)
        followPersonsView?.refresh()

    }

    /**
     * The bus delivers this event to every subscribed instance, so the adapterId check keeps only
     * this adapter's ads. AdEngine gets fixed arguments plus the ad's position, not the ad's own
     * type fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdShowEvent(adShowEvent: AdShowEvent) {
        if (timelineAdapter.adapterId != adShowEvent.status.adapterId)
            return
        val ad = adShowEvent.status.timelineAd

        val event = TrackEvent(1000, 17)
        event.addProperty("ad_id", ad.id.toString())
        event.addProperty("pos_name", "0x10")
        EventFacade.report(event)
        if (ad.adType > 0 && ad.pageType > 0) {
            AdEngine.trackAdImpression(
                1,
                3,
                3,
                ad.position
            )
        } else {
            AdClickReporter.getInstance().reportShow(adShowEvent.status.timelineAd.id)
        }
    }

    /**
     * Removes the row at the event's position before reporting. Ads with positive adType and
     * pageType report through AdEngine; others send a close request with the session's token time,
     * answered by AdCloseResponseHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseEvent(adCloseEvent: AdCloseEvent) {
        if (timelineAdapter.adapterId != adCloseEvent.status.adapterId)
            return
        timelineAdapter.remove(adCloseEvent.position)
        val adId = adCloseEvent.status.timelineAd.id
        val event = TrackEvent(1000, 19)
        event.addProperty("ad_id", adCloseEvent.status.timelineAd.id.toString())
        event.addProperty("pos_name", "0x10")
        EventFacade.report(event)

        val ad = adCloseEvent.status.timelineAd
        if (ad != null) {
            if (ad.adType > 0 && ad.pageType > 0) {
                AdEngine.trackAdImpression(
                    5,
                    ad.adType,
                    ad.pageType,
                    ad.position
                )
            } else {
                ApiManager.getHttpClient().closeAd(
                    SNBAccountManager.getInstance().tokenTime,
                    "0x04",
                    "0x10",
                    adId,
                    AdCloseResponseHandler()
                )
            }
        }
    }

    /**
     * Auto-refreshes only for the two group names taken from string resources, and only when the
     * first row is fully visible, so a user scrolled down stays where they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPostStatusSuccessEvent(event: ShowEvent) {

        val allPage = getContext()?.getString(R.string.all)
        val attentionPage = getContext()?.getString(R.string.status_source_attention)
        if (userGroup.name == allPage || userGroup.name == attentionPage) {
            if (linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                refreshLayout.autoRefresh()
        }
    }

    /**
     * Only changes for the "timeline" page rebuild the refresh header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPullDownAdChangedEvent(event: AdPullDownChangedEvent) {
        if (event.page == "timeline"){
            LogManager.debug("AdEnginePullDownAd -> onPullDownAdChangedEvent")
            refreshPullDownAd()
        }
    }

    /**
     * STALE_TIME is one second: if the first load was at t=0, a call at t=1500 runs onPlay, while
     * a call at t=800 does nothing.
     */
    fun scrollToTopIfStale() {
        if (loaded && System.currentTimeMillis() - lastLoadTime > STALE_TIME) {
            onPlay()
        }
    }

    /**
     * Returns the presenter's top order id, not a clock reading.
     */
    fun getLastRefreshTime(): Long {
        return followPresenter.getTopOrderId()
    }

    /**
     * Logs the close response, or shows the error as a toast.
     */
    private class AdCloseResponseHandler : ResponseListener<JsonObject> {
        override fun onResponse(response: JsonObject) {
            LogManager.debug("closeBannerAd response = $response")
        }

        override fun onErrorResponse(error: SNBFClientException) {
            ToastUtils.showError(error)
        }
    }

    /**
     * Asks the presenter to persist its cache while the app is in the background; onBecameSelected
     * later reads it with loadCache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppEnterBackgroundEvent(event: AppEnterBackgroundEvent) {
        LogManager.debug("save cache")
        followPresenter.saveCache()
    }

    /**
     * The header must be a SnowballRefreshHeader. With an ad, the header height comes from the
     * measured ad, and the trigger rate is defaultMinHeight divided by that height: for example 52
     * over 130 gives 0.4, so a refresh fires before the whole ad is pulled into view. Without an
     * ad it returns to a 52 header, rate 1 and max drag 3.
     */
    private fun refreshPullDownAd() {
        val position = "timeline"
        val ad = AdClickReporter.getInstance()
        val adId = ad.getAdIdByPage(position)
        val adView = ad.getAdView(position, adId, activity)
        LogManager.debug("AdEnginePullDownAd -> checkShowPullDownAd adView：$adView")
        val header = refreshLayout.refreshHeader as SnowballRefreshHeader?
        if (adView != null) {
            header!!.setAdView(adView)
            val height = header.measureHeight(adView)
            setRefreshHeaderHeight(height)
            refreshLayout.setHeaderTriggerRate(header.defaultMinHeight / height)
            refreshLayout.setHeaderMaxDragRate(1f)
            header.setAdListener(PullDownAdShowAction)
        } else {
            header!!.removeAdView()
            setRefreshHeaderHeight(52f)
            refreshLayout.setHeaderTriggerRate(1f)
            refreshLayout.setHeaderMaxDragRate(3f)
        }
    }

    /**
     * Stateless and shared by every fragment; reports the impression with fixed arguments, and
     * only while ads are enabled.
     */
    private object PullDownAdShowAction : SnowballRefreshHeader.AdShowListener {
        override fun onAdShow() {
            if (AdEngine.isAdEnabled()) {
                AdEngine.trackAdImpression(1, 7, 3, 1)
                LogManager.debug("AdEnginePullDownAd -> checkShowPullDownAd ->  triggerMonitor")
            }
        }
    }


    private fun setRefreshHeaderHeight(height: Float) {
        refreshLayout.setHeaderHeight(height)
    }

    /**
     * Stops any fling before jumping to row 0, so the scroll cannot carry the list away again,
     * then starts a refresh with zero delay and duration.
     */
    override fun onPlay() {
        recyclerView.stopScroll()
        linearLayoutManager.scrollToPosition(0)
        refreshLayout.autoRefresh(0, 0, 0.05f, false)
    }

    fun restoreScrollPosition() {
        RecyclerScrollHelper.scrollToTop(scrollPosition, recyclerView)
    }

    /**
     * Reports milliseconds since pageShowTime and leaves it unchanged; callers reset it when a new
     * span starts.
     */
    private fun trackPageDuration() {
        val event = TrackEvent(1300, 40)
        event.addProperty("duration", (System.currentTimeMillis() - pageShowTime).toString())
        EventFacade.report(event)

    }

    /**
     * The first selection loads the cache rather than the network, and stamps lastLoadTime for the
     * staleness check.
     */
    override fun onBecameSelected() {
        LogManager.debug("onPageSelected")
        pageShowTime = System.currentTimeMillis()
        selected = true
        if (!loaded) {
            followPresenter.loadCache()
            followPersonsView?.refresh()

            lastLoadTime = System.currentTimeMillis()
            loaded = true
        }
    }

    /**
     * Reports the final exposure and the duration only if the page was selected, so a repeated
     * call reports nothing more.
     */
    override fun onPrepare() {
        LogManager.debug("onPageUnselected")
        if (selected) {
            RxSchedulers.mainWorker.schedule {
                timelineLogger.trackExposure(true, timelineEvent)
            }
            trackPageDuration()
        }
        selected = false
    }

    /**
     * Ends the visible span while selected; onHostShown starts a new one.
     */
    override fun onHostHidden() {
        LogManager.debug("onParentFragmentHide")
        parentVisible = false
        if (selected) {
            trackPageDuration()
        }
    }

    override fun onHostShown() {
        LogManager.debug("onParentFragmentShow")
        parentVisible = true
        if (selected) {
            pageShowTime = System.currentTimeMillis()
        }
    }

    /**
     * Restarts the span only when the page is selected and its host is visible, matching the check
     * in onPause.
     */
    override fun onResume() {
        LogManager.debug("onResume")
        super.onResume()
        if (selected && parentVisible) {
            pageShowTime = System.currentTimeMillis()
        }
    }

    override fun onPause() {
        LogManager.debug("onPause")
        super.onPause()
        if (selected && parentVisible) {
            trackPageDuration()
        }
    }

    /**
     * Undoes the registration made in lazyLoad.
     */
    override fun onDestroy() {
        LogManager.debug("onDestroy")
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * False when followPersonsView was never created.
     */
    fun isFollowPersonsVisible(): Boolean {
        return followPersonsView?.isPopupShowing() ?: false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_follow_timeline
    }

    /**
     * Uses the same type mapping as trackItemClick, so exposure and click events agree for a given
     * status.
     */
    private class TimelineEventTypeFiller : ExposureTracker.ExposureListener {
        override fun onExposed(event: TrackEvent, status: Status) {
            val isPrivate = status.isPrivate
            val type: String
            if (status.isLegalUserVisible) {
                type = "2"
            } else if (isPrivate) {
                type = "1"
            } else {
                type = "0"
            }
            event.addProperty("type", type)
        }
    }

    companion object {

        private val ARG_USER_GROUP = "arg_user_group"
        private val ARG_SELECTED = "arg_selected"
        /**
         * One second, in milliseconds.
         */
        private val STALE_TIME = (1000).toLong()

        /**
         * The only place both arguments are set, and lazyLoad requires both.
         */
        fun newInstance(userGroup: UserGroup, selected: Boolean): FollowTabSubscriber {
            val fragment = FollowTabSubscriber()
            val args = Bundle()
            args.putParcelable(ARG_USER_GROUP, userGroup)
            args.putBoolean(ARG_SELECTED, selected)
            fragment.arguments = args
            return fragment
        }
    }

}
