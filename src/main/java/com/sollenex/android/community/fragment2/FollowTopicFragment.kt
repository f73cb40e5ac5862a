/*
 * Shows a paged list of the topics one user follows, in a pull-to-refresh RecyclerView that loads
 * pages of 20 through ApiManager's getFollowTopics. The first page is requested only once the host
 * first reports this fragment selected. Pull-to-refresh resets page to 1 and replaces the list,
 * while the adapter's load-more callback bumps page and appends. Both paths go through
 * requestTopics, whose isLoadMore flag decides whether results replace or append and which loading
 * indicator is finished. One empty view starts in a no-content state and switches to a
 * network-error state with a refresh button when a first-page request fails on the network.
 */
package com.sollenex.android.community.fragment2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.model.Topic
import com.sollenex.android.community.my.adapter.MyFollowTopicAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.community.topic.TopicWordActivity
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.gear.account.AccountSession
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseFragment
import java.util.concurrent.TimeUnit

class FollowTopicFragment : AppBaseFragment(), PlaybackCallback {


    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.follow_loading_view)
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var followTopicAdapter: MyFollowTopicAdapter
    /**
     * Stays true after the first onBecameSelected, so the initial load is scheduled once per
     * fragment instance.
     */
    private var hasScheduledLoad = false // 是否已经调度了首次加载
    /**
     * Zero means no id arrived in the arguments; onViewCreated then fills it from AccountSession.
     */
    private var userId: Long = 0
    /**
     * Updated only when scrolling stops, to the first visible adapter position;
     * restoreScrollPosition reads it.
     */
    private var scrollPosition = 0
    /**
     * One-based number of the page being requested; load-more raises it before the request and a
     * failed load-more lowers it again.
     */
    private var page = 1
    /**
     * A reply with fewer items than this is taken as the last page.
     */
    private val pageSize = 20
    private lateinit var emptyView: SNBEmptyView

    companion object {

        /**
         * The id is stored as a Serializable under "extra_user_id" and read back with getLong in
         * onViewCreated.
         */
        fun newInstance(userId: Long): FollowTopicFragment {
            val fragment = FollowTopicFragment()
            val bundle = Bundle()
            bundle.putSerializable("extra_user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recyclerview_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        arguments?.let {
            // The key check leaves userId at 0 when the argument is absent, which sends it to the
            // fallback below.
            if (it.get("extra_user_id") != null) {
                userId = it.getLong("extra_user_id")
            }
        }
        // Also reached when newInstance was called with 0.
        if (userId == 0L) {
            userId = AccountSession.getInstance().getTokenTime()
        }
    }

    private fun requestTopics(isLoadMore: Boolean) {
        // page is read when the call is made, so callers must set it first, as the refresh and
        // load-more listeners do.
        ApiManager.getHttpClient().getFollowTopics(userId, page, pageSize, object : ResponseListener<ArrayList<Topic>> {
            override fun onResponse(e: ArrayList<Topic>?) {
                // The indicator matching the request kind is finished before the data changes.
                finishLoading(isLoadMore)
                if (isLoadMore) {
                    if (null != e && 0 != e.size) {
                        followTopicAdapter.addData(e)
                    }
                } else {
                    // A first page or a refresh replaces the whole list, so items from earlier
                    // pages are dropped.
                    followTopicAdapter.setNewData(e)
                    loadingView.stopLoading()
                }
                // For example, 13 topics with pageSize 20 ends load-more at once; exactly 20 keeps
                // it on, and the next page coming back empty ends it then.
                if (e == null || e.isEmpty() || e.size < pageSize) {
                    followTopicAdapter.loadMoreEnd()
                }
            }

            override fun onErrorResponse(e: SNBFClientException) {
                LogManager.error(e.message.toString())
                // Every client error ends loading; only network errors show the error page.
                if (isLoadMore) {
                    // The failed page is requested again on retry.
                    page--
                    followTopicAdapter.loadMoreFail()
                } else {
                    // 下拉刷新报错，刷新结束
                    refreshLayout.finishRefresh()
                    // 列表无数据，显示错误页面
                    if (followTopicAdapter.data.size == 0) {
                        // 网络错误
                        if (e is SNBFNetworkException) {
                            showNetworkErrorView()
                        }
                        loadingView.stopLoading()
                    }
                }
            }

        })
    }

    /**
     * Only the success path calls this; the error path finishes the indicators itself.
     */
    private fun finishLoading(isLoadMore: Boolean) {
        if (isLoadMore) {
            followTopicAdapter.loadMoreComplete()
        } else {
            // 下拉刷新结束
            refreshLayout.finishRefresh()
        }
    }

    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        // context!! needs the fragment to be attached, which holds because this runs from
        // onViewCreated.
        followTopicAdapter = MyFollowTopicAdapter(context!!)
        recyclerView.adapter = followTopicAdapter
        recyclerView.itemAnimator = null

        followTopicAdapter.setEnableLoadMore(true)
        //预加载条目数
        followTopicAdapter.setPreLoadNumber(2)
        followTopicAdapter.setLoadMoreView(TimelineLoadMoreView())
        // The adapter fires this near the list end; page goes up first, so after page 1 the
        // request asks for page 2.
        followTopicAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                page++
                requestTopics(true)
            }

        }, recyclerView)

        refreshLayout.setOnRefreshListener {
            page = 1
            requestTopics(false)
            // This runs as soon as the request is issued, before its reply comes back.
            followTopicAdapter.setEnableLoadMore(true)
        }

        followTopicAdapter.setOnItemClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int ->
            if (position >= 0 && position < followTopicAdapter.data.size) {
                // The cast assumes every item is a Topic; its tag goes to TopicWordActivity under
                // "extra_tag".
                val followTopic = followTopicAdapter.getItem(position) as Topic
                val intent = Intent(context, TopicWordActivity::class.java)
                val topicTag = followTopic.tag
                intent.putExtra("extra_tag", topicTag)
                startActivity(intent)
            }
        }

        emptyView = SNBEmptyView(context!!)
        // This single view instance is reused: showEmptyState and showNetworkErrorView only
        // reconfigure it.
        followTopicAdapter.emptyView = emptyView
        showEmptyState()

        // manage scroll position
        val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Recording only on idle avoids a write on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPosition = linearLayoutManager.findFirstVisibleItemPosition()
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * Hands the last recorded idle scroll position to the scroll helper.
     */
    fun restoreScrollPosition() {
        RecyclerScrollHelper.scrollToTop(scrollPosition, recyclerView)
    }

    private fun showEmptyState() {
        // The night-mode icon is chosen when this is called, not when the theme later changes.
        val icon = if (ThemeManager.getInstance().isNightModeLegacy(context)) R.drawable.empty_follow_timeline_night else R.drawable.empty_follow_timeline
        emptyView.setIcon(icon, DensityUtils.dpToPx(100f).toInt())
        emptyView.text = "暂无内容"
    }

    private fun showNetworkErrorView() {
        val icon = if (ThemeManager.getInstance().isNightModeLegacy(context)) R.drawable.empty_network_error_night else R.drawable.empty_network_error
        emptyView.setIcon(icon, DensityUtils.dpToPx(100f).toInt())
        emptyView.text = "网络跑去滚雪球了，喊ta回来"
        // autoRefresh runs the refresh listener above, so the retry starts again from page 1.
        emptyView.setButton("点击刷新") {
            refreshLayout.autoRefresh()
        }
    }


    override fun onPrepare() {
    }

    override fun onBecameSelected() {
        // Only the first onBecameSelected call schedules the initial load, 500 ms later on the main
        // worker; later calls see the flag and schedule nothing.
        if (!hasScheduledLoad) {
            // The 500 ms delay runs on RxSchedulers' main worker and is not cancelled by anything
            // shown here.
            RxSchedulers.mainWorker.schedule({
                requestTopics(false)
            }, 500, TimeUnit.MILLISECONDS)
        }
        hasScheduledLoad = true
    }

    /**
     * These PlaybackCallback hooks do nothing; among the PlaybackCallback methods, only
     * onBecameSelected has behaviour here.
     */
    override fun onPlay() {
    }

    override fun onHostHidden() {
    }

    override fun onHostShown() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
