/*
 * Shows a user search screen: the user types a nickname and pages through matching users from the
 * search API, 20 per page, then follows them or opens their profiles. Each text change sets
 * keyword, resets page to 1 and calls onRefreshRequested. Pull-to-refresh and load-more change
 * page and call the same method. The response callbacks read keyword and page as shared state and
 * drop replies whose keyword no longer matches. Item actions from the adapter arrive through the
 * WeakHandler in actionHandler, which opens a profile or calls sendFollowRequest; a successful
 * toggle saves the user to the cache and sends a local broadcast.
 */
package com.sollenex.android.community

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.MessageCallback
import com.sollenex.android.base.util.WeakHandler
import com.sollenex.android.common.widget.SNBSearchView
import com.sollenex.android.common.widget.SmartEmptyView
import com.sollenex.android.community.adapter.UserNewFindAdapter
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.temp.AppBaseActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.sollenex.android.data.db.user.cache.UserCacheManager

class FindSearchPeopleActivity : AppBaseActivity() {

    /**
     * 1-based page number sent to searchUsers; refresh and every text change reset it to 1, and
     * load more increments it before the request.
     */
    private var page = 1
    private var adapter: UserNewFindAdapter? = null

    /**
     * Latest search text; the response callbacks compare their own snapshot against it to discard
     * replies from earlier keystrokes.
     */
    private var keyword = ""

    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)

    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)


    private val searchView: SNBSearchView by bindView(R.id.search_view)

    private val tvBack: TextView by bindView(R.id.tv_back)

    /**
     * In night mode the night theme replaces the provider theme instead of being layered on it.
     */
    override fun applyMethodProviderTheme() {
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.applyMethodProviderTheme()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the keyboard opens with the screen and the layout resizes
        // above it.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        resetActionBarBackground()
        setContentView(R.layout.cmy_find_add_people_v2)


        searchView.setHintText("输入想查找的球友昵称")
        searchView.setWatcher(searchWatcher)
        searchView.focusInput()
        searchView.setupViews(this@FindSearchPeopleActivity)

        // The handler has to be assigned before the adapter is built below, because the adapter
        // receives it at construction to post item actions to actionHandler.
        handler = WeakHandler(actionHandler)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(this@FindSearchPeopleActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // The adapter is also kept in the activity field, because the search callbacks and the
            // text watcher reach it there.
            adapter = UserNewFindAdapter(this@FindSearchPeopleActivity, this@FindSearchPeopleActivity.handler).also {
                this@FindSearchPeopleActivity.adapter = it
            }.also {
                val emptyView = SmartEmptyView(this@FindSearchPeopleActivity)
                emptyView.setEmptyViewDesc(getString(R.string.empty_desc_find_friends))
                it.setEmptyView(emptyView)
            }
        }
        with(refreshLayout) {
            setEnableLoadMore(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    onRefreshRequested()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // If this load fails, onErrorResponse reverts the increment, so the next load
                    // more asks for the same page again.
                    page += 1
                    onRefreshRequested()
                }
            })
        }
        tvBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }

        })
    }

    private var handler: WeakHandler<*>? = null

    /**
     * The snapshots let the callbacks tell whether a reply still belongs to the current search;
     * for example, typing "ab" after "a" makes the late reply for "a" return early.
     */
    fun onRefreshRequested() {
        val requestKeyword = keyword
        val requestPage = page
        ApiManager.getHttpClient().searchUsers(keyword, page, 20, 0, 0, 1, 0,
            object : ResponseListener<ArrayList<User>> {

                override fun onResponse(res: ArrayList<User>?) {
                    if (requestKeyword != keyword) return
                    onResults(res)
                }


                override fun onErrorResponse(error: SNBFClientException?) {
                    if (requestKeyword != keyword) return
                    // Only a load-more page is rolled back, and only if no newer request has
                    // changed page since; for example, a failure on page 3 while page is still 3
                    // sets page to 2.
                    if (requestPage > 1 && page == requestPage) {
                        page = requestPage - 1
                    }
                    searchView.showSearchIcon()

                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                }

                fun onResults(res: ArrayList<User>?) {
                    searchView.showSearchIcon()
                    refreshLayout.finishRefresh()
                    // fewer results than the page size of 20 means there is nothing more to load
                    if (res?.size ?: 0 < 20) {
                        // A null result also takes this branch, because res?.size ?: 0 yields 0
                        // and 0 is below 20.
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        refreshLayout.finishLoadMore()
                    }

                    if (res != null) {
                        try {
                            // only users that are not followed yet are listed
                            val it = res.iterator()
                            while (it.hasNext()) {
                                val user = it.next()
                                // The size check above counts the rows before this filter, so a
                                // full page of 20 keeps load more enabled even when filtering
                                // leaves fewer visible rows.
                                if (user.isFollowing) {
                                    it.remove()
                                }
                            }
                            // This reads the current page rather than the snapshot, so page 1
                            // replaces the list and any later page appends to it.
                            if (page == 1) {
                                adapter?.setNewData(res)
                            } else {
                                adapter?.addData(res)
                            }
                        } catch (e: Exception) {
                            LogManager.error(e)
                        }

                    }
                }

            })
    }

    private val searchWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        // Every edit restarts at page 1; an empty box sends no request and clears the list with
        // setNewData(null).
        override fun afterTextChanged(s: Editable) {
            keyword = s.toString()
            page = 1
            // Highlighting is updated on every edit, even when the text is now empty.
            adapter?.setHighlight(true, keyword)
            if (!TextUtils.isEmpty(keyword)) {
                searchView.showLoading()
                onRefreshRequested()
            } else {
                searchView.showSearchIcon()
                adapter?.setNewData(null)
            }
        }
    }

    private val actionHandler = object : MessageCallback {
        override fun onMessage(msg: Message) {
            when (msg.what) {
                // follow button of a user item
                2001 -> {
                    val followingUser = msg.obj as User
                    // Unfollowing needs confirmation in a dialog; following is sent at once and
                    // reported as a tracking event.
                    if (followingUser.isFollowing) {
                        MaterialDialog.Builder(this@FindSearchPeopleActivity)
                            .content(R.string.confirm_cancel_attention_people)
                            .positiveText(R.string.confirm)
                            .negativeText(R.string.cancel)
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(
                                    dialog: MaterialDialog,
                                    which: DialogAction
                                ) {
                                    sendFollowRequest(followingUser)
                                }
                            })
                            .show()
                    } else {
                        sendFollowRequest(followingUser)
                        EventFacade.report(TrackEvent(1102, 1).apply { addProperty("uid", followingUser.userId.toString()) })
                    }
                }
                // click on a user item opens the profile
                2002 -> {
                    val user = msg.obj as User
                    val intent = Intent(this@FindSearchPeopleActivity, UserProfileActivity::class.java)
                    intent.putExtra("extra_user", user)
                    startActivity(intent)
                    EventFacade.report(TrackEvent(1102, 2).apply { addProperty("uid", user.userId.toString()) })
                }
            }
        }
    }

    /**
     * The current isFollowing flag decides the request: unfollowUser if set, otherwise
     * followRecommendUser or followUser, and the same listener handles all three.
     */
    private fun sendFollowRequest(user : User) {
        val responseListener = object : ResponseListener<RequestResult2> {
            override fun onResponse(response: RequestResult2) {
                onSuccess()
            }

            override fun onErrorResponse(error: SNBFClientException) {

            }
            fun onSuccess() {
                // The flag is flipped only after the server succeeds, so it keeps its old value
                // while the request is in flight and stays unchanged if the request fails.
                user.isFollowing = !user.isFollowing

                UserCacheManager.getInstance().saveUser(user)

                // Other screens listening on the local broadcast manager receive the updated user
                // under the same "extra_user" key the profile intent uses.
                val intent = Intent("intent_action_follow_status_update")
                intent.putExtra("extra_user", user)

                LocalBroadcastManager.getInstance(this@FindSearchPeopleActivity).sendBroadcast(intent)
            }
        }
        val client = ApiManager.getHttpClient()
        if (user.isFollowing) {
            client.unfollowUser(user.userId, responseListener)
        } else {
            // recommended users of type "8" send their recommendation extra along
            if ("8" == user.recommend) {
                client.followRecommendUser(user.userId, user.recommendReason, responseListener)
            } else {
                client.followUser(user.userId, responseListener)
            }
        }
    }
}
