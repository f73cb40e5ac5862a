/*
 * Shows a hot-content timeline tab: a list whose header view holds a pager, live news, creators,
 * topics and audios, all filled by a presenter through the view callbacks. lazyLoad builds the
 * list, header, refresh and load-more hooks and the broadcast subscription, then registers on the
 * event bus. The first selection loads page one with presenter.refresh and loadData(false), and
 * later pages come from loadData(true). The isSelected and resumed flags and visibleStartTime are
 * shared by selection, host hide/show and resume/pause, and together they decide when stay time is
 * reported. onDestroy unregisters from the bus and drops the subscriptions.
 */
package com.sollenex.android.community.home.hot

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.FindPeopleActivity
import com.sollenex.android.community.home.event.ClickEvent
import com.sollenex.android.community.home.event.RefreshEvent
import com.sollenex.android.community.home.hot.view.HotHeadView
import com.sollenex.android.community.model.HotAudio
import com.sollenex.android.community.model.HotTopic
import com.sollenex.business.community.model.LiveNews
import com.sollenex.android.community.model.RoadShowFetchData
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.timeline.promotion.RecommendExposureReporter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.android.content.ContentObservable
import rx.functions.Action0
import rx.functions.Action1
import rx.internal.util.SubscriptionList

/**
 * Acts as the view of the presenter it creates and as a PlaybackCallback, whose onPlay scrolls
 * back to the top and refreshes.
 */
class HotTimelineFragment : MVPFragment<HotCreatorContract.HotCreatorPresenter, HotCreatorContract.HotView>(), HotCreatorContract.HotView, PlaybackCallback {

    override fun getViewerContext(): Context? = context

    override fun createPresenter(): HotCreatorContract.HotCreatorPresenter {
        return HotTimelinePresenter()
    }

    private val loadingView : SNBShimmerLoadingView by bindView(R.id.hot_loading_view)
    private val refreshLayout : SmartRefreshLayout by bindView(R.id.hot_layout_refresh)
    private val recyclerView : RecyclerView by bindView(R.id.hot_recycler_view)
    /**
     * These lateinit fields are set in initRecyclerView, and reading one before lazyLoad runs
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var linearLayoutManager : LinearLayoutManager
    private lateinit var timelineAdapter : TimelineAdapter
    private lateinit var emptyView: SNBEmptyView

    private lateinit var timelineLogger : ExposureTracker
    /**
     * Guards the single initial load in onBecameSelected.
     */
    private var hasLoadedOnce : Boolean = false
    /**
     * True while the tab is selected; onPrepare clears it.
     */
    private var isSelected : Boolean = false
    /**
     * Starts true and is false only between onHostHidden and onHostShown.
     */
    private var resumed : Boolean = true
    /**
     * Start in milliseconds of the current visible stretch; trackStayDuration subtracts it from
     * the current time.
     */
    private var visibleStartTime : Long = 0
    /**
     * Recorded each time scrolling goes idle, and used by applyHeadTracking.
     */
    private var firstVisiblePosition : Int = 0

    private var hotHeadView : HotHeadView? = null

    private var roadShowData : RoadShowFetchData? = null

    /**
     * The last list from showUsers, read on the io worker when scrolling stops.
     */
    private var recommendedUsers: ArrayList<User>? = null

    private lateinit var timelineCardTrackUtils: RecommendExposureReporter

    /**
     * Once true, onScrolled stops checking; ClickEvent sets it back to false.
     */
    private var scrolledPastThreshold : Boolean = false

    /**
     * Holds the broadcast subscription until onDestroy unsubscribes it.
     */
    private val subscriptions = SubscriptionList()

