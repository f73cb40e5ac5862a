/*
 * Shows a stock's timeline of statuses in a paged list. A presenter fetches the pages and calls
 * back into this view to replace them, append to them or report errors. The arguments set by
 * newInstance are read only in lazyLoad, which hands them to the presenter, builds the list and
 * fills the shared exposure event; most other members use fields set there, so they must run after
 * it. Item clicks and the header banner open links or detail pages and report track events.
 * EventBus events open a feedback screen and remove the statuses that match a completed feedback.
 * Exposure reports go out on every scroll and once per selection, through the onBecameSelected and
 * onPrepare flag pair.
 */
package com.sollenex.android.stock.privatedetail.feed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.UrlRouter
import com.rensara.framework.base.GsonHolder
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.feedback.TimelineFeedbackActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.TimelineFeedback
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.event.RecommendStatusIdsEvent
import com.sollenex.android.community.timeline.event.StatusOffsetEvent
import com.sollenex.android.community.timeline.promotion.RecommendExposureReporter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.hot.model.RecommendBannerData
import com.sollenex.gear.util.JsonFieldReader
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.stock.tradedata.TextValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StockStatusFragment : MVPFragment<StatusContract.StatusPresenter, StatusContract.StatusView>(),
    StatusContract.StatusView,
    PlaybackCallback {


    /**
     * Tab selector read from the arguments. 0 picks the new-post page key and tab label, and any
     * other value picks the hot ones. The default only holds until lazyLoad overwrites it.
     */
    private var tabType: Int = 1

    /**
     * Passed to the presenter unchanged; this class never branches on it.
     */
    private var statusType: Int = 0
    /**
     * Set by the first visible onBecameSelected, so the shimmer, refresh and first load happen
     * only once.
     */
    private var hasLoaded: Boolean = false
    /**
     * Raised by onBecameSelected and consumed by onPrepare, which sends one exposure report for
     * each raise.
     */
    private var needsRefresh: Boolean = false

    private var requesting: Boolean = false

    private lateinit var exposureTracker: RecommendExposureReporter


    /**
     * These lateinit fields are set only in lazyLoad and setupRecyclerView. Any access before that
     * throws UninitializedPropertyAccessException, which is why onDestroy checks timelineAdapter
     * first.
     */
    private lateinit var symbol: String
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var timelineAdapter: TimelineAdapter
    private lateinit var timelineLogger: ExposureTracker
    private lateinit var emptyView: SNBEmptyView

    private val loadingView: SNBShimmerLoadingView by bindView(R.id.stock_status_loading_view)
    private val recyclerView: RecyclerView by bindView(R.id.stock_status_recycler_view)

    /**
     * One event object is shared by every exposure report. initExposureEvent adds the symbol and
     * tab label to it once.
     */
    private val exposureEvent = TrackEvent(1600, 119)
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Exposure tracking is posted to the main worker so the scroll callback does not wait
            // for it. The false flag separates these reports from the ones sent by onPrepare.
            RxSchedulers.mainWorker.schedule {
                timelineLogger.trackExposure(false, getExposureEvent())
            }
        }
    }

    companion object {

        /**
         * Stores the values in the arguments bundle under the keys that lazyLoad reads back, so
         * they stay with the fragment's arguments instead of living only in fields.
         */
        fun newInstance(
            symbol: String,
            tabType: Int,
            statusType: Int
        ): StockStatusFragment {
            return StockStatusFragment().apply {
                arguments = Bundle().apply {
                    putString("arg_symbol", symbol)
                    putInt("arg_tab_type", tabType)
                    putInt("arg_status_type", statusType)

                }
            }

        }
    }

    override fun getViewerContext() :Context?{
        // Two supertypes supply this method, so Kotlin requires the override, and the call names
        // the StatusView implementation explicitly.
        return super<StatusContract.StatusView>.getViewerContext()
    }

    override fun createPresenter(): StatusContract.StatusPresenter {
        return StatusListPresenter()
    }

    /**
     * Registers on EventBus first so that feedback events reach this instance; onDestroy
     * unregisters. The arguments are read with !!, so a fragment built without newInstance fails
     * here. The boolean load calls come later, from onBecameSelected, onPlay, the retry button and
     * load-more.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        EventBus.getDefault().register(this)
        symbol = arguments!!.getString("arg_symbol")!!
        tabType = arguments!!.getInt("arg_tab_type")
        statusType = arguments!!.getInt("arg_status_type")
        presenter.load(symbol, tabType, statusType)
        loadingView.hideShimmer()
        // setupRecyclerView reads symbol, and initExposureEvent reads both symbol and tabType, so
        // both calls must follow the argument reads.
        setupRecyclerView()
        initExposureEvent()
    }

    /**
     * Page key given to the adapter and to detail pages. tabType 0 gives "sktl_new", and 1 or any
     * other value gives "sktl_hot".
     */
    private fun getPageKey(): String {
        return when (tabType) {
            0 -> "sktl_new"
            else -> "sktl_hot"
        }
    }

    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        timelineAdapter =
            TimelineAdapter(getPageKey(), activity as AppCompatActivity)
        timelineAdapter.relatedStock = symbol
        recyclerView.adapter = timelineAdapter
        recyclerView.addItemDecoration(
            SpacingItemDecoration()
        )
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.itemAnimator = null
        timelineAdapter.setEnableLoadMore(true)
        // Load-more triggers when two items remain before the end, and its listener calls
        // presenter.load(true) for the next page.
        timelineAdapter.setPreLoadNumber(2)
        timelineAdapter.setLoadMoreView(TimelineLoadMoreView())
        timelineAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            presenter.load(true)
        }, recyclerView)
        timelineAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapterpos: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // Ignores positions outside the data list. An ad opens its target URL. Otherwise
                // only a status with a positive id opens its detail page, so id 0 opens nothing.
                // The click is still tracked for every non-null item.
                if (i >= 0 && i < timelineAdapter.data.size) {
                    val status = timelineAdapter.data[i] as Status?
                    if (status != null) {
                        if (status.getTimelineAd() != null) {
                            UrlRouter.open(status.getTimelineAd().targetUrl, context)
                        } else if (status.getStatusId()>0) {
                              StatusUtil.openStatusDetail(status, activity, getPageKey(),0)
                        }
                        trackStatusClick(status)
                    }
                }
            }
        })
        // Keeps the header and footer shown alongside the empty view, so a banner added by
        // showHotInfo stays above an empty or error state.
        timelineAdapter.setHeaderFooterEmpty(true, true)
        emptyView = SNBEmptyView(context!!)
        timelineAdapter.setEmptyView(emptyView)
        // The listener writes the query id of each exposed status into the event it receives.
        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)
        timelineLogger.listener = object : ExposureTracker.ExposureListener {
            override fun onExposed(event: TrackEvent, status: Status) {
                event.addProperty("query_id", status.getQueryId().toString())
            }
        }
        exposureTracker = RecommendExposureReporter(linearLayoutManager, timelineAdapter)

    }

    /**
     * Tab label sent with click and exposure events. It uses the same split as getPageKey: 0
     * versus any other value.
     */
    private fun getTabName(): String {
        return when (tabType) {
            0 -> "新帖"
            else -> "热帖"
        }
    }


    /**
     * Builds a new event on each call, unlike the shared exposure event. It fills in the symbol,
     * status id, query id and tab label, then also posts a TextValue on EventBus.
     */
    private fun trackStatusClick(status: Status) {
        val clickEvent = TrackEvent(1600, 11)
        clickEvent.addProperty("symbol", symbol)
        clickEvent.addProperty("status_id", status.getStatusId().toString())
        clickEvent.addProperty("query_id", status.getQueryId().toString())
        clickEvent.addProperty("tab_name", getTabName())
        EventFacade.report(clickEvent)
        EventBus.getDefault().post(TextValue("5"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMyFeedBackEvent(event: StatusOffsetEvent) {
        var dataList = event.status
        // only handle feedback requests raised from this fragment's adapter
        if (timelineAdapter.adapterId != dataList.getAdapterId()) {
            return
        }
        // Gson returns null for a null string, so originJson can be null here. It is parsed only
        // to read strategy_id.
        var originJson: JsonObject? =
            GsonHolder.get().fromJson(dataList.getRecommendData(), JsonObject::class.java)
        val intent = Intent(activity, TimelineFeedbackActivity::class.java)
        val bundle = Bundle()

        // The offset from the event is passed on together with the recommend id, status id,
        // strategy id and symbol.
        bundle.putFloat("extra_offset", event.offset)
        bundle.putLong("extra_timeline_id", dataList.getRecommendId())
        bundle.putLong("extra_status_id", dataList.getStatusId())
        bundle.putInt("extra_strategy_id", JsonFieldReader.getInt(originJson, "strategy_id"))
        bundle.putString("extra_symbol", symbol)
        // Three options in a fixed order. The first two are built with setters and marked
        // individual-recommend, and the first one's name includes the symbol. The third comes from
        // the constructor.
        val timelineFeedbackList = ArrayList<TimelineFeedback?>()
        val mTimelineFeedbackHot = TimelineFeedback()
        mTimelineFeedbackHot.setName("与" + symbol + "无关")
        mTimelineFeedbackHot.setId(9)
        mTimelineFeedbackHot.setType(0)
        mTimelineFeedbackHot.setIndividualRecommend(true)
        val mTimelineFeedbackPeople = TimelineFeedback()
        mTimelineFeedbackPeople.setName("不感兴趣")

        mTimelineFeedbackPeople.setType(0)
        mTimelineFeedbackPeople.setId(2)
        mTimelineFeedbackPeople.setIndividualRecommend(true)
        timelineFeedbackList.add(mTimelineFeedbackHot)
        timelineFeedbackList.add(mTimelineFeedbackPeople)
        timelineFeedbackList.add(TimelineFeedback(0, "投诉该内容", 2))
        bundle.putParcelableArrayList("extra_feedback", timelineFeedbackList)
        intent.putExtras(bundle)
        activity!!.startActivity(intent)
        // Passing 0 for both animations turns off the transition for the activity change.
        activity!!.overridePendingTransition(0, 0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRecFeedBackCompleteEvent(event: RecommendStatusIdsEvent) {
        // Drops every status whose recommend id and status id both match the event, so duplicates
        // are all removed. The cast throws if a non-Status item is in the list.
        val itemList = timelineAdapter.data
        // walk backwards so a removal never shifts an index still to be visited
        for (i in itemList.indices.reversed()) {
            val status = timelineAdapter.data[i] as Status
            if (event.recommendId == status.getRecommendId() && event.statusId == status.getStatusId()) {
                timelineAdapter.remove(i)
            }
        }
    }

    /**
     * Returns the shared instance, so the scroll reports and the onPrepare reports use the same
     * event object.
     */
    fun getExposureEvent(): TrackEvent {
        return exposureEvent
    }

    private fun initExposureEvent() {
        exposureEvent.addProperty("symbol", symbol)
        exposureEvent.addProperty("tab_name", getTabName())
    }

    /**
     * Replaces the whole list. It scrolls to the top first, then swaps the data, hides the shimmer
     * and clears requesting.
     */
    override fun showStatuses(statusList: ArrayList<Status>) {
        linearLayoutManager.scrollToPosition(0)
        timelineAdapter.setStatuses(statusList)
        loadingView.hideShimmer()
        requesting = false
    }

    /**
     * Appends a page and ends the load-more spinner. When hasMore is false, load-more is disabled,
     * so the last page stops further load(true) calls.
     */
    override fun appendStatuses(statusList: ArrayList<Status>, hasMore: Boolean) {
        timelineAdapter.addData(statusList)
        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(hasMore)
    }

    override fun getStatuses(): List<Status> {
        return timelineAdapter.data
    }

    /**
     * A null error is ignored. A failed next page only marks load-more as failed. A failed first
     * load replaces the list with an error empty view whose button reloads.
     */
    override fun showError(e: SNBFClientException?, loadMore: Boolean) {
        if (e == null) {
            return
        }
        if (loadMore) {
            timelineAdapter.loadMoreFail()
        } else {
            loadingView.hideShimmer()
            val res: Int
            // The night-mode check picks the matching error drawable, which is sized from 100dp
            // converted to pixels.
            res = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
                R.drawable.empty_network_error_night
            } else {
                R.drawable.empty_network_error
            }
            emptyView.setImage(res, DensityUtils.dp2px(100f).toInt())
            val fail_string = getString(R.string.network_connection_fail_message)
            emptyView.setText(fail_string)
            val refresh_string = getString(R.string.network_fail_click_refresh)
            emptyView.setButton(refresh_string, object : View.OnClickListener {
                override fun onClick(view: View) {
                    loadingView.showShimmer()

                    // The reload runs 600 ms after the tap, while the shimmer is already showing.
                    // It re-sends the arguments, then asks for a first page with load(false).
                    emptyView.postDelayed(
                        {
                            presenter.load(symbol, tabType, statusType)
                            presenter.load(false)
                        }, 600
                    )
                }
            })
        }
    }

    /**
     * Picks the toast text from a count. Above 10 it uses a fixed 10+ text, and 0 uses a fixed
     * text. Any other value, such as 3, puts the number into the message.
     */
    override fun setSelectedTab(position: Int) {
        var msg: String
        if (position > 10) {
            msg = "更新10+条帖子"
        } else if (position == 0) {
            msg = "暂无新帖"
        } else {
            msg = "更新" + position + "条帖子"
        }
        SNBNoticeManager.showToast(activity, 1, msg)
    }

    override fun showHotInfo(banner: RecommendBannerData) {
        // Inflated without a parent and added as a new adapter header on every call. The list then
        // scrolls to the top so the banner is in view.
        val v = LayoutInflater.from(context).inflate(R.layout.stock_status_recomend_article, null, false)
        val title = v.findViewById<TextView>(R.id.title)
        title.text = banner.title
        val content = v.findViewById<TextView>(R.id.content)
        content.text = banner.subTitle
        var id: Int
        id =
            if (AppEngine.getInstance().isNightMode()) {
                R.drawable.stock_recommend_article_right_icon_night
            } else {
                R.drawable.stock_recommend_article_right_icon
            }

        val drawableStart = v!!.findViewById(R.id.recommend_right_drawable) as ImageView
        drawableStart.setImageResource(id)

        val linkUrls = banner.items
        // Only the first item's link is used. A click does nothing when that link is null or
        // empty, and with no items the banner gets no click listener.
        if (linkUrls != null && linkUrls.size > 0) {
            val linkUrl = linkUrls[0].linkUrl
            v.setOnClickListener(object :View.OnClickListener{
                override fun onClick(vv: View) {
                    if (!linkUrl.isNullOrEmpty()) {
                        UrlRouter.open(linkUrl,v.context)
                        EventFacade.report(TrackEvent(1600, 158))
                    }
                }
            })
        }
        timelineAdapter.addHeaderView(v)
        linearLayoutManager.scrollToPosition(0)
    }

    /**
     * Asks the presenter for a first page, as onBecameSelected and the retry button do.
     */
    override fun onPlay() {
        presenter.load(false)
    }

    /**
     * Does nothing while the fragment is not visible. Each visible selection arms one exposure
     * report for onPrepare, but only the first shows the shimmer, refreshes and loads.
     */
    override fun onBecameSelected() {
        if (!isVisible) {
            return
        }
        needsRefresh = true
        // first time the page becomes visible: show the loader and fetch
        if (!hasLoaded) {
            loadingView.showShimmer()
            presenter.refresh()
            presenter.load(false)
            hasLoaded = true
        }
    }

    override fun onHostShown() {
    }

    /**
     * Sends the report armed by onBecameSelected, with the true flag that separates it from the
     * scroll reports.
     */
    override fun onPrepare() {
        if (needsRefresh) {
            RxSchedulers.mainWorker.schedule {
                timelineLogger.trackExposure(true, getExposureEvent())
            }
        }
        // The flag is cleared even when no report was sent, so each onBecameSelected triggers at most one
        // report.
        needsRefresh = false
    }

    override fun onHostHidden() {
    }

    /**
     * Unregisters from EventBus to match the registration in lazyLoad. The adapter is torn down
     * only if setupRecyclerView ran.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        if (::timelineAdapter.isInitialized) {
            timelineAdapter.onDestroy()
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stock_status_item
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
