/*
 * Shows one user's timeline in a draggable bottom sheet laid over the current activity, with a
 * subscribe button and a hint bubble, and acts as the view for a UserTimelinePresenter.
 * showInWindow adds the view to the activity content and then expands the sheet. The first
 * expanded state starts the first timeline load, and any collapse removes the view again.
 * Presenter callbacks fill the adapter, the empty view and the load-more footer, while the follow
 * flag lives in `subscribed` and updateSubscribeButton copies it onto the button. Scroll events
 * feed an ExposureTracker, and StatusEventTagger tags each event it reports.
 */
package com.sollenex.android.community.home.follow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenex.android.R
import com.sollenex.android.base.ComeFromIntents
import com.sollenex.android.base.util.IntentFactory
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.format.TimeUtils
import com.sollenex.android.common.RecyclerScrollHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.commonui.view.SNBShimmerLoadingView
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.ExposureTracker
import com.sollenex.android.community.timeline.SpacingItemDecoration
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.TimelineLoadMoreView
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior
import com.rensara.design.util.ResourceUtils
import com.sollenex.temp.AppBaseActivity
import kotlin.math.abs

/**
 * Bottom-sheet overlay for one user's timeline. showInWindow() adds it to the activity content view and
 * removeFromWindow() takes it out again. The context must be an AppBaseActivity, because it is
 * cast to that throughout.
 */
