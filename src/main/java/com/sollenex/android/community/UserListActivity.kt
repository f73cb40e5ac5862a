/*
 * Shows a paged list of users tied to one user, and nests a helper that checks and records
 * privacy-agreement state. onCreate wires the list and its listeners first, then parseIntent
 * resolves the user from an intent parcelable or by fetching it by id, and only then sets the
 * title and loads page one. The load-more and pull-to-refresh listeners share the page counter and
 * both call fetchUsers, whose single listener appends to or replaces adapter data and picks the
 * footer, empty or error view. The nested manager queries the server, caches the answer in
 * preferences and shows a WebView dialog whose accept button reports state 2.
 */
package com.sollenex.android.community

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.MessageSubjects
import com.sollenex.android.base.legacy.PreferenceHelper
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.common.widget.AgreementDialog
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.model.FollowerUserGroup
import com.sollenex.android.community.model.User
import com.sollenex.android.community.my.adapter.MyFollowUserAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.gear.account.AccountSession
import com.sollenex.temp.AppBaseActivity
import java.util.Locale

/**
 * listType 1 loads through getFollowedUsers and listType 2 through getFollowingUsers; any other
 * value sets no title and fetches nothing.
 */
class UserListActivity : AppBaseActivity() {
    private var user: User? = null
    private var listType: Int = 1
    private var userId: Long = 0
    private val refreshLayout: SmartRefreshLayout by bindView(R.id.refresh_layout)
    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val loadingView: SNBShimmerLoadingView by bindView(R.id.follow_loading_view)
    /**
     * 1-based page index sent with a page size of 20; load-more raises it before fetching and
     * refresh resets it to 1.
     */
    private var page = 1

    private lateinit var adapter: MyFollowUserAdapter

    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var emptyView: SNBEmptyView

