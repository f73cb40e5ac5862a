/*
 * Shows one tab of users in a paged list that supports pull-to-refresh and load-more, fetched from
 * the server by tabId, page and pageSize. loadData sets up the adapter, the refresh listeners and
 * a local-broadcast subscription, and then requests the first page. Taps on a row reach
 * messageHandler as messages sent through the WeakHandler. A follow tap runs toggleFollow, which
 * calls the server, flips the user's flag on success, saves the user to the cache and broadcasts
 * the change. The subscription in loadData receives that broadcast and passes the user to the
 * adapter. The page field is shared state: refresh resets it to 1, load-more raises it, and a
 * failed load-more lowers it again.
 */
package com.sollenex.android.community.fragment2

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.DefaultSubscriber
import com.sollenex.android.base.util.MessageCallback
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.base.util.WeakHandler
import com.sollenex.android.common.LazyLoadFragment
import com.sollenex.android.common.widget.SmartEmptyView
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.FindPeopleActivity
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.adapter.UserNewFindAdapter
import com.sollenex.android.community.model.User
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.android.data.db.user.cache.UserCacheManager
import com.sollenex.android.event.EventFacade
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import rx.android.content.ContentObservable

class FindPeopleFragment : LazyLoadFragment() {

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val shimmerLoadingView: SNBShimmerLoadingView by bindView(R.id.follow_loading_view)

    /**
     * Set in onCreate by casting the host activity, so this fragment must be hosted by
     * FindPeopleActivity or that cast throws ClassCastException.
     */
    private lateinit var peopleActivity: FindPeopleActivity
    private var emptyView: SmartEmptyView? = null
    private var tabId: Int = 0
    private var adapter: UserNewFindAdapter? = null
    /**
     * Created in loadData and handed to the adapter, so row taps from the adapter are delivered to
     * messageHandler.
     */
    private var handler: WeakHandler<*>? = null

    /**
     * One-based page number sent with each request; onResponse reads it to choose between
     * replacing and appending the list.
     */
    private var page = 1
    /**
     * Also the end-of-list test: a response with fewer than 20 users turns load-more off.
     */
    private var pageSize = 20
    /**
     * Sent as the "name" property of both tracking events.
     */
    private var tabName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peopleActivity = activity as FindPeopleActivity
        // Without arguments, tabId stays 0 and tabName stays empty.
        arguments?.let {
            tabId = it.getInt(EXTRA_TAB_ID, 0)
            tabName = it.getString(EXTRA_TAB_NAME, "")
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val parent = inflater.inflate(R.layout.fragment_find_people, container, false)
        return parent
    }