    override fun lazyLoad() {

        // initRecyclerView must run first, because initHeadView and setupLoadMoreAndRefresh both
        // use timelineAdapter.
        initRecyclerView()
        initHeadView()
        setupLoadMoreAndRefresh()
        subscribeStockColorChanges()
        // Needs the @Subscribe handler below; onDestroy unregisters.
        EventBus.getDefault().register(this)
        // Requires arguments set by newInstance; without them this throws. A tab that starts
        // selected runs onBecameSelected right away, which starts the stay timer and triggers the first
        // load.
        isSelected = arguments!!.getBoolean("arg_selected")
        if (isSelected) {
            onBecameSelected()
        }


    }

    companion object {
        /**
         * The only shown place that sets arg_selected, which lazyLoad reads with arguments!!.
         */
        fun newInstance(selected : Boolean) : HotTimelineFragment {
            var fragment = HotTimelineFragment()
            var bundle = Bundle()
            bundle.putBoolean("arg_selected", selected)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stored so a head view created later by initHeadView still gets the state; onBecameSelected reports
     * and clears it.
     */
    fun setRoadShowData(roadShowData : RoadShowFetchData?) {
        this.roadShowData = roadShowData
        hotHeadView?.setLiveState(roadShowData)
    }

    private fun initHeadView() {

        hotHeadView = HotHeadView(context!!)
        // Using childFragmentManager nests the pager's fragments inside this fragment.
        hotHeadView!!.setupPager(childFragmentManager)
        hotHeadView?.setLiveState(roadShowData)
        timelineAdapter.addHeaderView(hotHeadView)

    }

    private fun initRecyclerView() {

        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addItemDecoration(SpacingItemDecoration())
        recyclerView.addOnScrollListener(scrollListener)

        // The "hotstuff" tag is also passed to openStatusDetail on click; the cast throws if the
        // host activity is not an AppBaseActivity.
        timelineAdapter = TimelineAdapter(
                "hotstuff",
                activity as AppBaseActivity
        )
        recyclerView.adapter = timelineAdapter

        timelineAdapter.setEnableLoadMore(true)
        // A preload count of 2 lets load-more start before the very end of the list is reached.
        timelineAdapter.setPreLoadNumber(2)
        timelineAdapter.setLoadMoreView(TimelineLoadMoreView())

        // The range check skips stale positions: with 5 items, position 5 does nothing, and so
        // does a null status.
        timelineAdapter.setOnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < timelineAdapter.data.size) {
                val status: Status? = timelineAdapter.data.get(position)
                if (status != null) {
                    StatusUtil.openStatusDetail(status, activity, "hotstuff", 0)
                    EventFacade.report(TrackEvent(3700, 14).also {
                        it.addProperty("position", position.toString())
                        it.addProperty("status_id", status.statusId.toString())
                    })
                }
            }
        }

        // Keeps the header and footer shown together with the empty view.
        timelineAdapter.setHeaderFooterEmpty(true, true)
        emptyView = SNBEmptyView(context!!)
        timelineAdapter.setEmptyView(emptyView)


        // Both trackers read the same layout manager and adapter to find the visible items.
        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)

