/*
 * Shows a live room's comment stream in a RecyclerView and forwards incoming messages to an
 * external listener. One presenter is kept in the companion object and shared by fragment
 * instances: createPresenter reuses it and re-initialises it with the room parameters taken from
 * the arguments, and resetPresenterIfChanged or releasePresenter clear it. While the fragment is
 * resumed, a periodic task on an IO worker posts presenter.loadMore to the main thread every 500
 * ms, and the presenter answers through view callbacks such as showComments. The list follows new
 * messages until the user scrolls up, after which a new-messages label appears instead. lazyLoad
 * also adds a top fade and, on devices matched by SystemUiUtils, a background-limit dialog.
 */
package com.sollenex.android.live.biz.home.comments

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.afollestad.materialdialogs.MaterialDialog
import com.rensara.framework.base.mvp.MVPFragment
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.legacy.SnowballPrefs as AppPrefs
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.widget.XmlCustomLinearLayout
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.live.biz.api.ApiClient
import com.sollenex.android.live.biz.home.adapter.LiveCommentsAdapter
import com.sollenex.android.live.biz.home.LiveHomeContract.CommentsPresenter
import com.sollenex.android.live.biz.home.comments.CommentsPresenter as LiveCommentsPresenter
import com.sollenex.android.live.biz.home.LiveHomeContract.CommentsView
import com.sollenex.android.live.biz.home.comments.CommentsView as CommentsListener
import com.sollenex.android.live.biz.home.model.LiveCommentsRoomParams
import com.sollenex.android.live.biz.model.LiveMessage2 as RoomIMessage
import com.sollenex.android.stockmodule.util.DisplayUtils
import com.sollenex.general.audio.SystemUiUtils
import rx.Subscription
import rx.functions.Action0
import java.util.concurrent.TimeUnit

/* live comments(弹幕)列表Fragment */
class LiveCommentsFragment : MVPFragment<CommentsPresenter, CommentsView>(), CommentsView {
    private val rlvComments: RecyclerView by bindView(R.id.rlv_comments)
    private val tvNewInfo: XmlCustomTextView by bindView(R.id.tv_isnew_info)
    private val forceoffline: XmlCustomLinearLayout by bindView(R.id.forceoffline)
    private val tvConn: XmlCustomTextView by bindView(R.id.tv_conn)

    /**
     * Handle of the periodic refresh started in onResume. onPause unsubscribes it, so polling runs
     * only while the fragment is resumed.
     */
    private var refreshSubscription: Subscription? = null
    private var roomParams: LiveCommentsRoomParams? = null
    private var adapter: LiveCommentsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var listener: CommentsListener? = null

    /**
     * Used as both the initial delay and the period of the refresh task, so the first loadMore
     * comes 500 ms after onResume.
     */
    private var refreshIntervalMillis = 500L // 500ms
    /**
     * Lets the IO-thread timer run loadMore on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True while new batches should jump to the bottom. Scrolling up away from the last item
     * clears it; scrollToBottom or scrolling down to the last item sets it again.
     */
    private var autoScroll = true

    override fun getViewerContext(): Context? = context

    override fun initViews() {
        super.initViews()
        // ApiClient is initialised with this context before the presenter starts polling.
        ApiClient.getInstance().init(context)
        presenter.startPolling()
    }