    override fun loadData() {
        handler = WeakHandler(messageHandler)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = linearLayoutManager

        adapter = UserNewFindAdapter(activity, handler)
        // The !! throws if the fragment has no context when loadData runs.
        emptyView = SmartEmptyView(context!!)
        emptyView!!.setEmptyViewDesc(getString(R.string.empty_desc_find_friends))
        adapter?.emptyView = emptyView
        recyclerView.adapter = adapter


        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes onResponse replace the list rather than append to it.
                page = 1
                loadPeople()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; onErrorResponse undoes this if the
                // request fails.
                ++page

                loadPeople()
            }

        })
        // Receives follow-state broadcasts, including those sent by toggleFollow in this fragment,
        // so that rows show the new state.
        addSubscription(ContentObservable.fromLocalBroadcast(context, IntentFilter("intent_action_follow_status_update")).subscribe(object : DefaultSubscriber<Intent>() {
            override fun onNext(intent: Intent) {
                val user = intent.getParcelableExtra<User>("extra_user")
                if (user != null) {
                    adapter?.updateFollowState(user)
                }
            }
        }))

        // Initial load; the shimmer runs until onResponse or onErrorResponse stops it.
        page = 1
        loadPeople()
        shimmerLoadingView.startLoading()
    }

    private val messageHandler = object : MessageCallback {
        override fun onMessage(msg: Message) {
            when (msg.what) {
                STATUS_FOLLOW -> {
                    val user = msg.obj as User
                    // Unfollowing an already-followed user needs a confirming dialog and sends no
                    // event; following runs at once and is tracked.
                    if (user.isFollowing) {
                        MaterialDialog.Builder(context!!)
                                .content(R.string.confirm_cancel_attention_people)
                                .positiveText(R.string.confirm)
                                .negativeText(R.string.cancel)
                                .onPositive({ _, _ -> toggleFollow(user) })
                                .show()
                    } else {
                        toggleFollow(user)
                        // The event is reported when the user taps, before the server has
                        // confirmed the follow.
                        val event = TrackEvent(1102, 1)
                        event.addProperty(PROPERTY_UID,user.userId.toString())
                        event.addProperty(PROPERTY_NAME,tabName)
                        EventFacade.report(event)
                    }
                }
                // Opens the profile of the tapped user and reports event 1102 with the same
                // properties as a follow, using type 2.
                STATUS_NAVIGATE_TO_PROFILE -> {
                    val user = msg.obj as User
                    val intent = Intent(context, UserProfileActivity::class.java)
                    intent.putExtra("extra_user", user)
                    startActivity(intent)

                    //添加一个event上报
                    val event = TrackEvent(1102, 2)
                    event.addProperty(PROPERTY_UID,user.userId.toString())
                    event.addProperty(PROPERTY_NAME,tabName)
                    EventFacade.report(event)
                }
            }
        }
    }

    /**
     * Results are applied according to the current page value. Page 1 passes the list to
     * setNewData even when it is null; later pages append only a non-null list.
     */
    private fun loadPeople() {
        ApiManager.getHttpClient().getFindPeopleList(tabId, page, pageSize, object : ResponseListener<List<User>>{
            override fun onResponse(userList: List<User>?) {
                if (page == 1) {
                    adapter?.setNewData(userList)
                } else {
                    userList?.let { adapter?.addData(it) }
                }

                refreshLayout.finishRefresh()
                // A null list counts as 0 users. For example, with pageSize 20, 13 users means no
                // more data, and 20 users keeps load-more on.
                if ((userList?.size ?: 0) < pageSize) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    refreshLayout.finishLoadMore()
                }
                shimmerLoadingView.stopLoading()
            }

            override fun onErrorResponse(exception: SNBFClientException?) {
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again; page 1 is left as it is.
                if (page > 1) {
                    --page
                }
                // Both finish calls are made because the failed request may have come from either
                // a refresh or a load-more.
                refreshLayout.finishLoadMore()
                refreshLayout.finishRefresh()
                shimmerLoadingView.stopLoading()

                SNBNoticeManager.showToast(peopleActivity, 1, ToastUtils.getErrorMessage(exception))
            }
        })
    }

    private fun toggleFollow(user: User) {
        val listener = object : ResponseListener<RequestResult2>{
            override fun onResponse(response: RequestResult2) {
                // The flag flips only after the server succeeds, and the request chosen below
                // depends on the flag as it was before the flip.
                user.isFollowing = !user.isFollowing

                // 显示反馈 toast
                if (user.isFollowing) {
                    SNBNoticeManager.showToast(peopleActivity, 3, R.string.follow_success)
                } else {
                    SNBNoticeManager.showToast(peopleActivity, 3, R.string.cancel_follow_success)
                }

                // 更新关注状态缓存
                UserCacheManager.getInstance().saveUser(user)

                // 发送状态更新广播
                val intent = Intent("intent_action_follow_status_update")
                intent.putExtra("extra_user", user)
                // The response may arrive after the fragment is detached; the broadcast is then
                // skipped, but the cache has already been saved.
                val context = context
                if (context != null) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }
            }

            // A failure leaves the flag, the cache and the list as they were.
            override fun onErrorResponse(e: SNBFClientException) {

            }
        }
        val client = ApiManager.getHttpClient()
        if (user.isFollowing) {
            client.unfollowUser(user.userId, listener)
        } else {
            // Users whose recommend value equals "8" are followed through followRecommendUser,
            // which also sends their recommendReason.
            if ("8" == user.recommend) {
                client.followRecommendUser(user.userId, user.recommendReason, listener)
            } else {
                client.followUser(user.userId, listener)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val EXTRA_TAB_ID = "extra_tab_id"
        private const val EXTRA_TAB_NAME = "extra_tab_name"

        private const val STATUS_FOLLOW = 2001
        private const val STATUS_NAVIGATE_TO_PROFILE = 2002

        private const val PROPERTY_UID = "uid"
        private const val PROPERTY_NAME = "name"

        /**
         * Stores the tab values as arguments, which onCreate reads back.
         */
        fun newInstance(tabId: Int, tabName: String): FindPeopleFragment {
            val fragment = FindPeopleFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_TAB_ID, tabId)
            bundle.putString(EXTRA_TAB_NAME, tabName)
            fragment.arguments = bundle

            return fragment
        }
    }
}