    /**
     * Updated only when scrolling settles, so the top-bar tap scrolls up from the last resting
     * position.
     */
    private var firstVisibleItem = 0
    private val topBarTitle: TextView by bindView(R.id.title)
    private val topBar: View by bindView(R.id.top_bar)
    private val back: ImageView by bindView(R.id.back)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclerview_titlebar_common)
        supportActionBar?.hide()
        // Must run before parseIntent, because the fetch callbacks use the lateinit adapter, and
        // reading it before assignment throws.
        setupRecyclerView()
        bindClickListeners()
        parseIntent()
    }

    private fun bindClickListeners() {
        back.setOnClickListener {
            finish()
        }
        topBar.setOnClickListener {
            // The scroll to top runs only when TimeUtils.shouldThrottle() returns true, so
            // repeated taps can be ignored.
            if (TimeUtils.shouldThrottle()) {
                RecyclerScrollHelper.scrollToTop(firstVisibleItem, recyclerView)
            }
        }
    }

    private fun parseIntent() {
        listType = intent.getIntExtra("extra_list_type", 1)
        user = intent.getParcelableExtra("extra_user")
        // The return inside run exits parseIntent, so the id extra and requestUser are used only
        // when no User parcelable was passed.
        user?.run {
            this@UserListActivity.userId = this.userId
            updateTitle()
            fetchUsers(false)
            return
        }
        // Falls back to 0 when the extra is absent; requestUser then asks the server for that id.
        userId = intent.getLongExtra("extra_user_id", 0)
        requestUser()
    }

    private fun requestUser() {
        // The title and the first page wait for this response, so on error only a toast is shown
        // and the list stays empty.
        ApiManager.getHttpClient().getUser(userId, object : HostBoundListener<User>(this@UserListActivity) {
            override fun onResponse(user: User) {
                this@UserListActivity.user = user
                updateTitle()
                fetchUsers(false)
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                ToastUtils.showError(exception)
            }
        })
    }

    private fun updateTitle() {
        var name = ""
        user?.let {
            // Shows the "me" string when the user's id equals the session's tokenTime value;
            // otherwise the screen name, or for an empty name a formatted string holding the id,
            // e.g. id 42 gives a name ending in 42.
            name = if (it.userId == AccountSession.getInstance().tokenTime) {
                getString(R.string.me)
            } else {
                if (TextUtils.isEmpty(it.screenName)) {
                    String.format(Locale.CHINA, "用户%d", it.userId)
                } else {
                    it.screenName
                }
            }
        }
        // The chosen name fills the placeholder in the_fans or user_attentions; the title stays
        // unset for other list types.
        if (listType == 2) {
            val titleFormat = getString(R.string.the_fans)
            topBarTitle.text = String.format(titleFormat, name)
        } else if (listType == 1) {
            val titleFormat = getString(R.string.user_attentions)
            topBarTitle.text = String.format(titleFormat, name)
        }
    }

    private fun fetchUsers(isLoadMore: Boolean) {
        val listener = object : ResponseListener<ArrayList<User>> {
            override fun onResponse(data: ArrayList<User>) {
                // Load-more responses append, while first loads and refreshes replace the whole
                // list and stop both refresh and shimmer indicators.
                if (isLoadMore) {
                    if (data.size != 0) {
                        adapter.addData(data!!)
                    }
                    adapter.loadMoreComplete()
                } else {
                    adapter.setNewData(data)
                    refreshLayout.finishRefresh()
                    loadingView.stopLoading()
                }

                // The footer, empty view and end-of-list handling below run only for listType 2
                // when the response is a FollowerUserGroup.
                if (listType == 2 && data is FollowerUserGroup) {
                    val followerUserGroup = data as FollowerUserGroup
                    // On the last page with anonymous followers, the footer showing their count
                    // replaces any earlier footer so it appears once.
                    if (!followerUserGroup.hasMore() && followerUserGroup.anonymousCount > 0) {
                        val v =
                            LayoutInflater.from(this@UserListActivity).inflate(R.layout.cmy_desc_followers_anonymous_count, null)
                        val countText = getString(R.string.desc_anonymous_fans_count, followerUserGroup.anonymousCount)
                        val countView = v.findViewById<View>(R.id.anonymous_count) as TextView
                        countView.text = countText
                        adapter.removeAllFooterView()
                        adapter.addFooterView(v)
                    } else {
                        // This checks the adapter's total data after the merge, so an empty later
                        // page does not show the empty view while earlier rows exist.
                        if (adapter.data.size == 0) {
                            showEmptyView()
                        } else {
                            adapter.removeAllFooterView()
                        }
                    }
                    // Marks the end of paging so the adapter stops calling the load-more listener.
                    if (!followerUserGroup.hasMore()) {
                        adapter.loadMoreEnd()
                    }
                }

                if (listType == 2) {
                    // Every successful listType 2 response, first or later page, pushes 0 to
                    // commentCountSubject.
                    MessageSubjects.commentCountSubject.onNext(0)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                LogManager.error(exception.message.toString())
                ToastUtils.showError(exception, true)
                // A failed load-more is reported to the adapter; page was already incremented
                // before this request.
                if (isLoadMore) {
                    adapter.loadMoreFail()
                } else {
                    refreshLayout.finishRefresh()
                    // Only a first load that left the list empty changes the screen: network
                    // failures get the error view, and the shimmer is stopped in this case only.
                    if (adapter.data.size == 0) {
                        if (exception is SNBFNetworkException) {
                            showErrorView()
                        }
                        loadingView.stopLoading()
                    }
                }
            }
        }
        // Both endpoints request pages of 20 for the current page; the followed-users call also
        // passes an extra 0.
        if (listType == 2) {
            ApiManager.getHttpClient().getFollowingUsers(userId, page, 20, listener)
        } else if (listType == 1) {
            ApiManager.getHttpClient().getFollowedUsers(userId, 0, page, 20, listener)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView() {
        linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        adapter = MyFollowUserAdapter(this)
        recyclerView.adapter = adapter
        // Disabling item animations keeps setNewData replacements and appended pages from
        // animating.
        recyclerView.itemAnimator = null
        adapter.setEnableLoadMore(true)
        // Load-more fires when two items remain below the visible area.
        adapter.setPreLoadNumber(2)
        adapter.setLoadMoreView(TimelineLoadMoreView())
        adapter.setOnLoadMoreListener({
            // page is raised before fetching, so page 1 leads to a request for page 2.
            page++
            fetchUsers(true)
        }, recyclerView)
        refreshLayout.setOnRefreshListener {
            page = 1
            fetchUsers(false)
            // Refresh starts again from page 1 and re-enables paging that loadMoreEnd may have
            // turned off.
            adapter.setEnableLoadMore(true)
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val user = this@UserListActivity.adapter.getItem(position - 1) as User
            // Users of type 5 get a toast instead of a profile page; others open
            // UserProfileActivity with the user parcelable.
            if (user.type == 5) {
                ToastUtils.showToast("ta 还没有创建个人主页")
            } else {
                val intent = Intent(this@UserListActivity, UserProfileActivity::class.java)
                intent.putExtra("extra_user", user)
                startActivity(intent)
            }
        }
        // A single empty view is reused; showEmptyView and showErrorView each reset its image and
        // text before attaching it.
        emptyView = SNBEmptyView(this)

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                }
            }
        })
    }

    private fun showEmptyView() {
        // Picks the night or day drawable from the legacy night-mode check and places it 100dp
        // from the top.
        emptyView.setImageWithTopMargin(
                if (ThemeManager.getInstance().isNightModeLegacy(this)) R.drawable.empty_follow_timeline_night else R.drawable.empty_follow_timeline,
                DensityUtils.dpToPx(100f).toInt()
        )
        emptyView.setText("暂无内容")
        adapter.emptyView = emptyView
    }

    private fun showErrorView() {
        emptyView.setImageWithTopMargin(
                if (ThemeManager.getInstance().isNightModeLegacy(this)) R.drawable.empty_network_error_night else R.drawable.empty_network_error,
                DensityUtils.dpToPx(100f).toInt()
        )
        emptyView.setText("网络跑去滚雪球了，喊ta回来")
        // The button calls autoRefresh, which runs the refresh listener and so reloads page 1.
        emptyView.setButton("点击刷新") { refreshLayout.autoRefresh() }
        adapter.emptyView = emptyView
    }

    /**
     * Chooses the night or day app theme from AppEngine's night-mode flag.
     */
    override fun applyMethodProviderTheme() {
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            setTheme(R.style.SNB_Theme)
        }
    }

    companion object


    /**
     * context is cast to Activity in showPrivacyDialog, so it must be an Activity instance or that
     * cast throws.
     */
    class PrivacyAgreementDialogManager(private val context: Context) {
        fun showPrivacyDialog() {
            val dialog = AgreementDialog(context, R.layout.dialog_protect_privacy)
            // The layout must contain link_webview and tv_agree; the !! calls throw if either is
            // missing.
            val webView = dialog.findViewById<WebView>(R.id.link_webview)!!
            webView.settings.javaScriptEnabled = true
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.allowFileAccess = false
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
            webView.settings.setSupportZoom(true)
            webView.settings.builtInZoomControls = false
            webView.settings.domStorageEnabled = true
            webView.isVerticalScrollBarEnabled = true
            // Links tapped in the page go through PrivacyWebViewClient rather than loading inside
            // the dialog.
            webView.webViewClient = PrivacyWebViewClient()
            webView.setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_bg_color, context.theme))
            // The URL string resource follows the app's night-mode flag, matching the themed
            // background set above.
            webView.loadUrl(context.getString(if (AppEngine.getInstance().isNightMode) R.string.privacy_protext_url_night else R.string.privacy_protext_url))
            val window = dialog.window
            val m = (context as Activity).windowManager
            val d = m.defaultDisplay
            window?.attributes?.run {
                // The dialog takes 80% of display width and 60% of height, e.g. a 1080 by 2340
                // display gives 864 by 1404 pixels.
                width = (d.width * 0.8).toInt()
            }
            window?.attributes?.run {
                height = (d.height * 0.6).toInt()
            }
            // Writing the attributes back makes the window apply the changed width and height.
            window?.attributes = window?.attributes
            // The dialog cannot be cancelled, so only the agree button closes it.
            dialog.setCancelable(false)
            dialog.findViewById<View>(R.id.tv_agree)!!.setOnClickListener {
                // Reports state 2, the value checkPrivacyAgreement treats as agreed; the server
                // response is handled by PrivacyAgreementCallback.
                sendAgreement(2)
                dialog.dismiss()
            }
            // Showing a dialog on a finishing activity can throw, so the show is skipped then.
            if (!context.isFinishing) {
                dialog.show()
            }
        }

        fun sendAgreement(state: Int) {
            ApiManager.getHttpClient().uploadPrivacyAgreementState(state, PrivacyAgreementCallback())
        }

        fun checkPrivacyAgreement() {
            // Anonymous sessions are never checked or shown the dialog.
            if (AccountSession.getInstance().isAnonymous()) {
                return
            }
            try {
                // A cached agreement skips the request; a failed read clears the stored value and
                // falls through to ask the server.
                if (PreferenceHelper.getUserPrivacyAgreement1131(false)) {
                    //用户已经同意隐私协议了
                    return
                }
            } catch (e: Exception) {
                PreferenceHelper.clearUserPrivacyAgreement1131()
            }
            ApiManager.getHttpClient().fetchPrivacyAgreementState(object : ResponseListener<Int> {
                override fun onResponse(state: Int) {
                    // state 2: the user has agreed
                    PreferenceHelper.setUserPrivacyAgreement1131(state == 2)
                    if (state != 2) {
                        showPrivacyDialog()
                    }
                }

                override fun onErrorResponse(exception: SNBFClientException) {
                    ErrorNotifier.showError(exception)
                }
            })
        }

        private inner class PrivacyWebViewClient : WebViewClient() {
            /**
             * Each navigation is handed to UrlRouter with the manager's context, and returning
             * true stops the WebView from loading the URL itself.
             */
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                UrlRouter.route(url, context)
                return true
            }
        }

        class PrivacyAgreementCallback : ResponseListener<Boolean?> {
            override fun onResponse(agreed: Boolean?) {
            }

            override fun onErrorResponse(exception: SNBFClientException) {
            }
        }

        companion object
    }
}
