/*
 * Shows a recommended feed in a RecyclerView inside a pull-to-refresh layout, with an optional
 * banner header, a load-more footer and an empty view. The presenter fills it through the view
 * callbacks: first from cache, then by page requests. A growing pageIndex is sent with each
 * request, and ads and a new-user card are inserted at given positions. lazyLoad registers this
 * fragment with EventBus and two local broadcasts, and onDestroy unregisters them. Selection, host
 * visibility and resume/pause share the selected, parentVisible and visibleStartTime fields to
 * report time on page, pause or resume video autoplay and banner scrolling, and trigger a refresh
 * after two idle hours. Scrolling drives exposure tracking on a background worker.
 */
package com.sollenex.android.community.home.recommend

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AdClickReporter
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.event.AppBackgroundEvent
import com.sollenex.android.base.event.AppForegroundEvent
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.ad.AdEngine
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.event.EditorialEvent
import com.sollenex.android.community.feedback.TimelineFeedbackActivity
import com.sollenex.android.community.home.event.ClickEvent
import com.sollenex.android.community.home.event.PositionEvent
import com.sollenex.android.community.home.event.RefreshEvent
import com.sollenex.android.community.home.recommend.RecommendContract.RecommendPresenter
import com.sollenex.android.community.home.recommend.RecommendContract.RecommendView
import com.sollenex.android.community.home.recommend.view.BannerView
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.TimelineFeedback
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserVerifiedType
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.timeline.event.AdCloseEvent
import com.sollenex.android.community.timeline.event.AdShowEvent
import com.sollenex.android.community.timeline.event.NewUserCloseEvent
import com.sollenex.android.community.timeline.event.RecommendPersonCloseEvent
import com.sollenex.android.community.timeline.event.RecommendStatusIdsEvent
import com.sollenex.android.community.timeline.event.StatusOffsetEvent
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.android.community.timeline.promotion.NewUserCardManager
import com.sollenex.android.community.timeline.promotion.RecommendExposureReporter
import com.sollenex.android.community.timeline.promotion.TimelineRecommendUpdater
import com.sollenex.android.community.timeline.video.autoplay.AutoPlayScroller
import com.sollenex.android.cube.model.Editorial
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.EventManager
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements RecommendView so the presenter can push data into the list, and PlaybackCallback,
 * whose onPlay scrolls to the top and refreshes.
 */
class RecommendFragment : MVPFragment<RecommendPresenter, RecommendView>(), RecommendView, PlaybackCallback {

    /**
     * Returns null once the fragment is detached, since it is just the fragment's context.
     */
    override fun getViewerContext(): Context? = context
    private val loadingView by bindView<SNBShimmerLoadingView>(R.id.recommend_loading_view)
    private val refreshLayout by bindView<SmartRefreshLayout>(R.id.recommend_layout_refresh)
    private val recyclerView by bindView<RecyclerView>(R.id.recommend_recycler_view)


    /**
     * Set in onScrolled while the item at newUserPosition is a new-user card lying between the
     * first and last visible positions.
     */
    private var newUserVisible = false
    /**
     * Keeps the new-user card exposure to one record per visible stretch; cleared together with
     * newUserVisible when the card leaves the screen.
     */
    private var newUserExposed = false


    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var timelineAdapter: TimelineAdapter
    private var bannerView: BannerView? = null
    private lateinit var loadMoreView: TimelineLoadMoreView
    private lateinit var emptyView: SNBEmptyView
    private lateinit var timelineLogger: ExposureTracker
    /**
     * Start of the current visible period; reportPageDuration subtracts it from now, and
     * refreshIfStale compares it with lastRefreshTime.
     */
    private var visibleStartTime = 0L
    /**
     * Once true, RefreshEvent(true) has been posted and is not posted again until a ClickEvent
     * resets the flag.
     */
    private var deepScrolled = false // 是否已滑动到第 8 条及以后
    /**
     * False until the first onBecameSelected, which loads the editorials and the cache; later
     * selections only check for updates.
     */
    private var firstSelected = false // 第一次选中 生命周期函数记录变量
    private var selected = false // 被选中 生命周期函数记录变量
    /**
     * Stays null until lazyLoad, so the null-safe calls on it do nothing before setup.
     */
    private var videoController: AutoPlayScroller? = null // 视频控制器
    /**
     * Starts at 0, so until insertNewUserCard runs, the new-user checks look at item 0.
     */
    private var newUserPosition = 0 // 全局记录新用户卡片所在位置
    /**
     * Incremented before every page request, whether from a refresh or a load-more, so it keeps
     * counting across refreshes; refreshIfStale sets it to -1 so its refresh requests page 0.
     */
    private var pageIndex = 0