    companion object {
        fun newInstance(roomParams: LiveCommentsRoomParams): LiveCommentsFragment {
            val fragment = LiveCommentsFragment()
            val arguments = Bundle().apply {
                putParcelable("m_live_Comments_Room", roomParams)
            }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Lives in the companion object, so one presenter outlives any single fragment instance
         * until resetPresenterIfChanged or releasePresenter clears it.
         */
        private var sharedPresenter: LiveCommentsPresenter? = null

        /**
         * Calls refreshComments on the shared presenter and drops it when its group id or user id
         * differs from the given one. A presenter with null roomParams counts as different unless
         * the argument is also null.
         */
        fun resetPresenterIfChanged(groupId: String?, userId: String?) {
            if (sharedPresenter != null) {
                if (sharedPresenter?.roomParams?.mGroupId != groupId) {
                    sharedPresenter?.refreshComments()
                    sharedPresenter = null
                }

                if (sharedPresenter?.roomParams?.mUserId != userId) {
                    sharedPresenter?.refreshComments()
                    sharedPresenter = null
                }
            }

        }
    }

    override fun onAttach(context: Context) {
        // Read before super.onAttach, so the room parameters are already set for anything the base
        // class does while attaching.
        this.roomParams = this.getArguments()?.getParcelable<LiveCommentsRoomParams>("m_live_Comments_Room")
        super.onAttach(context)
    }


    override fun createPresenter(): CommentsPresenter {
        // Reuses an existing shared presenter but re-initialises it on every call with this
        // fragment's context and room parameters.
        if (sharedPresenter == null) {
            sharedPresenter = LiveCommentsPresenter()
        }

        sharedPresenter?.initComments(context, this.roomParams)
        return sharedPresenter!!
    }

    /**
     * Sets up the vertical list, the fade, the adapter and scroll tracking, then schedules the
     * initial fill and checks the limit dialog.
     */
    override fun lazyLoad() {
        this.layoutManager = LinearLayoutManager(this.context)
        this.layoutManager?.orientation = RecyclerView.VERTICAL
        rlvComments.layoutManager = layoutManager
        addFadeDecoration()
        this.adapter = LiveCommentsAdapter()
        rlvComments.adapter = adapter

        // Zero durations keep frequent batch inserts and list replacement from animating.
        disableItemAnimations(this.rlvComments)
        // 监听用户手动滑动，实现「有新消息」treatment
        rlvComments.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // dy > 0 moves toward later items; reaching the last index hides the label and
                // resumes following.
                if (dy > 0) {
                    // 检查是否已到达底部
                    val lastVIsibleItemPosition = layoutManager?.findLastVisibleItemPosition()
                    // Last index, e.g. 9 for 10 items. It is null when the adapter has no data,
                    // which makes the comparison fail.
                    val totalItemCount = adapter?.data?.size?.minus(1)
                    if (lastVIsibleItemPosition == totalItemCount) {
                        tvNewInfo.visibility = View.GONE
                        autoScroll = true
                    }
                } else if (dy < 0) {
                    val lastVIsibleItemPosition = layoutManager?.findLastVisibleItemPosition()
                    val totalItemCount = adapter?.data?.size?.minus(1)
                    // Scrolling up while the last item is not visible stops auto-scroll, so later
                    // batches show the label instead of jumping.
                    if (lastVIsibleItemPosition != totalItemCount) {
                        autoScroll = false
                    }
                }
            }
        })

        this.tvNewInfo.setOnClickListener {
            scrollToBottom()
            it.visibility = View.GONE
        }

        // Runs 50 ms later on the list's queue. It shows the shared presenter's cached messages,
        // or a single notice message when there are none, then scrolls to the end.
        rlvComments.postDelayed(object: Runnable {
            override fun run() {
                val comments = sharedPresenter?.getMessages()
                if (comments.isNullOrEmpty()) {
                    adapter?.addData(createNoticeMessage())
                } else {
                    adapter?.addData(comments)
                }
                scrollToBottom()
                // A presenter flagged as kicked makes the listener's onEnter fire here.
                if (sharedPresenter?.kicked == true) {
                    listener?.onEnter()
                }
            }
        }, 50L)
        showLimitDialog()
    }

    /**
     * Nothing is shown once the setting flag is stored, or when SystemUiUtils.isHuaweiOrHonor() is
     * false.
     */
    private fun showLimitDialog() {
        val isSetting =
            AppPrefs.isLiveBackgroundLimitSetting()

        if (!isSetting) {
            if (SystemUiUtils.isHuaweiOrHonor()) {
                val daysFrom2016 =
                    AppPrefs.getLiveBackgroundLimitShowedDay();
                // Whole hours since the epoch, e.g. 1_700_000_000_000 ms gives 472222.
                val now = System.currentTimeMillis() / 1000 / 60 / 60
                // Nothing shows within the same hour as the stored value. The first time (stored ≤
                // 0), e.g. hour 472222 is stored and the dialog shows. In any later hour, e.g.
                // 472223, the setting flag is marked and the dialog shows once more; after that
                // isSetting stays true.
                if (now != daysFrom2016) {
                    if (daysFrom2016 <= 0) {
                        AppPrefs.setLiveBackgroundLimitShowedDay(now)
                    } else if (now != daysFrom2016) {
                        AppPrefs.markLiveBackgroundLimitSetting()
                    }

                    // Without an attached context no dialog appears, but the preference update
                    // above has already happened.
                    val ctx = getContext()
                    if (ctx != null) {
                        val builder = MaterialDialog.Builder(ctx)
                            .title(ctx.getString(R.string.live_limit_dialog_title))
                            .content(R.string.live_limit_dialog_content, true)
                            .positiveText(ctx.getString(R.string.general_audio_limit_dialog_to_set))
                            .negativeText(ctx.getString(R.string.cancel))
                        // Positive marks the setting and opens the startup manager through
                        // AudioLimitConfirmListener; negative does nothing.
                        builder.positiveColor(ctx.getResources().getColor(R.color.org))
                            .onPositive(AudioLimitConfirmListener(ctx))
                            .onNegative(NoOpDialogListener)
                            .show()
                    }
                }
            }

        }
    }


    override fun showComments(comments: List<RoomIMessage>) {
        if (comments.isNotEmpty()) {
            adapter?.apply {
                // At 1200 or more items, the oldest 200 are dropped before appending, e.g. 1250
                // plus 10 new gives 1050 + 10 = 1060. This keeps the list near 1200.
                if (data.size > 1199) {
                    var newData = ArrayList(data.subList(200, data.size))
                    newData.addAll(comments)

                    setNewData(newData)
                } else {
                    addData(comments)
                }

                if (autoScroll) {
                    scrollToBottom()
                } else {
                    tvNewInfo.visibility = View.VISIBLE
                }

                // The presenter receives a copy of the full adapter list after every batch.
                presenter.setComments(ArrayList(this.data))
            }
            
            // Only messages whose uid, as a string, differs from roomParams.mUserId and whose
            // textType is not 2 reach the listener.
            comments.forEach { loop ->
                if (roomParams?.mUserId != loop.uid.toString() && loop.textType != 2) {
                    listener?.onMessage(loop)
                }
            }
        }

    }

    /**
     * Single messages pushed by the presenter go only to the listener, not into the list.
     */
    override fun addComment(comment: RoomIMessage) {
        listener?.onMessage(comment)
    }

    /**
     * Adds a locally created message, always scrolls to it, and hands the presenter the adapter's
     * own list cast to ArrayList rather than a copy.
     */
    fun appendMessage(message: RoomIMessage) {
        this.adapter?.let {
            it.addData(message)
            this.scrollToBottom()
            presenter.setComments(it.data as ArrayList<RoomIMessage>)
        }
    }

    /**
     * An empty result is reported as onExit followed by onFailure.
     */
    override fun showEmpty() {
        listener?.onExit()
        listener?.onFailure()
    }

    /**
     * Does nothing when the id is unchanged or roomParams is null. Otherwise it updates the params
     * object in place and restarts polling, with the presenter re-initialised between stop and
     * start.
     */
    fun setUserId(userId: String) {
        if (roomParams?.mUserId == userId) return
        roomParams?.let {

            it.mUserId = userId
            // 取消Loop
            this.presenter.stopPolling()
            presenter?.initComments(context, it)
            this.presenter.startPolling()
        }
    }

    /**
     * Also re-enables auto-scroll; with no adapter the target is position 0.
     */
    fun scrollToBottom() {
        autoScroll = true
        rlvComments.scrollToPosition((this.adapter?.data?.size ?: 1) - 1)
    }

    override fun onResume() {
        super.onResume()
        // Replaced on each onResume. It fires on the IO worker and only posts loadMore to the main
        // thread.
        this.refreshSubscription =
            ThreadPools.ioWorker.schedulePeriodically(object : Action0 {
                override fun call() {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            this@LiveCommentsFragment.presenter.loadMore()
                        }
                    })
                }
            }, refreshIntervalMillis, refreshIntervalMillis, TimeUnit.MILLISECONDS)
    }

    override fun onPause() {
        super.onPause()
        this.refreshSubscription?.unsubscribe()
    }

    fun setCommentsListener(l: CommentsListener) {
        listener = l
    }

    /**
     * Builds a local notice with fixed text, status 1 and type 0. It is shown as the only entry
     * when the presenter has no cached messages.
     */
    fun createNoticeMessage(): RoomIMessage {
        val message = RoomIMessage()
        val content = RoomIMessage.MessageContent()
        content.text = "云杉依法对直播内容和评论弹幕等进行审核巡查，禁止发布和传播违法违规信息和不良信息，禁止利用云杉直播进行非法荐股。直播嘉宾的发言可能有其特定立场，嘉宾的言论或观点不构成任何投资建议，投资者的所有决策应建立在独立思考基础之上。投资有风险，决策需谨慎。"
        message.status = 1
        message.screenName = "姓名"
        message.content = content
        message.type = 0

        return message
    }

    /* 消除Item动画 */
    fun disableItemAnimations(rcl: RecyclerView) {
        rcl.getItemAnimator()?.addDuration = 0L
        rcl.getItemAnimator()?.removeDuration = 0L
        rcl.getItemAnimator()?.moveDuration = 0L
        rcl.getItemAnimator()?.changeDuration = 0L
        (rcl.getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live_comments
    }

    override fun initListeners() {
    }

    /**
     * Fades the top of the list while its first item is not fully visible. onDraw opens an
     * offscreen layer, and onDrawOver masks it with a DST_IN gradient, then restores it.
     */
    private fun addFadeDecoration() {
        val paint = Paint()
        val height = DisplayUtils.dpToPx(context, 25f)
        val xFerMode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        paint.xfermode = xFerMode

        // Alpha rises from 0 at y=0 to full at y=height (25 dp) and is clamped beyond that. With
        // DST_IN, the top edge is erased and rows below height stay untouched.
        val gradient = LinearGradient(
            0F, 0F, 0F, height.toFloat(),
            intArrayOf(Color.TRANSPARENT, Color.BLACK), null, Shader.TileMode.CLAMP
        )
        // Shared by both callbacks: onDraw saves the layer count in a frame and onDrawOver
        // restores it.
        var savedCount = 0

        rlvComments.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDrawOver(c, parent, state)
                val manager = layoutManager
                // Same condition as in onDraw, so the layer is restored only when it was saved.
                if (manager == null || manager.findFirstCompletelyVisibleItemPosition() != 0) {
                    paint.xfermode = xFerMode
                    paint.shader = gradient

                    // The rect is 2 × height tall, but the gradient is opaque below height, so
                    // only the first 25 dp fade.
                    c.drawRect(0F, 0F, parent.right.toFloat(), 2 * height.toFloat(), paint)

                    paint.xfermode = null
                    c.restoreToCount(savedCount)
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                val manager = layoutManager
                if (manager == null || manager.findFirstCompletelyVisibleItemPosition() != 0) {
                    // The offscreen layer confines the DST_IN erase to the list's own content
                    // instead of whatever lies behind the view.
                    savedCount = c.saveLayer(
                        0F,
                        0F,
                        parent.width.toFloat(),
                        parent.height.toFloat(),
                        paint,
                        Canvas.ALL_SAVE_FLAG
                    )
                }
            }
        })
    }

    /**
     * Loading is reported to the listener as onFailure, and hideProgress as onEnter.
     */
    override fun showLoading() {
        listener?.onFailure()
    }

    override fun hideProgress() {
        listener?.onEnter()
    }

    /* 重新加载直播间 */
    fun reloadRoom() {
        // Restarting polling is the whole reload; the presenter and its room parameters are kept.
        this.presenter.stopPolling()
        this.presenter.startPolling()
    }

    override fun showError() {
        SNBNoticeManager.showToast(activity, 4, "进入直播间失败")
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Calls refreshComments and clears the shared reference, so the next createPresenter builds a
     * fresh presenter.
     */
    fun releasePresenter() {
        this.presenter.refreshComments()
        sharedPresenter = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