        timelineCardTrackUtils = RecommendExposureReporter(linearLayoutManager, timelineAdapter)
    }

    /**
     * Redraws the header when the stock colour broadcast arrives.
     */
    private val stockColorChangedReceiver = Action1<Intent> {
        hotHeadView?.refresh()
    }

    private fun subscribeStockColorChanges() {
        subscriptions.add(ContentObservable.fromLocalBroadcast(context, IntentFilter("com.sollenex.android.action.stockColorChanged")).subscribe(stockColorChangedReceiver))
    }

    private fun setupLoadMoreAndRefresh() {
        // loadData(true) marks a next-page request, so the presenter answers with showMoreStatuses
        // or with showError(…, true).
        timelineAdapter.setOnLoadMoreListener({
            presenter.loadData(true)
            EventFacade.report(TrackEvent(3700, 11))
        }, recyclerView)
        refreshLayout.setOnRefreshListener {
            refresh()
        }
    }

    /**
     * Exposure work is scheduled rather than run inline because onScrolled fires many times per
     * scroll: recommended users on the io worker, statuses on the main worker.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Only the idle state reports users and records the position, so a fling is handled
            // once, after it stops.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                RxSchedulers.ioWorker.schedule(Action0 {
                    timelineCardTrackUtils.reportUserExposure(recommendedUsers)
                })
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int,
                                dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Passes the shared tracker event built once below.
            RxSchedulers.mainWorker.schedule(Action0 { timelineLogger.trackExposure(false, tracker) })

            if (!scrolledPastThreshold) {
                // A last visible position of 7 leaves the flag false; 8 or more sets it and posts
                // the sticky event a single time.
                scrolledPastThreshold = linearLayoutManager.findLastVisibleItemPosition() >= 8
                if (scrolledPastThreshold) {
                    EventBus.getDefault().postSticky(RefreshEvent(true))
                }
            }
        }
    }


    /**
     * Resetting lets the next pass beyond the threshold post RefreshEvent(true) again.
     */
    @Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onHomeTabIconResetEvent(event : ClickEvent) {
        scrolledPastThreshold = false

    }

    /**
     * presenter.refresh runs before loadData(false), so page one is requested after the
     * presenter's own refresh; the non-sticky RefreshEvent(false) follows.
     */
    private fun refresh() {
        presenter.refresh()
        presenter.loadData(false)
        hotHeadView?.pause()
        EventBus.getDefault().post(RefreshEvent(false))
        EventFacade.report(TrackEvent(3700, 10))
    }

    private fun showEmptyView() {
        // Picks the night or day image from the theme.
        val code = if (ThemeManager.getInstance().isNightModeLegacy(context)) R.drawable.empty_default_night else R.drawable.empty_default
        emptyView.setImage(code, DensityUtils.dpToPx(80.0f).toInt())
        emptyView.setText("暂无内容，去发现与你兴趣相投的球友吧")
        emptyView.setButton("去看看", View.OnClickListener { view ->
            val intent = Intent(context, FindPeopleActivity::class.java)
            startActivity(intent)
        })
    }

    private fun showNetworkError() {
        val code = if (ThemeManager.getInstance().isNightModeLegacy(context)) R.drawable.empty_network_error_night else R.drawable.empty_network_error
        emptyView.setImage(code, DensityUtils.dpToPx(100.0f).toInt())
        emptyView.setText(getString(R.string.network_connection_fail_message))
        // Retry shows the shimmer at once and calls refresh after a 600 ms delay.
        emptyView.setButton(getString(R.string.network_fail_click_refresh), View.OnClickListener {
            loadingView.showLoading()
            emptyView.postDelayed({
                refresh()
            }, 600)
        })
        // showStatuses makes the pager visible again.
        hotHeadView?.setViewPagerVisible(false)
    }


    override fun showStatuses(statusList : ArrayList<Status>, hasMore : Boolean) {
        // An empty list only configures the empty view; setStatuses still runs, so the adapter
        // shows it.
        if (statusList.size == 0) {
            showEmptyView()
        }

        timelineAdapter.setStatuses(statusList)
        loadingView.hideLoading()
        hotHeadView?.setStatusHeaderVisible(true)
        hotHeadView?.setViewPagerVisible(true)
        refreshLayout.finishRefresh()

        // hasMore false turns off load-more until a later page says otherwise.
        timelineAdapter.setEnableLoadMore(hasMore)

    }

    /**
     * Exposes what the adapter holds, including appended pages.
     */
    override val statuses : List<Status>
        get() = timelineAdapter.getData()

    override fun showMoreStatuses(statusList : ArrayList<Status>, hasMore : Boolean) {

        // Appends the page, then loadMoreComplete clears the loading footer.
        timelineAdapter.addData(statusList)

        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(hasMore)

    }

    override fun showError(exception : SNBFClientException?, isLoadMore : Boolean) {

        // A null exception is ignored.
        if (exception != null) {
            if (isLoadMore) {
                // A failed next page only marks the footer as failed and keeps the list.
                timelineAdapter.loadMoreFail()
            } else {
                refreshLayout.finishRefresh()
                loadingView.hideLoading()
                // A network error with nothing listed shows the network error view instead of a
                // toast; other errors toast through MainActivity, and that cast throws for any
                // other host.
                if (exception is SNBFNetworkException) {
                    if (timelineAdapter.data.size == 0) {
                        showNetworkError()
                        return
                    }
                }
                (context as MainActivity).showToast(ToastUtils.getErrorMessage(exception))
            }
        }

    }

    override fun onPlay() {

        // Stopping the fling first keeps it from moving the list off position 0.
        recyclerView.stopScroll()
        linearLayoutManager.scrollToPosition(0)
        refreshLayout.autoRefresh(0, 0, 0.05f, false)
    }

    fun applyHeadTracking() {
        // Uses the position recorded at the last scroll idle.
        RecyclerScrollHelper.scrollToTop(firstVisiblePosition, recyclerView)
    }

    override fun showLiveNews(data : ArrayList<LiveNews>) {
        hotHeadView?.setLiveNews(data)
    }

    override fun showUsers(data : ArrayList<User>) {
        recommendedUsers = data
        hotHeadView?.setCreators(data)
    }

    override fun showHotTopics(data : ArrayList<HotTopic>) {
        hotHeadView?.setTopics(data)
    }

    override fun showHotAudios(data : ArrayList<HotAudio>) {
        hotHeadView?.setAudios(data)
    }

    override fun onDataLoaded() {
        hotHeadView?.hideAudio()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_hot_timeline
    }


    /**
     * Created once and reused by onScrolled and onPrepare.
     */
    private val tracker = TrackEvent(3700, 13)

    private fun trackStayDuration() {
        // Example: a start of 10000 ms and a current time of 25000 ms report "15000".
        EventFacade.report(TrackEvent(3700, 18).also { it.addProperty("duration", (System.currentTimeMillis() - visibleStartTime).toString()) })

    }

    override fun onBecameSelected() {
        isSelected = true
        // Every selection restarts the stay timer.
        visibleStartTime = System.currentTimeMillis()
        // Only the first onBecameSelected loads data; later calls just restart the stay timer.
        if (!hasLoadedOnce) {
            presenter.refresh()
            presenter.loadData(false)
            hasLoadedOnce = true
        }

        // The live id is reported once and then cleared, so it is reported again only after a new
        // setRoadShowData.
        if (roadShowData != null) {
            EventFacade.report(TrackEvent(3700, 27).also {
                it.addProperty("live_id", roadShowData!!.id.toString())
            })
            roadShowData = null
        }
    }

    /**
     * Reports exposure and stay time only if the tab was selected, then marks it unselected so
     * onPause and onHostHidden stop reporting.
     */
    override fun onPrepare() {
        if (isSelected) {
            RxSchedulers.mainWorker.schedule(Action0 { timelineLogger.trackExposure(false, tracker) })
            trackStayDuration()
        }
        isSelected = false

    }

    override fun onHostHidden() {
        // Clearing resumed keeps onPause from reporting the same stretch a second time.
        resumed = false
        if (isSelected) {
            trackStayDuration()
        }
    }

    override fun onHostShown() {
        resumed = true
        if (isSelected) {
            // The timer restarts only for a selected tab.
            visibleStartTime = System.currentTimeMillis()
        }
    }

    override fun onResume() {
        super.onResume()
        // Both flags must hold so the timer restarts only for a selected tab that onHostHidden has not
        // stopped.
        if (isSelected && resumed) {
            visibleStartTime = System.currentTimeMillis()
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports only when the tab is selected and not hidden, so a stretch that onHostHidden
        // already reported is not counted twice.
        if (isSelected && resumed) {
            trackStayDuration()
        }
    }

    override fun onDestroy() {
        // Unregistering first stops bus events from reaching a released header; the subscriptions
        // are dropped after super.onDestroy.
        EventBus.getDefault().unregister(this)
        hotHeadView?.release()
        super.onDestroy()
        subscriptions.unsubscribe()
    }

}
