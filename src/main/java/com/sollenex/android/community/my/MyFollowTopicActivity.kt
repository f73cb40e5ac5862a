/*
 * Shows the signed-in user's followed topics as a paged list, 20 per page, with pull-to-refresh
 * and load-more on scroll. onCreate builds the views, then fetches page 1. The refresh listener
 * resets the page to 1 and reloads, and the load-more listener advances the page before fetching.
 * Every fetch goes through loadTopics, whose callback replaces the list for a first page or
 * appends for a later one, and stops paging when a page comes back short. The page counter is
 * shared state, and a failed load-more moves it back so the same page is asked for again.
 */
package com.sollenex.android.community.my

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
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
import com.sollenex.temp.AppBaseActivity

class MyFollowTopicActivity : AppBaseActivity() {
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var followTopicAdapter: MyFollowTopicAdapter
    private val refreshLayout by bindView<SmartRefreshLayout>(R.id.refresh_layout)
    private val recyclerView by bindView<RecyclerView>(R.id.recycler_view)
    private lateinit var emptyView: SNBEmptyView
    private val loadingView by bindView<SNBShimmerLoadingView>(R.id.follow_loading_view)


    /**
     * Next page to request: starts at 1, is reset by refresh, is raised before each load-more and
     * is lowered again when that load-more fails.
     */
    private var page = 1
    private val pageSize = 20

    /**
     * Read once when the activity is constructed, so every request from this instance uses the
     * same user id.
     */
    private val userId: Long = AccountSession.getInstance().userId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclerview_common)
        title = "我关注的话题"
        supportActionBar!!.setBackgroundDrawable(
            ResourceUtil.getThemeDrawable(
                R.attr.attr_bg_selector,
                theme
            )
        )
        // Must run before loadTopics, because the response callback uses followTopicAdapter, which
        // is a lateinit set in initViews.
        initViews()

        loadTopics(false)

    }

    /**
     * isLoadMore decides whether results are appended or replace the list; the current page value
     * goes into the request when it is built.
     */
    private fun loadTopics(isLoadMore: Boolean) {
        ApiManager.getHttpClient().getFollowTopics(userId, page, pageSize,
            object : ResponseListener<ArrayList<Topic>> {
                override fun onResponse(response: ArrayList<Topic>?) {
                    handleTopics(response)
                }

                fun handleTopics(topics: ArrayList<Topic>?) {
                    // Stops the indicator that started this request before the data is applied.
                    this@MyFollowTopicActivity.finishLoading(isLoadMore)
                    if (isLoadMore) {
                        if (topics != null && topics.size != 0) {
                            followTopicAdapter.addData(topics)
                        }
                    } else {
                        // On a first-page load the whole list is replaced, so rows from earlier
                        // pages are dropped.
                        followTopicAdapter.setNewData(topics)
                        loadingView.stopLoading()
                    }
                    // A page shorter than pageSize means there is no more data: 13 topics with
                    // pageSize 20 ends paging, while exactly 20 leaves another request open.
                    if (topics.isNullOrEmpty() || topics.size < pageSize) {
                        followTopicAdapter.loadMoreEnd()
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    LogManager.instance.error(exception.message.toString())
                    // Undoes the increment made by the load-more listener, so the next attempt
                    // asks for the same page.
                    if (isLoadMore) page--
                    // Network failures may show the error view. Other client errors only end the
                    // loading indicators.
                    if (exception is SNBFNetworkException) {
                        if (isLoadMore) {
                            followTopicAdapter.loadMoreFail()
                        } else {
                            refreshLayout.finishRefresh()
                            // The error view is shown only when nothing is listed; a failed
                            // refresh over existing rows keeps them on screen.
                            if (followTopicAdapter.data.size == 0) {
                                showNetworkError()
                                loadingView.stopLoading()
                            }
                        }
                    } else if (isLoadMore) {
                        followTopicAdapter.loadMoreFail()
                    } else {
                        refreshLayout.finishRefresh()
                        loadingView.stopLoading()
                    }
                }
            })
    }

    /**
     * Stops the indicator that matches the request kind: the adapter's load-more footer or the
     * pull-to-refresh header.
     */
    private fun finishLoading(isLoadMore: Boolean) {
        if (isLoadMore) {
            followTopicAdapter.loadMoreComplete()
        } else {
            refreshLayout.finishRefresh()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        followTopicAdapter = MyFollowTopicAdapter(this)
        recyclerView.adapter = followTopicAdapter
        recyclerView.itemAnimator = null
        followTopicAdapter.setEnableLoadMore(true)
        // Load-more fires when the user scrolls to within 2 items of the end.
        followTopicAdapter.setPreLoadNumber(2)
        followTopicAdapter.setLoadMoreView(TimelineLoadMoreView())
        followTopicAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page is raised before the request, so loadTopics sends the next page number.
            page++
            loadTopics(true)
        }, recyclerView)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                loadTopics(false)
                // Re-enables load-more, so a list that reached its end can page again after a
                // refresh.
                followTopicAdapter.setEnableLoadMore(true)
            }
        })
        followTopicAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            if (position >= 0 && position < followTopicAdapter.data.size) {
                val topic = followTopicAdapter.getItem(position) as Topic
                val intent = Intent(
                    this@MyFollowTopicActivity,
                    TopicWordActivity::class.java
                )
                // The topic screen receives the topic's tag under the extra_tag key.
                intent.putExtra("extra_tag", topic.tag)
                startActivity(intent)
            }
        })
        emptyView = SNBEmptyView(this)
        followTopicAdapter.setEmptyView(emptyView)

        //默认先展示空视图，数据返回后在修改图片
        this.showEmptyView()
    }

    /**
     * Sets the placeholder to the day or night empty-list image, 100dp from the top, with its
     * no-content text.
     */
    private fun showEmptyView() {
        emptyView.setImageWithTopMargin(
            if (ThemeManager.getInstance()
                    .isNightModeLegacy(this)
            ) R.drawable.empty_follow_timeline_night else R.drawable.empty_follow_timeline,
            DensityUtils.dpToPx(100f).toInt()
        )
        emptyView.setText("暂无内容")
    }

    /**
     * Changes the placeholder to the network-error image and text; its button starts a
     * pull-to-refresh, which reloads page 1 through the refresh listener.
     */
    private fun showNetworkError() {
        emptyView.setImageWithTopMargin(
            if (ThemeManager.getInstance().isNightModeLegacy(this))
                R.drawable.empty_network_error_night else R.drawable.empty_network_error,
            DensityUtils.dpToPx(100f).toInt()
        )
        emptyView.setText(getString(R.string.network_connection_fail_message))
        emptyView.setButton(
            getString(R.string.network_fail_click_refresh),
            View.OnClickListener { refreshLayout.autoRefresh() })
    }

    /**
     * Chooses the non-translucent day or night style from the app engine's night-mode flag.
     */
    override fun applyMethodProviderTheme() {
        val appEngine: AppEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night_NoTranslucent)
        } else {
            setTheme(R.style.SNB_Theme_NoTranslucent)
        }
    }
}
