/*
 * Shows a paged list of users in a pull-to-refresh RecyclerView, driven by a presenter through the
 * UserListContract view interface. createPresenter picks whose list to load, from the arguments or
 * from the signed-in account. lazyLoad builds the list, reads the page type and asks the presenter
 * for the first page. Results come back through showUsers, failures through showRefreshing, and
 * the end of the list through showCount, which adds a footer or an empty state. The adapter and
 * the empty view are lateinit and only created in setupRecyclerView, so presenter callbacks must
 * not arrive before lazyLoad has run.
 */
package com.sollenex.android.community.my.subfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.adapter.MyFollowUserAdapter
import com.sollenex.android.community.my.contract.UserListContract
import com.sollenex.android.community.my.presenter.FollowListPresenter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.methodProvider.PlaybackCallback
import com.sollenex.temp.AppBaseActivity
import java.util.concurrent.TimeUnit

class FollowUserListFragment : MVPFragment<UserListContract.UserListPresenter, UserListContract.UserListView>(), UserListContract.UserListView, PlaybackCallback {

    override fun getViewerContext(): Context? = context

    /**
     * Only written by setUserId; nothing else here reads it.
     */
    private var userId: Long = 0
    private lateinit var linearLayoutManager: LinearLayoutManager
    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.follow_loading_view)
    private lateinit var followUserAdapter: MyFollowUserAdapter
    /**
     * Defaults to "followed" when the arguments carry no page type; showCount compares it against
     * "following".
     */
    private var pageType = "followed"
    private var extraUserId: Long = 0

    private lateinit var emptyView: SNBEmptyView

    /**
     * Set by the first onBecameSelected call and never cleared, so the delayed refresh can run at
     * most once per fragment instance.
     */
    private var loadScheduled = false

    override fun getLayoutId(): Int {
        return R.layout.recyclerview_common
    }

    override fun createPresenter(): UserListContract.UserListPresenter {
        // A nonzero user id in the arguments selects that account's list; otherwise the presenter
        // is built for the signed-in session's user id.
        return if (arguments != null && arguments!!.get(EXTRA_USER_ID) != 0L) {
            extraUserId = arguments!!.getLong(EXTRA_USER_ID)
            FollowListPresenter(extraUserId!!)
        } else {
            FollowListPresenter(SNBAccountManager.getInstance().userId)
        }
    }

    override fun onPrepare() {

    }

    override fun lazyLoad() {
        super.lazyLoad()
        // The placeholder image is resolved from a theme attribute, so it follows the current
        // theme.
        loadingView.setLoadingImageResource(ResourceUtil.getThemeResourceId(R.attr.attr_ic_default_user_list, requireContext().theme))
        // Must run before the presenter is called, because the view callbacks use the adapter and
        // empty view that this creates.
        setupRecyclerView()
        if (arguments != null && arguments!!.get(INDEX_PAGE) != null) {
            pageType = arguments!!.getString(INDEX_PAGE, "")
            // The flag is absent from bundles built by the two-argument newInstance, so getBoolean
            // falls back to false there.
            if (arguments!!.getBoolean(CURRENT_SELECTED))
                onBecameSelected()
        }
        presenter.loadUsers(pageType)
    }

    companion object Factory {
        private const val INDEX_PAGE = "index_page"
        private const val CURRENT_SELECTED = "current_selected"
        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * The user id is stored as a boxed Long through putSerializable; createPresenter reads it
         * back with getLong.
         */
        fun newInstance(type: String, userId: Long): FollowUserListFragment {
            val fragment = FollowUserListFragment()
            val bundle = Bundle()
            bundle.putString(INDEX_PAGE, type)
            bundle.putSerializable(EXTRA_USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(type: String, userId: Long, isCurrentSelected: Boolean): FollowUserListFragment {
            val fragment = FollowUserListFragment()
            val bundle = Bundle()
            bundle.putString(INDEX_PAGE, type)
            bundle.putSerializable(EXTRA_USER_ID, userId)
            bundle.putBoolean(CURRENT_SELECTED, isCurrentSelected)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Updated by the scroll listener each time scrolling settles, and used by
     * restoreScrollPosition.
     */
    private var firstVisiblePosition = 0

    // Schedules the first load only once, shortly after the call
    override fun onBecameSelected() {
        if (!loadScheduled) {
            // Runs refreshData on the main worker 500 ms later. The flag is set after the check,
            // so any further calls schedule nothing.
            RxSchedulers.mainWorker.schedule({ refreshData() }, 500, TimeUnit.MILLISECONDS)
        }
        loadScheduled = true
    }

    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager
        followUserAdapter = MyFollowUserAdapter(context as AppBaseActivity)
        recyclerView.adapter = followUserAdapter
        // With no item animator, replacing or appending data redraws rows without change
        // animations.
        recyclerView.itemAnimator = null
        followUserAdapter.setEnableLoadMore(true)

        // The adapter asks for the next page once the user is within two items of the end.
        followUserAdapter.setPreLoadNumber(2)
        followUserAdapter.setLoadMoreView(TimelineLoadMoreView())
        followUserAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Load-more passes true to the presenter, while pull-to-refresh and refreshData
                // pass false; showUsers receives the same distinction back as its loadMore flag.
                presenter.setShowFollowing(true)
            }

        }, recyclerView)

        refreshLayout.setOnRefreshListener { presenter.setShowFollowing(false) }
        followUserAdapter.setOnItemClickListener { _, _, position ->
            if (position < 0 || position >= followUserAdapter.data.size) {
                return@setOnItemClickListener
            }
            val user = followUserAdapter.data[position] as User
        }

        // One empty view is shared by showEmptyView and showNetworkError; each reconfigures it
        // before attaching it to the adapter.
        emptyView = SNBEmptyView(requireContext())
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                }
            }
        })
    }

    fun restoreScrollPosition() {
        RecyclerScrollHelper.scrollToTop(firstVisiblePosition, recyclerView)
    }

    private fun showEmptyView() {


        // A day or night drawable is chosen from the legacy night-mode flag, and the image is
        // sized to 100 dp.
        val imageResId = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            R.drawable.empty_follow_timeline_night
        } else {
            R.drawable.empty_follow_timeline
        }


        emptyView.setImage(imageResId, DensityUtils.dp2px(100f).toInt())
        emptyView.setText("暂无内容")
        // An empty list offers no action, so the button that showNetworkError may have shown is
        // hidden again.
        emptyView.emptyButton.visibility = View.GONE
        followUserAdapter.emptyView = emptyView
    }

    private fun showNetworkError() {

        val imageResId = if (ThemeManager.getInstance().isNightModeLegacy(context)) {
            R.drawable.empty_network_error_night
        } else {
            R.drawable.empty_network_error
        }


        emptyView.setImage(imageResId, DensityUtils.dp2px(100f).toInt())
        val errorInfo = getString(R.string.network_connection_fail_message)
        emptyView.setText(errorInfo)
        val info = getString(R.string.network_fail_click_refresh)
        // autoRefresh fires the refresh listener set in setupRecyclerView, so tapping the button
        // reloads the first page.
        emptyView.setButton(info, View.OnClickListener { refreshLayout.autoRefresh() })
        followUserAdapter.emptyView = emptyView
    }

    override fun showUsers(users: ArrayList<User>?, loadMore: Boolean) {
        // Clears the anonymous-count footer that showCount may have added, so it is not stacked
        // again when showCount runs for this page.
        followUserAdapter.removeAllFooterView()
        if (loadMore) {
            followUserAdapter.loadMoreComplete()
            if (users != null && users.size != 0)
                followUserAdapter.addData(users)
        } else {
            loadingView.hideLoading()
            refreshLayout.finishRefresh()
            // A null result on refresh leaves the current rows in place; an empty list clears
            // them.
            if (users != null) {
                followUserAdapter.setNewData(users)
            }
        }
    }

    override fun showRefreshing(isLoadingMore: Boolean) {
        // Handles a failed request. A failed next page only marks the load-more footer as failed,
        // while a failed refresh shows the network error only when no rows are loaded yet.
        if (isLoadingMore) {
            followUserAdapter.loadMoreFail()
        } else {
            refreshLayout.finishRefresh()
            if (followUserAdapter.data.size == 0) {
                showNetworkError()
                loadingView.hideLoading()
            }
        }
    }

    override fun showCount(anonymousCount: Int) {
        // Example: on the "following" page with an anonymous count of 3, a footer with that count
        // is added and the empty view is skipped even if the list is empty. On any other page, or
        // with a count of 0, the empty view is shown only when the adapter has no rows.
        if (pageType.equals("following") && anonymousCount > 0) {
            val anonymousView = LayoutInflater.from(context).inflate(R.layout.cmy_desc_followers_anonymous_count, null)
            val anonymousText = getString(R.string.desc_anonymous_fans_count, anonymousCount)
            val anonymousTextView = anonymousView.findViewById<View>(R.id.anonymous_count) as TextView
            anonymousTextView.text = anonymousText
            followUserAdapter.addFooterView(anonymousView)
        } else
            if (followUserAdapter.data != null) {
                if (followUserAdapter.data.size == 0)
                    showEmptyView()
            } else
                showEmptyView()
        // Runs in every branch, so the adapter stops asking for more pages once the count has
        // arrived.
        followUserAdapter.loadMoreEnd()
    }

    fun refreshData() {
        // Reloads the first page through the same presenter path as pull-to-refresh.
        presenter.setShowFollowing(false)
    }

    /**
     * These PlaybackCallback hooks have empty bodies, so host visibility and playback events do
     * not change this list.
     */
    override fun onHostShown() {

    }

    override fun onHostHidden() {
    }

    override fun onPlay() {

    }

    fun setUserId(userId: Long) {
        this.userId = userId
        // Besides storing the id, this asks the presenter to unfollow that user.
        presenter.unfollowUser(userId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
