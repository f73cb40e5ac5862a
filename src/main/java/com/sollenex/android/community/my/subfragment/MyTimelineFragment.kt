/*
 * Shows one of the user's own status lists, picked by the "index_page" argument, in a paged
 * RecyclerView with pull-to-refresh, a shimmer loading view and an empty view. Loading is handed
 * to the presenter from createPresenter, which answers through showStatuses, showEmpty and
 * showLoading; these end the refresh or load-more state and switch the empty view between its
 * no-content and error forms. The flags tabSelected, loadScheduled and searching decide whether
 * reloadTimeline or search loads now or waits for the next onBecameSelected. EventBus events
 * remove items from the liked and favorite lists, so the fragment registers in lazyLoad and
 * unregisters in onDestroy.
 */
package com.sollenex.android.community.my.subfragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.CommentNavigator
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.my.presenter.FavoritePresenter
import com.sollenex.android.community.my.contract.StatusListContract
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineCategory
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.timeline.event.CommentEvent
import com.sollenex.android.community.timeline.event.StatusDataEvent
import com.sollenex.android.community.timeline.event.StatusItemEvent
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.functions.Action0

/**
 * Serves as the view of the status-list contract and as a PlaybackCallback, whose onPlay,
 * onHostShown and onHostHidden do nothing here.
 */