    /**
     * False between onHostHidden and onHostShown; onResume and onPause act only while this and
     * selected are both true.
     */
    private var parentVisible = true

    private lateinit var timelineCardTrackUtils: RecommendExposureReporter
    /**
     * Captured when scrolling goes idle and used by restoreScrollPosition.
     */
    private var firstVisiblePosition = 0
    /**
     * Holds the result of the last exposure report; while true, idle scrolls skip reporting until
     * showStatuses clears it.
     */
    private var refreshing = false
    /**
     * Bumped by showStatuses so that a report result arriving after new data is discarded instead
     * of overwriting refreshing.
     */
    private var exposureGeneration = 0


    /**
     * Set at construction, on pull-to-refresh and on the network-error retry; refreshIfStale
     * measures staleness from it.
     */
    private var lastRefreshTime = System.currentTimeMillis()

    companion object {
        // The flag stored under "arg_selected" is read back in lazyLoad to decide whether to load
        // at once.
        fun newInstance(selected: Boolean): RecommendFragment {
            val fragment = RecommendFragment()
            val bundle = Bundle()
            bundle.putBoolean("arg_selected", selected)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter(): RecommendPresenter {
        return RecommendTimelinePresenter()
    }

    /**
     * Does the one-time setup: event subscriptions, list setup, the video controller and the
     * follow receivers, each of which onDestroy relies on.
     */
    override fun lazyLoad() {
        visibleStartTime = System.currentTimeMillis()

        EventBus.getDefault().register(this)

        // init recyclerview
        setupRecyclerView()

        // Created after setupRecyclerView has attached the layout manager and adapter to
        // recyclerView.
        videoController = AutoPlayScroller(recyclerView)

        // FollowStock listener
        LocalBroadcastManager.getInstance(context!!).registerReceiver(followStockReceiver, IntentFilter("com.sollenex.android.action.followStock"))

        // Follow state listener
        LocalBroadcastManager.getInstance(context!!).registerReceiver(followStatusReceiver, IntentFilter("intent_action_follow_status_update"))

        // Read after the listeners are set up, because onBecameSelected calls the presenter and the
        // video controller.
        selected = arguments!!.getBoolean("arg_selected")

        // A fragment created as selected runs its first selection here, which loads editorials
        // with true and then the cached feed.
        if (selected) {
            onBecameSelected()
        }
    }

    /**
     * Builds the list: layout manager, adapter, spacing, scroll listener, load-more footer,
     * refresh handling, click handling, empty view and the two exposure trackers that share the
     * layout manager and adapter.
     */
    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        timelineAdapter = TimelineAdapter("ptl_recommend", activity as AppBaseActivity)
        recyclerView.adapter = timelineAdapter
        recyclerView.addItemDecoration(SpacingItemDecoration())
        recyclerView.addOnScrollListener(scrollListener)

        timelineAdapter.setEnableLoadMore(true)
        timelineAdapter.setPreLoadNumber(2)
        loadMoreView = TimelineLoadMoreView()
        timelineAdapter.setLoadMoreView(loadMoreView)
        // Load-more requests the next page with loadMore set to true; for example, with pageIndex
        // at 3 it asks for page 4.
        timelineAdapter.setOnLoadMoreListener({
            presenter.loadStatuses(true, ++pageIndex)
        }, recyclerView)

        // Pull-to-refresh records the time, tells other subscribers with RefreshEvent(false), and
        // reloads editorials and a fresh page with loadMore false.
        refreshLayout.setOnRefreshListener {
            lastRefreshTime = System.currentTimeMillis()
            EventBus.getDefault().post(RefreshEvent(false))
            presenter.loadEditorials(false)
            presenter.loadStatuses(false, ++pageIndex)
        }

        // Skips positions outside the data list, such as -1.
        timelineAdapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= timelineAdapter.getData().size) {
                return@setOnItemClickListener
            }
            val status = timelineAdapter.getData()[position]
            if (status != null) {
                // An ad item routes to its target URL; a status with a positive id opens the
                // detail page; an item with neither is only tracked.
                if (status.timelineAd != null) {
                    UrlRouter.route(status.timelineAd.targetUrl, context)
                } else if (status.statusId > 0) {
                    //执行正常的跳转逻辑
                    StatusUtil.openStatusDetail(status, activity as Activity?, "ptl_recommend", 1)
                }
                //推荐流埋点
                trackRecommendExposure(status, position)
            }
        }

