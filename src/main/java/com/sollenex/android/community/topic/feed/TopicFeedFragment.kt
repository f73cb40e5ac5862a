/*
 * Shows one topic's status list, filled by a presenter that calls back into the View2 methods
 * here. lazyLoad reads the arguments, subscribes to local broadcasts and builds the list before
 * setting isReady. Only after that can loadDataIfNeeded request page 1, either straight away for
 * the default topic or later when the host calls it. Paging runs in a loop: load-more asks for
 * currentPage + 1, and showStatuses stores the page it gets back, replacing the list on page 1 and
 * appending otherwise. On failure an empty view with a retry button reloads page 1, and all
 * broadcast subscriptions are cancelled together in onDestroy.
 */
package com.sollenex.android.community.topic.feed

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.StatusDetailActivity
import com.sollenex.android.community.TopicExcellentActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.topic.TopicWordActivity
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import rx.android.content.ContentObservable
import rx.internal.util.SubscriptionList
import java.util.concurrent.TimeUnit

/**
 * Displays a topic's status feed.
 */
class TopicFeedFragment : MVPFragment<TopicFeedContract.TopicFeedPresenter, TopicFeedContract.View2>(), TopicFeedContract.View2 {

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.list_view)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.topic_loading_view)

    /**
     * Kept so that addExcellentHeader can remove the previous header first, which leaves at most
     * one such header in the adapter.
     */
    private var headerView: View? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var timelineAdapter: TimelineAdapter
    private lateinit var timelineLogger: ExposureTracker
    private lateinit var emptyView: SNBEmptyView

    private lateinit var topicTag: String
    private lateinit var sortType: String
    private lateinit var hostActivity: TopicWordActivity

    /**
     * Becomes true after the first page-1 request, so loadDataIfNeeded fires once; retry and
     * post-success reloads do not check or change it.
     */
    private var loadRequested: Boolean = false
    private var isDefaultTopic: Boolean = false
    /**
     * Stays false until lazyLoad has set up the lateinit fields; loadDataIfNeeded and deactivate
     * test it before touching them.
     */
    private var isReady: Boolean = false
    /**
     * The last page shown. Load-more requests currentPage + 1, so after page 3 arrives the next
     * request is page 4, and any page-1 result resets it to 1.
     */
    private var currentPage: Int = 1

    private val subscriptions = SubscriptionList()

    /**
     * Shared by every scroll exposure report; lazyLoad adds the topic_name property to it once.
     */
    val pageViewEvent = TrackEvent(3400, 14)

    // Reports item exposure after each scroll
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Exposure tracking is posted to the main worker on every scroll callback.
            RxSchedulers.mainWorker.schedule {
                timelineLogger.trackExposure(false, pageViewEvent)
            }
        }
    }

    private val itemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            // A null item is passed on to StatusUtil. When handleStatusClick returns true it has
            // dealt with the click, and neither the detail screen nor the click event below
            // happens.
            val status = timelineAdapter.getItem(position) as Status?
            if (StatusUtil.handleStatusClick(status, activity, "httl")) return
            val intent = Intent(activity, StatusDetailActivity::class.java)
            intent.putExtra("status", status)
            intent.putExtra("extra_source", "httl")
            intent.putExtra("extra_be_from_topic", topicTag)
            startActivity(intent)

            val event = TrackEvent(3400, 1)
            event.addProperty("topic_name", topicTag)
            EventFacade.report(event)
        }
    }

    override fun createPresenter(): TopicFeedContract.TopicFeedPresenter = createTopicPresenter()
    protected fun createTopicPresenter(): TopicFeedContract.TopicFeedPresenter {
        return TopicStatusPresenter()
    }


    override fun lazyLoad() {
        // Precondition: the arguments set by newInstance must be present, and the host must be a
        // TopicWordActivity, or the !! and the cast throw.
        val args = arguments!!
        topicTag = args.getString("arg_topic_tag")!!
        sortType = args.getString("arg_sort_type")!!
        isDefaultTopic = args.getBoolean("arg_is_default")
        hostActivity = activity as TopicWordActivity
        loadingView.startLoading()

        // Receivers and the list must exist before isReady becomes true, because loadDataIfNeeded
        // and the load-more callback use them.
        registerReceivers()
        setupRecyclerView()
        pageViewEvent.addProperty("topic_name", topicTag)
        isReady = true

        // Non-default tabs wait until the host calls loadDataIfNeeded.
        if (isDefaultTopic) {
            loadDataIfNeeded()
        }
    }

    private fun registerReceivers() {
        // Only the "time"-sorted feed listens for a successful post, and it reacts by reloading
        // page 1.
        if ("time" == sortType) {
            subscriptions.add(ContentObservable.fromLocalBroadcast(activity, IntentFilter("com.sollenex.android.intent.action.POST_STATUS_SUCCESS"))
                    .subscribe(object : DefaultSubscriber<Any>() {
                        override fun onNext(o: Any) {
                            handleIntent(o as Intent)
                        }

                        fun handleIntent(intent: Intent) {
                            // The reload runs one second after the broadcast and bypasses
                            // loadRequested.
                            RxSchedulers.mainWorker.schedule({
                                (presenter as TopicFeedContract.TopicFeedPresenter).loadStatuses(topicTag, sortType, 1, hostActivity)
                            }, 1, TimeUnit.SECONDS)
                        }
                    }))
        }

        subscriptions.add(ContentObservable.fromLocalBroadcast(activity, IntentFilter("intent_action_follow_status_update"))
                .subscribe(object : DefaultSubscriber<Any>() {
                    override fun onNext(o: Any) {
                        handleIntent(o as Intent)
                    }

                    fun handleIntent(intent: Intent) {
                        val user = intent.getParcelableExtra<User>("extra_user")
                        // A broadcast without extra_user ends here with no change.
                        updateFollowStatus(user ?: return)
                    }
                }))
    }

    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(linearLayoutManager)
        timelineAdapter = TimelineAdapter("httl", hostActivity)
        recyclerView.setAdapter(timelineAdapter)
        recyclerView.addItemDecoration(SpacingItemDecoration())
        // With no item animator, list changes are applied without animation.
        recyclerView.setItemAnimator(null)

        timelineAdapter.setEnableLoadMore(true)
        // Load-more fires when the list scrolls to within 2 items of its end.
        timelineAdapter.setPreLoadNumber(2)
        timelineAdapter.setLoadMoreView(TimelineLoadMoreView())

        emptyView = SNBEmptyView(context!!)
        timelineAdapter.setEmptyView(emptyView)
        // currentPage changes only when showStatuses runs, so a failed load-more retries the same
        // page number.
        timelineAdapter.setOnLoadMoreListener({ (presenter as TopicFeedContract.TopicFeedPresenter).loadStatuses(topicTag, sortType, currentPage + 1, hostActivity) }, recyclerView)

        timelineAdapter.relatedTopic = topicTag
        timelineAdapter.setOnItemClickListener(itemClickListener)
        // Pull-to-refresh is off; page 1 is reloaded only by retry or the post-success broadcast.
        refreshLayout.setEnableRefresh(false)
        // Lets the header stay visible while the empty view is shown.
        timelineAdapter.setHeaderAndEmpty(true)

        // The tracker needs both the layout manager and the adapter. The scroll listener is
        // attached afterwards because it reads the lateinit timelineLogger.
        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)
        recyclerView.addOnScrollListener(scrollListener)
    }

    override fun addExcellentHeader() {
        if (headerView != null) timelineAdapter.removeHeaderView(headerView)
        headerView = View.inflate(context, R.layout.topic_excellent_status_header, null)
        timelineAdapter.addHeaderView(headerView)
        headerView!!.visibility = View.VISIBLE
        headerView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(context, TopicExcellentActivity::class.java)
                intent.putExtra("extra_tag", topicTag)
                startActivity(intent)
            }
        })
    }

    override fun showStatuses(data: ArrayList<Status>, page: Int) {
        loadingView.stopLoading()
        currentPage = page
        // Page 1 replaces the data and turns load-more back on. Later pages append the data and
        // end the spinner, and load-more stays on only if more than 5 items came back: 6 keeps
        // paging, while 5 or fewer stops it.
        if (page == 1) {
            timelineAdapter.setStatuses(data)
            timelineAdapter.setEnableLoadMore(true)
        } else {
            timelineAdapter.addData(data)
            timelineAdapter.loadMoreComplete()
            timelineAdapter.setEnableLoadMore(data.size > 5)
        }
    }

    override fun onLoadMoreFailed() {
        // currentPage is unchanged, so the adapter's retry asks for the same page again.
        timelineAdapter.loadMoreFail()
    }

    override fun showLoadError() {
        loadingView.stopLoading()
        showEmptyNetworkError()
    }


    /**
     * Update follow status of users in the current list.
     */
    fun updateFollowStatus(user: User) {
        var modified = false
        // Matching is done by userId, and statuses without a user are skipped. Only a differing
        // isFollowing counts as a change, and all matches are refreshed with one notify, or with
        // none if nothing changed.
        for (status in timelineAdapter.data) {
            if (status.user != null && status.user.userId == user.userId) {
                if (status.user.isFollowing != user.isFollowing) {
                    status.user.isFollowing = user.isFollowing
                    modified = true
                }
            }
        }
        if (modified) {
            timelineAdapter.notifyDataSetChanged()
        }
    }

    private fun showEmptyNetworkError() {
        emptyView.visibility = View.VISIBLE
        hostActivity.onLoadError()
        // The night variant of the icon is picked when the legacy night mode is active.
        val emptyIcon = if (ThemeManager.getInstance().isNightModeLegacy(context)) R.drawable.empty_network_error_night else R.drawable.empty_network_error
        emptyView.setImage(emptyIcon, DensityUtils.dpToPx(100f).toInt())
        emptyView.setText(getString(R.string.network_connection_fail_message))
        emptyView.setButton(getString(R.string.network_fail_click_refresh), object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The host is told first, then page 1 is requested again regardless of
                // loadRequested.
                hostActivity.onRetry()
                (presenter as TopicFeedContract.TopicFeedPresenter).loadStatuses(topicTag, sortType, 1, hostActivity)
            }
        })
    }

    override fun getViewerContext(): android.content.Context? = context

    override fun getLayoutId(): Int {
        return R.layout.fragment_topic_item
    }

    fun onEmptyHook() {
        //do nothing
    }

    /** Another tab was selected: a fling still running here stops, so no exposure is reported for an unseen list. */
    fun deactivate() {
        if (isReady) recyclerView.stopScroll()
    }

    fun loadDataIfNeeded() {
        // Does nothing before lazyLoad has run or after the first request.
        if (!loadRequested && isReady) {
            val presenter = presenter as TopicFeedContract.TopicFeedPresenter
            presenter.loadStatuses(topicTag, sortType, 1, hostActivity)
            loadRequested = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The broadcast subscriptions live until onDestroy, not onDestroyView.
        subscriptions.unsubscribe()
    }

    companion object {
        /**
         * The keys written here are the ones lazyLoad reads with !!, so a fragment built any other
         * way must supply them too.
         */
        fun newInstance(topicTag: String, sortType: String, isDefault: Boolean): TopicFeedFragment {
            val fragment = TopicFeedFragment()
            val args = Bundle()
            args.putString("arg_topic_tag", topicTag)
            args.putString("arg_sort_type", sortType)
            args.putBoolean("arg_is_default", isDefault)
            fragment.arguments = args
            return fragment
        }
    }
}