class MyTimelineFragment: MVPFragment<StatusListContract.StatusListPresenter, StatusListContract.StatusListView>(), StatusListContract.StatusListView,
        PlaybackCallback {

    override fun getViewerContext(): Context? = context

    private val refreshLayout by bindView<SmartRefreshLayout>(R.id.refresh_layout)
    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private val loadingView by bindView<SNBShimmerLoadingView>(R.id.follow_loading_view)
    /**
     * Created on first use, so it takes the timelineType that lazyLoad sets, since
     * setupRecyclerView is the first place to touch it. The context cast requires the fragment to
     * be hosted by an AppBaseActivity.
     */
    private val timelineAdapter: TimelineAdapter by lazy { TimelineAdapter(timelineType, context as AppBaseActivity) }

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * True while the list shows search results for keyword; load-more, pull-to-refresh and a
     * scheduled load then call loadStatusesFor instead of the normal timeline calls.
     */
    private var searching = false
    private lateinit var emptyView: SNBEmptyView
    /**
     * Set once onBecameSelected has scheduled a load, so repeated selections schedule nothing
     * more; reloadTimeline and search clear it while the tab is unselected.
     */
    private var loadScheduled = false
    /**
     * True from onBecameSelected until onPrepare; decides whether reloadTimeline and search load
     * at once.
     */
    private var tabSelected = false

    /**
     * Code passed to the adapter and to detail and comment navigation; lazyLoad derives it from
     * indexPage.
     */
    private var timelineType = "fvtl"
    private var indexPage = "favorite"

    private var keyword = ""
    /**
     * Holds the position where scrolling last stopped, because the scroll listener reads it only
     * at idle; scrollToTop uses it.
     */
    private var firstVisiblePosition: Int = 0

    override fun createPresenter(): StatusListContract.StatusListPresenter {
        return FavoritePresenter()
    }

    /**
     * Registers for events, reads the arguments and requests the first page. Both argument keys
     * come from newInstance and are required. For example "liked" maps to "mltl", and any value
     * outside the three known pages maps to "rhtl".
     */
    override fun lazyLoad() {
        super.lazyLoad()
        EventBus.getDefault().register(this)
        indexPage = arguments!!.getString("index_page")!!
        timelineType = when (indexPage) {
            "favorite" -> { "fvtl" }
            "comment" -> { "mctl" }
            "liked" -> { "mltl" }
            else -> { "rhtl" }
        }
        // This must run before onBecameSelected below, because the scheduled reload uses the adapter and
        // the empty view set up here.
        setupRecyclerView()

        // A fragment that starts as the visible tab marks itself selected and schedules a load;
        // the loadStatuses call below runs either way.
        if (arguments!!.getBoolean("current_selected"))
            onBecameSelected()
        (presenter as StatusListContract.StatusListPresenter).loadStatuses(indexPage)
    }


    /**
     * Reports a tracking event with the tab label and the search flag on every selection, then
     * schedules at most one load until loadScheduled is cleared. The delay is 0 ms once lazy
     * loading has happened and 500 ms otherwise. When the task fires, the searching flag at that
     * moment picks reloadTimeline or a search for the saved keyword.
     */
    override fun onBecameSelected() {
        val trackEvent =
                TrackEvent(3003,
                        1)
        val selectedTab = when (indexPage) {
            "favorite" -> "收藏"
            "comment" -> "评论"
            "liked" -> "点赞"
            else -> "历史"
        }
        trackEvent.addProperty("tab_name", selectedTab)
        trackEvent
                .addProperty("isSearch", searching.toString())
        EventFacade.report(trackEvent)
        tabSelected = true
        if (loadScheduled) { return }
        val delay: Long = if (isLazyLoaded()) 0 else 500
        RxSchedulers.mainWorker
                .schedule(object : Action0 {
                    override fun call() {
                        if (!searching) {
                            reloadTimeline()
                        } else {
                            search(keyword)
                        }
                    }
                }, delay, TimeUnit.MILLISECONDS)
        // Set right after scheduling, so a second selection before the task runs does not queue
        // another load.
        loadScheduled = true
    }

    /**
     * After this, reloadTimeline and search only clear loadScheduled instead of loading.
     */
    override fun onPrepare() {
        tabSelected = false
    }

    /**
     * The load-more listener asks for the next page with true and pull-to-refresh asks with false,
     * in search or timeline mode as searching says at that moment.
     */
    private fun setupRecyclerView() {

        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager

        recyclerView.adapter = timelineAdapter
        // With no item animator, replacing or removing items redraws at once.
        recyclerView.itemAnimator = null

        timelineAdapter.setEnableLoadMore(true)
        // Load-more starts when two items remain below the visible ones.
        timelineAdapter.setPreLoadNumber(2)
        timelineAdapter.setLoadMoreView(TimelineLoadMoreView())
        timelineAdapter.setOnLoadMoreListener({
            if (searching) {
                (presenter as StatusListContract.StatusListPresenter).loadStatusesFor(true, keyword)
            } else {
                (presenter as StatusListContract.StatusListPresenter).setRefreshing(true)
            }
        }, recyclerView)

        refreshLayout.setOnRefreshListener { refreshlayout ->
            if (searching) {
                (presenter as StatusListContract.StatusListPresenter).loadStatusesFor(false, keyword)
            } else {
                (presenter as StatusListContract.StatusListPresenter).setRefreshing(false)
            }
        }

        // Positions outside the data are ignored. An item in the TimelineCategory.typeNineCode
        // category opens its first comment; any other item opens the status detail, with -1 as the
        // last argument.
        timelineAdapter.setOnItemClickListener { _, _, position ->
            if (position >= 0 && position < timelineAdapter.data.size) {
                val status: Status? = timelineAdapter.data[position]
                if (status != null) {
                    if (status.recommendCategory == TimelineCategory.typeNineCode) {
                        CommentNavigator.openComment(context as AppBaseActivity, status.firstComment, timelineType)
                    } else {
                        StatusUtil.openStatusDetail(status, activity, timelineType, -1)
                    }

                }
            }
        }

        // Starts in the no-content form so an empty list shows a message before the first
        // response.
        emptyView = SNBEmptyView(context!!)
        timelineAdapter.emptyView = emptyView
        showEmptyState()


        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView,
                                              newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                }
            }
        })
    }



    /**
     * Uses the position saved at the last idle state, not a fresh read from the layout manager.
     */
    fun scrollToTop() {
        RecyclerScrollHelper.scrollToTop(firstVisiblePosition, recyclerView)

    }

    /**
     * No-content form: a night or day icon at 100 dp, the longer message only on the favorite
     * page, and the button hidden again after the error form set it.
     */
    private fun showEmptyState() {
        val isNightMode = ThemeManager.getInstance().isNightModeLegacy(context)
        val icon =
            if (isNightMode) R.drawable.empty_follow_timeline_night
            else R.drawable.empty_follow_timeline
        val sizePx = DensityUtils.dp2px(100f).toInt()
        emptyView.setIcon(icon, sizePx)
        if (indexPage == "favorite") {
            emptyView.setText("暂无收藏，收集的每一片雪花，都会让你的雪球越滚越大")
        } else {
            emptyView.setText("暂无内容")
        }
        emptyView.emptyButton.visibility = View.GONE
    }

    /**
     * Network-error form; its button calls autoRefresh, which runs the same refresh listener as a
     * pull.
     */
    private fun showErrorState() {
        val isNightMode = ThemeManager.getInstance().isNightModeLegacy(context)
        val icon =
            if (isNightMode) R.drawable.empty_network_error_night
            else R.drawable.empty_network_error
        val sizePx = DensityUtils.dp2px(100f).toInt()
        emptyView.setIcon(icon, sizePx)
        emptyView.setText("网络跑去滚雪球了，喊ta回来")
        emptyView.setButton("点击刷新") { refreshLayout.autoRefresh() }
    }


    /**
     * =============================================================================================
     * MVP Callback
     * =============================================================================================
     */
    override fun showStatuses(statuses: ArrayList<Status>?, loadMore: Boolean) {
        // A load-more page resets the footer first; a null or empty page then adds nothing, and
        // only showEmpty marks the end.
        if (loadMore) {
            timelineAdapter.loadMoreComplete()
            if (statuses == null || statuses.size == 0)
                return
            timelineAdapter.addData(statuses)
        } else {
            // A first page or refresh: null keeps the current items, and an empty list switches
            // the empty view back to its no-content form before the adapter receives it.
            loadingView.hideLoading()
            if (statuses != null && statuses.size == 0) showEmptyState()
            refreshLayout.finishRefresh()
            if (statuses != null) timelineAdapter.setStatuses(statuses)
        }
    }

    /**
     * Marks load-more as ended, so the footer stops requesting pages.
     */
    override fun showEmpty() {
        timelineAdapter.loadMoreEnd()
    }

    /**
     * On load-more the footer is marked failed. On a first page the refresh ends and, only when
     * the list has no items, the empty view takes its error form; items already shown stay.
     */
    override fun showLoading(loadMore: Boolean) {
        if (loadMore) {
            timelineAdapter.loadMoreFail()
        } else {
            refreshLayout.finishRefresh()
            if (timelineAdapter.data.size == 0) {

                showErrorState()
                loadingView.hideLoading()
            }
        }
    }

    /**
     * Leaves search mode and resets the presenter; with the tab selected it also requests the
     * first page and shows the shimmer. Without a context nothing happens.
     */
    fun reloadTimeline() {
        if (context == null) {
            return
        }
        searching = false
        // Clears the keyword held by the adapter, so timeline items are not shown with a previous
        // search's keyword.
        timelineAdapter.updateKeyword("")
        (presenter as StatusListContract.StatusListPresenter).reload()
        // When the tab is not selected, nothing loads now. The pending flag is cleared instead, so
        // the next onBecameSelected call schedules the load.
        if (tabSelected) {
            (presenter as StatusListContract.StatusListPresenter).setRefreshing(false)
            loadingView.showLoading()
        } else {
            loadScheduled = false
        }
    }

    /**
     * Enters search mode and stores the keyword even while the tab is unselected, so the load that
     * the next onBecameSelected schedules searches for it. The adapter only gets the keyword when
     * the search actually runs.
     */
    fun search(keyword: String) {
        if (context == null) {
            return
        }
        searching = true
        this.keyword = keyword
        if (tabSelected) {
            timelineAdapter.updateKeyword(keyword)
            (presenter as StatusListContract.StatusListPresenter).loadStatusesFor(false, keyword)
            loadingView.showLoading()
        } else {
            loadScheduled = false
        }
    }

    /**
     * =============================================================================================
     * Event
     * =============================================================================================
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStatusDislikeEvent(event: StatusDataEvent) {
        // Only the liked page reacts. Being sticky, an event posted before registration is
        // delivered on register too. The loop removes the first item with a matching statusId and
        // stops, so a second copy stays.
        if (indexPage != "liked") {
            return
        }
        val status = event.status

        var i = 0
        val itemCount = timelineAdapter.data.size
        while (i < itemCount) {
            if (status.statusId == timelineAdapter.data[i].statusId) {
                timelineAdapter.remove(i)
                break
            }
            ++i
        }
    }

    /**
     * Works like the status handler but compares each item's first comment id, skipping items
     * without a first comment; only the first match is removed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCommentDislikeEvent(event: CommentEvent) {
        if (indexPage != "liked") {
            return
        }
        val comment = event.comment

        var i = 0
        val itemCount = timelineAdapter.data.size
        while (i < itemCount) {
            if (timelineAdapter.data[i].firstComment != null && comment.id == timelineAdapter.data[i].firstComment.id) {
                timelineAdapter.remove(i)
                break
            }
            ++i
        }
    }

    /**
     * Not sticky, so only events posted while registered arrive. On the favorite page a matching
     * item is removed only when the event's status is no longer favorited; a favorited event
     * changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusChangedEvent(event: StatusItemEvent) {
        if (indexPage != "favorite") {
            return
        }
        val status = event.status
        var i = 0
        val itemCount = timelineAdapter.data.size
        while (i < itemCount) {
            if (timelineAdapter.data[i].statusId == status.statusId && !status.isFavorited) {
                timelineAdapter.remove(i)
                break
            }
            ++i
        }
    }

    /**
     * =============================================================================================
     * Lifecycle
     * =============================================================================================
     */

    override fun getLayoutId(): Int = R.layout.recyclerview_common

    override fun onHostHidden() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in lazyLoad, so events arrive until the fragment itself is
        // destroyed, not just its view.
        EventBus.getDefault().unregister(this)
    }

    override fun onPlay() {
    }

    override fun onHostShown() {
    }

    companion object FragmentFactory {
        /**
         * Builds the two arguments lazyLoad reads: type becomes index_page, and currentSelected
         * decides whether the fragment selects itself on first load.
         */
        fun newInstance(type: String, currentSelected: Boolean): MyTimelineFragment {
            val args = Bundle()
            val fragment = MyTimelineFragment()
            args.putString("index_page", type)
            args.putBoolean("current_selected", currentSelected)
            fragment.arguments = args
            return fragment
        }
    }

}