@SuppressLint("ViewConstructor")
internal class FollowPersonsView2(
        context: Context,
        private val targetUser: User
) : FrameLayout(context), FollowStatusContract.FollowStatusViewContract {

    /**
     * Hands the presenter this view's context; the rest of the class casts that same context to
     * AppBaseActivity, AppCompatActivity or Activity.
     */
    override fun getViewerContext(): Context? = context

    private var rootLayout: ViewGroup? = null

    private var hintLayout: RelativeLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: SNBShimmerLoadingView? = null
    private var subscribeButton: TextView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var timelineAdapter: TimelineAdapter
    private lateinit var timelineLogger: ExposureTracker
    private lateinit var emptyView: SNBEmptyView
    private lateinit var loadMoreView: TimelineLoadMoreView
    /**
     * Updated only when scrolling settles to idle; reportExposure passes it to
     * RecyclerScrollHelper.scrollToTop.
     */
    private var firstVisiblePosition: Int = 0

    /**
     * Local follow flag. It starts false, so the button shows the unsubscribed text until
     * setRefreshing or setLoadingState reports a state.
     */
    private var subscribed = false

    private var bottomSheetBehavior: SNBBottomSheetBehavior<View>? = null

    private val presenter = UserTimelinePresenter()

    /**
     * Stays true until the first STATE_EXPANDED, so the initial load runs once even if the sheet
     * expands again later.
     */
    private var pendingShow = true

    /**
     * The presenter gets its view and user before inflation, and initViews must run before
     * updateSubscribeButton because it assigns subscribeButton; with the null-safe calls the
     * button would otherwise just stay unstyled.
     */
    init {
        presenter.attachView(this)
        presenter.setUser(targetUser)
        presenter.setSourceTag("special_follow")
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.layout_follow_persons_list, this)
        initViews(rootView)
        updateSubscribeButton()
        getSubscribeState()
    }

    /**
     * Runs on the first expansion only: it shows the subscribe bubble in hintLayout and starts
     * loading the first timeline page.
     */
    private fun detachPresenterFromActivity() {
        hintLayout?.apply {
            FollowSubscribeHelper.showSubscribeBubble(this)
        }
        presenter.loadTimeline(context as AppBaseActivity)
    }

    /**
     * Called once from init; it passes the target user to presenter.blockUser.
     */
    private fun getSubscribeState() {
        presenter.blockUser(targetUser)
    }

    private fun initViews(view: View) {
        rootLayout = view.findViewById(R.id.root_layout)
        // The !! and the cast below make construction throw if the layout lacks these ids.
        val layoutContent = view.findViewById<RelativeLayout>(R.id.layout_content)!!
        val layoutTitle = view.findViewById<RelativeLayout>(R.id.layout_title)!!
        val blankView = view.findViewById<View>(R.id.blank_view)!!
        val closeView = view.findViewById<View>(R.id.iv_close) as ImageView

        refreshLayout = view.findViewById(R.id.refresh_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        loadingView = view.findViewById(R.id.loading_view)
        subscribeButton = view.findViewById(R.id.tv_subscribe)
        hintLayout = view.findViewById(R.id.layout_hint)

        // Dragging is attached to layoutContent, not to this whole FrameLayout, so the dimmed root
        // and the blank area stay in place.
        bottomSheetBehavior = SNBBottomSheetBehavior.from(layoutContent)
        bottomSheetBehavior?.setHideThreshold(0.3f)
        // The dim background starts fully transparent, and onSlide raises its alpha as the sheet
        // moves.
        rootLayout?.background?.alpha = 0
        bottomSheetBehavior?.setBottomSheetCallback(object : SNBBottomSheetBehavior.BottomSheetCallback {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // STATE_COLLAPSED is what collapseSheet() requests, and it removes this whole view from
                // the window rather than leaving a collapsed sheet.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    removeFromWindow()
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED && pendingShow) {
                    pendingShow = false
                    detachPresenterFromActivity()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // abs() keeps the alpha positive for negative offsets: 0.5 gives 127 after
                // truncation, and -0.4 gives 102.
                rootLayout?.background?.alpha = (abs(slideOffset) * 255.0f).toInt()
            }
        })
        // A tap on the title hides the hint and, only when TimeUtils.shouldThrottle() is true,
        // scrolls the list back toward the top.
        layoutTitle.setOnClickListener {
            hideHint()
            if (TimeUtils.shouldThrottle()) {
                reportExposure()
            }
        }
        blankView.setOnClickListener {
            hideHint()
            collapseSheet()
        }
        closeView.setOnClickListener {
            hideHint()
            collapseSheet()
        }
        subscribeButton?.setOnClickListener {
            hideHint()
            // Requests the opposite of the current flag; the button itself changes only when the
            // presenter calls back.
            presenter.followUser(targetUser, !subscribed)
        }

        linearLayoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = linearLayoutManager
        timelineAdapter = TimelineAdapter(timelineSource, context as AppBaseActivity)
        recyclerView?.adapter = timelineAdapter
        recyclerView?.addItemDecoration(SpacingItemDecoration())
        // With no item animator, setStatuses and addData redraw rows without change animations.
        recyclerView?.itemAnimator = null

        timelineAdapter.setEnableLoadMore(true)
        // The adapter asks for the next page when the list comes within two items of its end.
        timelineAdapter.setPreLoadNumber(2)
        loadMoreView = TimelineLoadMoreView()
        timelineAdapter.setLoadMoreView(loadMoreView)
        // Paging goes through the presenter, and the results come back through appendStatuses or
        // showClientError.
        timelineAdapter.setOnLoadMoreListener({
            presenter.loadMoreTimeline(context as AppBaseActivity)
        }, recyclerView)
        // getItem can return null, so only a real Status opens the detail page, tagged with
        // timelineSource and logged through FollowSubscribeHelper.
        timelineAdapter.setOnItemClickListener { _, _, position ->
            hideHint()
            (timelineAdapter.getItem(position) as Status?)?.let { status ->
                StatusUtil.openStatusDetail(status, context as AppBaseActivity, timelineSource, 0)
                FollowSubscribeHelper.logStatusView(status.userId, status.statusId)
            }
        }

        // Disables the refresh layout's own load-more so that only the adapter's footer does
        // paging.
        refreshLayout?.setEnableLoadMore(false)
        emptyView = SNBEmptyView(context)
        // The adapter now owns the empty view, but it stays hidden until showEmptyState,
        // showNetworkError or showEmptyMessage shows it.
        timelineAdapter.emptyView = emptyView
        emptyView.visibility = View.GONE

        timelineLogger = ExposureTracker(linearLayoutManager, timelineAdapter)
        timelineLogger.listener = StatusEventTagger()
        // A single event holding author_id is built here and reused for every exposure pass.
        val insertEvent = TrackEvent(1300, 47)
        insertEvent.addProperty("author_id", targetUser.userId.toString())
        val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on every scroll callback, so tracking work is posted to the main worker
                // instead of running inside the callback.
                RxSchedulers.mainWorker.schedule {
                    timelineLogger.trackExposure(false, insertEvent)
                }
            }
        }
        recyclerView?.addOnScrollListener(onScrollListener)
    }

    /**
     * Picks text and colour from `subscribed`: a theme colour when subscribed, a fixed blue
     * resource otherwise.
     */
    private fun updateSubscribeButton() {
        if (subscribed) {
            subscribeButton?.setTextColor(
                    ResourceUtil.getThemeColor(
                            R.attr.attr_text_level3_color,
                            context.theme
                    )
            )
            subscribeButton?.text = context.getString(R.string.subscribe_state_on)
        } else {
            subscribeButton?.setTextColor(
                    ResourceUtils.getColor(
                            context,
                            R.color.primary_blue
                    )
            )
            subscribeButton?.text = context.getString(R.string.subscribe_news_floater)
        }
    }

    /**
     * Scrolls the list toward the top, starting from the last idle first-visible position.
     */
    fun reportExposure() {
        RecyclerScrollHelper.scrollToTop(firstVisiblePosition, recyclerView)
    }

    /**
     * When isLoading is true, subscribed takes newFollowed and the subscribe tips appear;
     * otherwise subscribed takes the inverse (newFollowed true leaves it false) and the
     * unsubscribe notice appears. The button is redrawn in both cases.
     */
    override fun setLoadingState(isLoading: Boolean, newFollowed: Boolean) {
        if (isLoading) {
            subscribed = newFollowed
            FollowSubscribeHelper.showSubscribeTips(context as AppBaseActivity, newFollowed)
        } else {
            subscribed = !newFollowed
            FollowSubscribeHelper.showUnsubscribeNotice(
                    context as AppCompatActivity,
                    newFollowed
            )
        }
        updateSubscribeButton()
    }

    /**
     * Shows the unsubscribe notice with false, whatever isLoading is.
     */
    override fun setLoading(isLoading: Boolean) {
        FollowSubscribeHelper.showUnsubscribeNotice(context as AppCompatActivity, false)
    }

    /**
     * Replaces the whole list. An empty result goes to showEmptyState, and when hasMore is false
     * paging stops and the "more" footer is shown.
     */
    override fun showStatuses(statuses: ArrayList<Status>, hasMore: Boolean) {
        loadingView?.hideLoading()
        if (statuses.size > 0) {
            emptyView.visibility = View.GONE
            timelineAdapter.setStatuses(statuses)
        } else {
            showEmptyState()
        }
        if (!hasMore) {
            // Clearing the footers first keeps repeated calls from stacking "more" footers,
            // because checkMorelView inflates a new view on every read.
            timelineAdapter.removeAllFooterView()
            timelineAdapter.addFooterView(checkMorelView)
        }
        refreshLayout?.finishRefresh()
        timelineAdapter.setEnableLoadMore(hasMore)
    }

    private fun showEmptyState() {
        // Drops rows from any earlier load before the empty view is shown over the list.
        timelineAdapter.clearData()
        timelineAdapter.notifyDataSetChanged()

        emptyView.visibility = View.VISIBLE
        emptyView.setImage(ResourceUtil.getThemeResourceId(
                R.attr.attr_empty_no_content,
                context?.theme
        ))
        emptyView.setText("ta还没有任何内容")
        emptyView.hideButton()
    }

    /**
     * Network exceptions show the offline state with a retry button, and API errors with code
     * 20251 or 20250 show their description plus a toast. Any other error only hides the loading
     * view.
     */
    override fun showError(e: Throwable?) {
        loadingView?.hideLoading()
        val isNetworkError = e is SNBFNetworkException
        if (isNetworkError) {
            showNetworkError()
        }
        if (isNetworkError) {
            // 断网
            showNetworkError()
        } else if (e is SNBFApiError) {
            val apiError = e as SNBFApiError
            if (apiError.errorCode == "20251" || apiError.errorCode == "20250") {
                showEmptyMessage(apiError.errorDescription)
                ToastUtils.showError(e, false)
            }
        }
    }

    private fun showNetworkError() {
        emptyView.visibility = View.VISIBLE
        val image = if (ThemeManager.getInstance().isNightModeLegacy(context))
            R.drawable.empty_network_error_night
        else
            R.drawable.empty_network_error
        // The image size is 100dp converted to pixels.
        emptyView.setImageResource(image, DensityUtils.dpToPx(100f).toInt())
        emptyView.setText(context.getString(R.string.network_connection_fail_message))
        // Retry shows the loading view again and reloads from the first page, not from the failed
        // page.
        emptyView.setButton(
                context.getString(R.string.network_fail_click_refresh)
        ) {
            loadingView?.showLoading()
            presenter.loadTimeline(context as AppBaseActivity)
        }
    }

    /**
     * Shows the message without clearing the adapter, so any rows already loaded stay in place
     * underneath.
     */
    fun showEmptyMessage(message: String) {
        loadingView?.hideLoading()
        emptyView.setText(message)
        emptyView.visibility = View.VISIBLE
    }

    /**
     * An empty page adds nothing, but loadMoreComplete still runs so the adapter leaves its
     * loading state and can fire again when hasMore allows it.
     */
    override fun appendStatuses(statuses: java.util.ArrayList<Status>, hasMore: Boolean) {
        loadingView?.visibility = View.GONE
        if (statuses.size > 0) {
            timelineAdapter.addData(statuses)
        }
        timelineAdapter.loadMoreComplete()
        timelineAdapter.setEnableLoadMore(hasMore)
        if (!hasMore) {
            timelineAdapter.removeAllFooterView()
            timelineAdapter.addFooterView(checkMorelView)
        }
    }

    /**
     * Marks the footer as failed instead of showing the empty view, so rows already loaded stay
     * visible.
     */
    override fun showClientError(error: SNBFClientException) {
        loadingView?.hideLoading()
        timelineAdapter.loadMoreComplete()
        loadMoreView.setLoadMoreStatus(LoadMoreView.STATUS_FAIL)
    }

    /**
     * Sets the follow flag straight from the presenter's answer and redraws the button.
     */
    override fun setRefreshing(following: Boolean) {
        subscribed = following
        updateSubscribeButton()
    }

    /**
     * Inflates a fresh footer on each read. A userId of 0 or -1 opens a symbol page with the
     * come-from type; any other id opens UserProfileActivity for a result with the user passed as
     * Parcelable.
     */
    private val checkMorelView: View
        get() {
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_follow_persons_footer_more, null)
            view.setOnClickListener {
                val intent = Intent()
                if (targetUser.userId == 0L || targetUser.userId == -1L) {
                    val symbol = ImageLoader.getSymbol(targetUser)
                    val pageIntent = IntentFactory.createSymbolIntent(context, symbol)
                    pageIntent.putExtra("extra_come_from_type", ComeFromIntents.getComeFromType(context))
                    context.startActivity(pageIntent)
                } else {
                    intent.setClass(context, UserProfileActivity::class.java)
                    intent.putExtra("extra_user", targetUser as Parcelable)
                    (context as Activity).startActivityForResult(intent, 6)
                }
            }
            return view
        }

    private fun hideHint() {
        hintLayout?.visibility = View.GONE
    }

    /**
     * Reached through the STATE_COLLAPSED callback; it detaches this view from the content view it
     * was added to.
     */
    private fun removeFromWindow() {
        val activity = context as AppBaseActivity
        val contentView = activity.window.decorView
                .findViewById<View>(android.R.id.content)
        (contentView as ViewGroup).removeView(this)
    }

    /**
     * The expand is posted so that it runs after addView has returned and the view is attached;
     * the resulting STATE_EXPANDED callback then triggers the first load.
     */
    fun showInWindow() {
        val activity = context as AppBaseActivity
        val view = activity.findViewById<View>(android.R.id.content)
        (view as ViewGroup).apply {
            addView(this@FollowPersonsView2)
            post {
                bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    /**
     * Collapsing dismisses the overlay, because the STATE_COLLAPSED callback removes the view.
     */
    private fun collapseSheet() {
        bottomSheetBehavior?.setState(BottomSheetBehavior.STATE_COLLAPSED)
    }

    /**
     * A null behaviour never equals STATE_EXPANDED, so this returns false.
     */
    fun collapseIfExpanded(): Boolean {
        // Returns true only when the sheet was expanded and a collapse was requested; otherwise
        // nothing changes.
        return if (bottomSheetBehavior?.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            collapseSheet()
            true
        } else {
            false
        }
    }

    /**
     * The same source string goes to the adapter and to every status detail opened from this list.
     */
    private val timelineSource: String
        get() = "topfollow"
}