        timelineAdapter.setHeaderFooterEmpty(true, true)
        emptyView = SNBEmptyView(context!!)
        timelineAdapter.setEmptyView(emptyView)
        // Each exposure event gets a "verify" property of "1" or "0", worked out as in the click
        // tracking below.
        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)
        timelineLogger.listener = object : ExposureTracker.ExposureListener {
            override fun onExposed(event: TrackEvent, status: Status) {
                val verifyFlag: String
                verifyFlag = if (status.user != null && status.user.verifiedFlags != null && !status.user.verifiedFlags.isEmpty()) {
                    buildVerifyFlag(status.user.verifiedFlags)
                } else {
                    "0"
                }
                event.addProperty("verify", verifyFlag)
            }
        }

        // 推荐流埋点工具类
        timelineCardTrackUtils = RecommendExposureReporter(linearLayoutManager, timelineAdapter)
    }

    /**
     * One shared event object: onScrolled overwrites its "position" and "reason" on each scroll
     * and passes it to trackExposure, and onPrepare sends it again on unselect.
     */
    val eventTracker: TrackEvent = TrackEvent(1100, 60)

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            // Work is done only when scrolling comes to rest, not on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 计算最上面可见的item
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()

                // 判断新用户卡片是否曝光
                if (newUserVisible && !newUserExposed) {
                    newUserExposed = true
                    // The exposure is recorded on the IO worker with the card's own index, not its
                    // list position.
                    RxSchedulers.ioWorker.schedule {
                        val itemAtPosition = timelineAdapter.getItem(newUserPosition) as Status?
                        if (itemAtPosition?.timelineNewUser != null) {
                            NewUserCardManager.recordExposure(itemAtPosition.timelineNewUser.index)
                        }
                    }
                }

                // 埋点判断
                if (!refreshing) {
                    // Returns from onScrollStateChanged, so an empty list skips exposure
                    // reporting.
                    if (timelineAdapter.getData() == null || timelineAdapter.getData().isEmpty()) {
                        return
                    }

                    // The current generation is captured so the main-thread callback can tell
                    // whether showStatuses ran in between.
                    val generation = exposureGeneration
                    RxSchedulers.ioWorker.schedule {
                        val reported = timelineCardTrackUtils.reportExposure("ptl_recommend")
                        RxSchedulers.mainWorker.schedule {
                            if (generation == exposureGeneration) {
                                refreshing = reported
                            }
                        }
                    }
                }
            }
        }

        // Runs on every scroll step: exposure tracking on the IO worker, then the deep-scroll and
        // new-user visibility checks on the calling thread.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            RxSchedulers.ioWorker.schedule {
                try {
                    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    // "reason" is "1" when the first visible status has a recommendTag and "2"
                    // when it does not; index errors are logged, and tracking still runs with the
                    // previous values.
                    eventTracker.addProperty("position", firstVisibleItemPosition.toString())
                    if (timelineAdapter.getData().size > 0 && firstVisibleItemPosition < timelineAdapter.getData().size && firstVisibleItemPosition > -1) {
                        eventTracker.addProperty("reason", if (TextUtils.isEmpty(timelineAdapter.getData()[firstVisibleItemPosition].recommendTag)) "2" else "1")
                    }
                } catch (ignore: Exception) {
                    LogManager.error(ignore)
                }

                // 埋点
                timelineLogger.trackExposure(false, eventTracker)
            }

            if (!deepScrolled) {
                // For example, a last visible position of 8 sets the flag and posts
                // RefreshEvent(true) once.
                deepScrolled = linearLayoutManager.findLastVisibleItemPosition() >= 8
                if (deepScrolled) {
                    EventBus.getDefault().post(RefreshEvent(true))
                }
            }

            // 判断新用户卡片是否曝光
            val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
            val itemAtPosition = timelineAdapter.getItem(newUserPosition) as Status?
            if (itemAtPosition?.timelineNewUser != null) {
                // Example: with the card at 5 and positions 2 to 4 visible, the card counts as
                // hidden and both flags reset; with 3 to 7 visible, it counts as visible.
                if (firstVisibleItemPosition > newUserPosition || lastVisibleItemPosition < newUserPosition) {
                    newUserVisible = false
                    newUserExposed = false
                } else {
                    newUserVisible = true
                }
            }
        }
    }

    private val followStockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val symbol = intent.getStringExtra("extra_symbol")
            val isFollowed = intent.getBooleanExtra("extra_followed", false)
            // Throws if the broadcast has no "extra_symbol" extra.
            updateFollowState(symbol!!, isFollowed)
        }
    }

    private val followStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast must carry a User parcel under "extra_user"; its id and following
            // state update matching items.
            val user: User = intent.getParcelableExtra("extra_user")!!
            updateFollowStateById(user.userId, user.isFollowing)
        }
    }

    /**
     * Turns the empty view into a network-error state; its button posts RefreshEvent(false), shows
     * the shimmer, and 600 ms later reloads the same way as pull-to-refresh.
     */
    private fun showNetworkError() {
        val id = if (ThemeManager.getInstance().isNightModeLegacy(context))
            R.drawable.empty_network_error_night
        else
            R.drawable.empty_network_error
        emptyView.setImage(id, DensityUtils.dp2px(100f).toInt())
        val text = getString(R.string.network_connection_fail_message)
        emptyView.setText(text)
        val tips = getString(R.string.network_fail_click_refresh)
        emptyView.setButton(tips, View.OnClickListener {
            EventBus.getDefault().post(RefreshEvent(false))
            loadingView.startLoading()
            emptyView.postDelayed({
                lastRefreshTime = System.currentTimeMillis()
                presenter.loadEditorials(false)
                presenter.loadStatuses(false, ++pageIndex)
            }, 600)
        })
    }

    /**
     * Returns "1" for the first flag whose type is neither 5 nor 6 and whose description is not
     * empty; for example, [type 5 with a description, type 2 with an empty one] gives "0".
     */
    private fun buildVerifyFlag(verifiedFlags: ArrayList<UserVerifiedType>): String {
        // 1表示有认证
        for (verifiedFlag in verifiedFlags) {
            if (verifiedFlag != null && verifiedFlag.verifiedType != 5 &&
                    verifiedFlag.verifiedType != 6 && !TextUtils.isEmpty(verifiedFlag.verifiedDescription)) {
                return "1"
            }
        }
        // 0表示无认证
        return "0"
    }

    /*
     * desc : 推荐流点击埋点
    */
    private fun trackRecommendExposure(status: Status, position: Int) {
        // Content items and ads are tracked on separate paths.
        if (status.timelineAd == null) {
            //内容点击埋点
            val recommendTrackEvent = TrackEvent(1100, 43)
            recommendTrackEvent.addProperty("status_id", status.statusId.toString())
            recommendTrackEvent.addProperty("category_id", status.recommendCategory.toString())
            // recommendData is parsed on every click; strategy_id and link_stock_desc come from it
            // through JsonFieldReader.
            val jsonObject = GsonHolder.getGson().fromJson(status.recommendData, JsonObject::class.java)
            recommendTrackEvent.addProperty("recommend_strategy_id", JsonFieldReader.getInt(jsonObject, "strategy_id").toString())
            recommendTrackEvent.addProperty("position", position.toString())
            recommendTrackEvent.addProperty("link_stock_desc", JsonFieldReader.getString(jsonObject, "link_stock_desc"))
            recommendTrackEvent.addProperty("reason", if (TextUtils.isEmpty(status.recommendTag)) "2" else "1")

            //增加认证信息
            val verifyFlag: String
            verifyFlag = if (status.user != null && status.user.verifiedFlags != null && !status.user.verifiedFlags.isEmpty()) {
                buildVerifyFlag(status.user.verifiedFlags)
            } else {
                "0"
            }
            recommendTrackEvent.addProperty("verify", verifyFlag)
            EventFacade.report(recommendTrackEvent)


        } else {
            val timelineAd: TimelineAd = status.timelineAd

            // 点击数据回传
            val trackEvent = TrackEvent(1000, 18)
            trackEvent.addProperty("ad_id", timelineAd.id.toString())
            trackEvent.addProperty("pos_name", "0x99")
            EventFacade.report(trackEvent)

            // 广告数据回传
            if (timelineAd.pageType > 0 && timelineAd.adType > 0) {
                AdEngine.trackAdImpression(2, timelineAd.adType, timelineAd.pageType, timelineAd.position)
            }

            ApiManager.getHttpClient().reportAdClick(status.timelineAd.id, AdLogResponseListener())
        }
    }


    /**
     * Adds the banner header only while the stored preference is true (default true); otherwise
     * bannerView stays null and the banner calls elsewhere do nothing.
     */
    private fun addBannerView() {
        if (PreferenceHelper.getPublicTimelineBanner(true)) {
            bannerView = BannerView(context!!)
            timelineAdapter.addHeaderView(bannerView)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecommendBannerAdShow(event: EditorialEvent) {
        val trackEvent = TrackEvent(1000, 17)
        trackEvent.addProperty("ad_id", event.data.id.toString())
        trackEvent.addProperty("pos_name", "0x99")
        EventFacade.report(trackEvent)

        // Source 1 goes to AdEngine; any other source goes to AdClickReporter.
        if (event.data.source == 1) { // 广告数据回传
            AdEngine.trackAdImpression(1, 2, 7, event.data.adPosition)
        } else {
            AdClickReporter.getInstance().reportShow(event.data.id)
        }
    }

    /**
     * Opens the feedback screen with the tap offset, ids, and the strategy and symbol read from
     * recommendData; the options are the parsed "feedback" array plus one appended entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedBackEvent(event: StatusOffsetEvent) {
        val status = event.status
        val jsonObject: JsonObject = GsonHolder.getGson().fromJson(status.recommendData, JsonObject::class.java)
        val intent = Intent(activity, TimelineFeedbackActivity::class.java)
        val bundle = Bundle()
        bundle.putFloat("extra_offset", event.offset)
        bundle.putLong("extra_timeline_id", status.recommendId)
        bundle.putLong("extra_status_id", status.statusId)
        bundle.putInt("extra_strategy_id", JsonFieldReader.getInt(jsonObject, "strategy_id"))
        bundle.putString("extra_symbol", JsonFieldReader.getString(jsonObject, "link_stock_symbol"))
        val feedBacks = GsonHolder.getGson().fromJson(jsonObject.get("feedback"), TimelineFeedbackListType().type) as ArrayList<TimelineFeedback>
        addFeedbackOption(feedBacks, status)
        bundle.putParcelableArrayList("extra_feedback", feedBacks)
        intent.putExtras(bundle)

        activity?.startActivity(intent)
        // Zero animation ids make the feedback screen appear without a transition.
        activity?.overridePendingTransition(0, 0)

        val trackEvent = TrackEvent(1100, 47)
        trackEvent.addProperty("status_id", status.statusId.toString())
        EventFacade.report(trackEvent)
    }

    private fun addFeedbackOption(feedback: ArrayList<TimelineFeedback>, status: Status) {
        // The fixed complaint entry is appended after the server options, so it is always listed
        // last.
        feedback.add(TimelineFeedback(0, "投诉该内容", 2))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedBackCompleteEvent(event: RecommendStatusIdsEvent) {
        // Removes every item whose recommendId and statusId both match, so duplicates are all
        // removed.
        val count = timelineAdapter.getData().size
        // 倒序遍历，删除元素后不影响后续下标
        for (i in count - 1 downTo 0) {
            val status = timelineAdapter.getData()[i]
            val recommendId = event.recommendId
            if (recommendId == status.recommendId && event.statusId == status.statusId) {
                timelineAdapter.remove(i)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdCloseEvent(adCloseEvent: AdCloseEvent) {
        // EventBus delivers to every subscriber, so the adapterId check keeps events from other
        // lists from removing items here.
        if (timelineAdapter.adapterId == adCloseEvent.status.adapterId) {
            timelineAdapter.remove(adCloseEvent.position)

            var trackEvent = TrackEvent(1100, 47)
            trackEvent.addProperty("promotion_id", adCloseEvent.status.timelineAd.id.toString())
            EventFacade.report(trackEvent)

            trackEvent = TrackEvent(1000, 19)
            trackEvent.addProperty("ad_id", adCloseEvent.status.timelineAd.id.toString())
            trackEvent.addProperty("pos_name", "0x99")
            EventFacade.report(trackEvent)

            // Ads with positive adType and pageType report the close to AdEngine; the rest report
            // it over HTTP.
            if (adCloseEvent.status.timelineAd.adType > 0 && adCloseEvent.status.timelineAd.pageType > 0) {
                AdEngine.trackAdImpression(5, 3, 7, adCloseEvent.status.timelineAd.position)
            } else {
                ApiManager.getHttpClient().reportAdClose(SNBAccountManager.getInstance().tokenTime, "0x04", "0x20", adCloseEvent.status.timelineAd.id, AdCloseResponseListener())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdShowEvent(adShowEvent: AdShowEvent) {
        if (timelineAdapter.adapterId == adShowEvent.status.adapterId) {
            val trackEvent = TrackEvent(1000, 17)
            trackEvent.addProperty("ad_id", adShowEvent.status.timelineAd.id.toString())
            trackEvent.addProperty("pos_name", "0x99")
            EventFacade.report(trackEvent)


            // Same split as for closes: AdEngine for typed ads, an HTTP show report otherwise.
            if (adShowEvent.status.timelineAd.adType > 0 && adShowEvent.status.timelineAd.pageType > 0) {
                AdEngine.trackAdImpression(1, adShowEvent.status.timelineAd.adType, adShowEvent.status.timelineAd.pageType, adShowEvent.status.timelineAd.position)
            } else {
                ApiManager.getHttpClient().reportAdShow(adShowEvent.status.timelineAd.id, SNBAccountManager.getInstance().tokenTime, AdShowResponseListener())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeTabIconResetEvent(event: ClickEvent) {
        // Lets the next scroll past item 8 post RefreshEvent(true) again.
        deepScrolled = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveRecommendEvent(event: PositionEvent) {
        // Removes by position without the adapterId check the other removal handlers use.
        timelineAdapter.remove(event.position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppEnterForegroundEvent(event: AppForegroundEvent) {
        presenter.checkForUpdates()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppEnterBackgroundEvent(event: AppBackgroundEvent) {
        LogManager.debug("save cache")
        // The presenter saves the feed when the app goes to the background; first selection
        // restores it through loadRecommendCache.
        presenter.saveRecommendCache()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewUserCloseEvent(event: NewUserCloseEvent) {
        if (timelineAdapter.adapterId == event.status.adapterId) {
            timelineAdapter.remove(event.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecommendPersonCloseEvent(event: RecommendPersonCloseEvent) {
        if (timelineAdapter.adapterId == event.status.adapterId) {
            timelineAdapter.remove(event.position)
        }
    }

    /**
     * Creates the banner on the first call; scrollToTop is true only when the banner exists and
     * had no data yet, so the first banner data scrolls the list up to show it.
     */
    override fun showBannerEditorials(data: ArrayList<Editorial>) {
        if (bannerView == null) {
            addBannerView()

        }
        var scrollToTop = bannerView?.let { it.data == null || it.data!!.isEmpty() } ?: false
        bannerView?.setData(data, 1)
        if (scrollToTop) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * An empty result keeps the current items; the refresh indicator still ends.
     */
    override fun showStatuses(statusList: ArrayList<Status>) {
        if (statusList.size > 0) {
            timelineAdapter.setStatuses(statusList)
        }
        refreshLayout.finishRefresh()
        videoController?.playVisibleItem()
        // The count toast appears only when the shimmer was not showing, so the first load shows
        // no toast.
        if (loadingView.visibility == View.VISIBLE) {
            loadingView.stopLoading()
        } else if (statusList.size > 0) {
            SNBNoticeManager.showToast(activity, 1, "更新 ${statusList.size} 篇文章")
        }
        // New data invalidates pending exposure results and re-enables exposure reporting.
        exposureGeneration++
        refreshing = false
    }

    /**
     * An empty page turns load-more off for 5 seconds, so reaching the end does not re-request at
     * once.
     */
    override fun appendStatuses(statusList: ArrayList<Status>) {
        timelineAdapter.addData(statusList)
        timelineAdapter.loadMoreComplete()
        if (statusList.size == 0) {
            timelineAdapter.setEnableLoadMore(false)
            RxSchedulers.mainWorker.schedule({
                timelineAdapter.setEnableLoadMore(true)
            }, 5, TimeUnit.SECONDS)
        }
    }

    /**
     * Null errors are ignored; a failed load-more marks the footer as failed; a failed refresh
     * stops both indicators, shows the network-error empty state if the list is empty, and
     * otherwise shows a toast through the host, which must be a MainActivity.
     */
    override fun showError(e: SNBFClientException?, loadMore: Boolean) {
        if (e == null) {
            return
        }

        if (loadMore) {
            timelineAdapter.loadMoreFail()
        } else {
            refreshLayout.finishRefresh()
            loadingView.stopLoading()
            if (e is SNBFNetworkException) {
                if (timelineAdapter.data.size == 0) {
                    showNetworkError()
                    return
                }
            }

            (context as MainActivity).showToast(ToastUtils.getErrorMessage(e))
        }
    }

    /**
     * Acts only if an item exists at t: inserts the card unless that item already is one, and
     * records t as the card position either way.
     */
    override fun insertNewUserCard(status: Status, t: Int) {
        val itemAtPosition = timelineAdapter.getItem(t) as Status?
        if (itemAtPosition != null) {
            if (itemAtPosition.timelineNewUser == null) {
                timelineAdapter.addData(t, status)
            }

            newUserPosition = t
        }
    }

    /**
     * Returns the adapter's live data list, not a copy.
     */
    override fun getStatuses(): MutableList<Status> {
        return timelineAdapter.getData()
    }

    /**
     * 返回顶部
     */
    override fun onPlay() {
        // Stops any fling before jumping so the jump to the top is not undone by the fling.
        recyclerView.stopScroll()
        linearLayoutManager.scrollToPosition(0)
        // Starts a refresh with no delay, which runs the refresh listener and its page request.
        refreshLayout.autoRefresh(0, 0, .05f, false)
        EventManager.getInstance().report(TrackEvent(1100, 78))
    }

    /**
     * Scrolls to the first visible position recorded at the last idle scroll.
     */
    fun restoreScrollPosition() {
        RecyclerScrollHelper.scrollToTop(firstVisiblePosition, recyclerView)
    }

    /**
     * 页面被选中时调用
     * 首次选中时加载数据，之后每次选中时检查更新
     */
    override fun onBecameSelected() {
        LogManager.debug("onPageSelected")
        if (!firstSelected) {
            firstSelected = true
            presenter.loadEditorials(true)
            presenter.loadRecommendCache()
        } else {
            presenter.checkForUpdates()
            refreshIfStale()
        }

        visibleStartTime = System.currentTimeMillis()
        selected = true

        bannerView?.startAutoScroll()

        videoController?.onResume()
    }

    /**
     * 页面取消选中时调用
     */
    override fun onPrepare() {
        LogManager.debug("onPageUnselected")


        if (selected) {
            bannerView?.stopAutoScroll()

            RxSchedulers.mainWorker.schedule {
                timelineLogger.trackExposure(true, eventTracker)
            }

            reportPageDuration()
            videoController?.pauseAllPlaying()

        }
        selected = false
    }

    /**
     * Reports time and pauses video only for a selected page; the banner stops in every case.
     */
    override fun onHostHidden() {
        LogManager.debug("onParentFragmentHide")
        parentVisible = false
        if (selected) {
            reportPageDuration()
            videoController?.pauseAllPlaying()
        }
        bannerView?.stopAutoScroll()
    }


    /**
     * Resumes only a selected page, restarting the clock and checking staleness first.
     */
    override fun onHostShown() {
        LogManager.debug("onParentFragmentShow")
        parentVisible = true
        if (selected) {
            bannerView?.startAutoScroll()
            visibleStartTime = System.currentTimeMillis()
            refreshIfStale()

            videoController?.onResume()
        }
    }

    /**
     * Example: visibleStartTime 10000 and now 70000 send a duration of "60000".
     */
    private fun reportPageDuration() {
        val ev = TrackEvent(1100, 79)
        ev.addProperty("duration", (System.currentTimeMillis() - visibleStartTime).toString())
        EventFacade.report(ev)
    }

    /**
     * 2 * 60 * 60 * 1000 is 7,200,000 ms, or two hours; callers set visibleStartTime just before,
     * and the refresh listener's ++pageIndex turns -1 into 0 and updates lastRefreshTime.
     */
    private fun refreshIfStale() {
        if (visibleStartTime > 0 && visibleStartTime - lastRefreshTime > 2 * 60 * 60 * 1000) {
            linearLayoutManager.scrollToPosition(0)
            pageIndex = -1
            refreshLayout.autoRefresh()
        }
    }

    /**
     * Passes the symbol and follow state to TimelineRecommendUpdater, which applies them to the
     * adapter's items.
     */
    fun updateFollowState(symbol: String, isFollowed: Boolean) {
        TimelineRecommendUpdater.updateSymbolExist(timelineAdapter, symbol, isFollowed)
    }

    /**
     * Passes the user id and follow state to TimelineRecommendUpdater for the adapter's items.
     */
    fun updateFollowStateById(userId: Long, isFollowed: Boolean) {
        TimelineRecommendUpdater.updateUserFollowing(timelineAdapter, userId, isFollowed)
    }

    override fun onResume() {
        LogManager.debug("onResume")
        super.onResume()
        // Both checks are needed: a resumed fragment that is unselected or whose host is hidden
        // stays paused.
        if (selected && parentVisible) {
            visibleStartTime = System.currentTimeMillis()
            refreshIfStale()

            videoController?.onResume()
            bannerView?.startAutoScroll()
        }
    }

    override fun onPause() {
        LogManager.debug("onPause")
        super.onPause()
        if (selected && parentVisible) {
            reportPageDuration()
            videoController?.pauseAllPlaying()
        }
        // Banner scrolling stops on every pause, even for a page that is not shown.
        bannerView?.stopAutoScroll()
    }

    override fun onDestroy() {
        LogManager.debug("onDestroy")
        // Undoes the registrations made in lazyLoad; context must still be attached here.
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(followStockReceiver)
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(followStatusReceiver)
        super.onDestroy()
    }

    /**
     * Inserts each ad at its own position unless the item there already has mark 2, and removes
     * inserted ads from the caller's list; the loop stops at the first position with no item,
     * leaving it and the ads after it in the list.
     */
    override fun insertTimelineAds(timelineAds: ArrayList<TimelineAd>, loadBegin: Boolean) {
        val iterator = timelineAds.iterator()
        var hasPlay = false
        while (iterator.hasNext()) { //得到下一个元素
            val timelineAd = iterator.next()
            // Example: with 10 items and ads at 3 and 15, the ad at 3 is inserted, then the loop
            // stops at 15, which stays in timelineAds.
            val item = timelineAdapter.getItem(timelineAd.position) as Status? ?: break
            if (item.mark != 2) {
                val ad = Status()
                ad.timelineAd = timelineAd
                ad.mark = 2
                timelineAdapter.addData(timelineAd.position, ad)
                iterator.remove() // 用迭代器中的remove方法，删除这个元素
                hasPlay = true
            }
        }

        // Autoplay is restarted only for the first load and only if an ad was inserted.
        if (loadBegin && hasPlay) {
            videoController?.playVisibleItem()
        }
    }

    /**
     * Asks the presenter to check for updates without touching the list.
     */
    fun reloadFeed() {
        presenter.checkForUpdates()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recommend_timeline
    }

    /**
     * Both callbacks do nothing with the ad-close result.
     */
    class AdCloseResponseListener : ResponseListener<JsonObject> {

        override fun onResponse(response: JsonObject) {
            handleResponse(response)
        }

        fun handleResponse(response: JsonObject) {

        }

        override fun onErrorResponse(e: SNBFClientException) {
        }
    }


    /**
     * Both callbacks do nothing with the ad-show result.
     */
    class AdShowResponseListener : ResponseListener<JsonObject> {

        override fun onResponse(response: JsonObject) {
            handleResponse(response)
        }

        fun handleResponse(response: JsonObject) {
        }

        override fun onErrorResponse(e: SNBFClientException) {
        }
    }

    /**
     * Logs the ad-click report result at debug level, or the error.
     */
    class AdLogResponseListener : ResponseListener<Boolean> {

        override fun onResponse(response: Boolean) {
            logResult(response)
        }

        fun logResult(result: Boolean) {
            LogManager.debug(result.toString())
        }

        override fun onErrorResponse(e: SNBFClientException) {
            LogManager.error(e)
        }
    }

    /**
     * Keeps the generic element type at runtime so Gson can build an ArrayList of
     * TimelineFeedback.
     */
    class TimelineFeedbackListType : TypeToken<ArrayList<TimelineFeedback>>()
}
