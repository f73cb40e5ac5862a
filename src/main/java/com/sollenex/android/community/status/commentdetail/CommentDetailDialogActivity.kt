/*
 * Shows one comment and its replies in a dialog-style screen, opened from an intent that carries
 * the status, the comment and optionally a reply to jump to, or only their ids. bindPresenter
 * reads the intent and, when only a status id is known, asks the presenter for the status.
 * showStatus then builds the adapter and header and starts the comment load. The presenter answers
 * through showComments and showError: the first page replaces the list and the main comment, and
 * later pages are appended. Four local broadcast receivers and an EventBus subscription keep the
 * list, header and bottom menu current after replies, deletions, likes and edits; they are
 * registered in initData and released in onDestroy.
 */
package com.sollenex.android.community.status.commentdetail

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.MVPActivity
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.model.parser.PagedIdList
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.commonui.theme2.StatusBarUtil2
import com.sollenex.android.commonui.util.OnViewClickListener
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.commonui.view.SNBEmptyView
import com.sollenex.android.community.CommentActionListener
import com.sollenex.android.community.adapter.CommentDetailAdapter
import com.sollenex.android.community.event.CommentEditSuccess
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.status.comment.inner.CommentBinder
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager
import com.sollenex.android.community.status.comment.listener.CommentActions
import com.sollenex.android.community.status.commentdetail.CommentDetailContract.CommentDetailPresenter
import com.sollenex.android.community.status.commentdetail.CommentDetailContract.CommentDetailView
import com.sollenex.android.community.status.commentdetail.view.CommentDetailBottomMenu
import com.sollenex.android.community.status.commentdetail.view.CommentDetailHeader
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.SNBFNetworkException
import com.sollenex.android.stockchart.util.DisplayUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.functions.Action0
import java.util.Locale

/**
 * 评论详情页
 */
class CommentDetailDialogActivity : MVPActivity<CommentDetailPresenter, CommentDetailView>(), Liveness, CommentDetailView {
    /**
     * Compact copy of the count-and-sort bar. updateToolbarVisibility shows it once the large
     * header has scrolled mostly out of view.
     */
    private val stickyHeader: View by bindView(R.id.sticky_header)
    private val bottomMenu: CommentDetailBottomMenu by bindView(R.id.bottom_menu)
    private val mTitleLayout: RelativeLayout by bindView(R.id.title_layout)
    private val mCloseIv: RelativeLayout by bindView(R.id.iv_close)
    private val mCommentDetailRootView: LinearLayout by bindView(R.id.comment_detail_root_view)
    private val mRecyclerView: RecyclerView by bindView(R.id.comment_recycler_view)
    private val shareComment: FrameLayout by bindView(R.id.share_comment)
    private val actionMore: ImageButton by bindView(R.id.action_more)

    /**
     * True when the intent had no parcelled status, only an id; it controls the return-to-detail
     * entry in the header.
     */
    private var loadByStatusId = false
    /**
     * Set only by setupHeaderView, which runs only inside setupAdapter. Any code that touches it
     * before a status is known throws an uninitialized-property error.
     */
    private lateinit var userInfoView: CommentDetailHeader
    /**
     * Null until a status is available, because the adapter needs the status to be built.
     */
    private var commentAdapter: CommentDetailAdapter? = null
    private var emptyView: SNBEmptyView? = null
    private lateinit var linearLayoutManager: SmoothScrollLayoutManager
    /**
     * The main comment shown in the header. Each first page from showComments replaces it with the
     * first item of the response.
     */
    private var comment:Comment?=null
    private var status: Status? = null
    private var source: String? = null
    /**
     * Id of the main comment; 0 means not known yet.
     */
    private var commentId: Long = 0
    private var statusId: Long = 0
    /**
     * Set in onResume; onPause subtracts it to report the time spent on the screen.
     */
    private var resumeTimestamp: Long = 0
    // 子评论对象
    private var childComment: Comment? = null
    // 子评论的id
    private var childCommentId: Long = 0
    /**
     * Ensures the jump to the target reply happens only after the first successful page.
     */
    private var firstLoad = true
    /**
     * Adapter position, including header rows, that still waits for its highlight; -1 means none
     * is pending.
     */
    private var pendingScrollPosition = -1
    // 评论排序方式
    private var sortType = 2
    /**
     * Created in bindPresenter. The sort label click handler in bindCommentSortHeader opens it.
     */
    private lateinit var mPopupWindowController: CommentSortMenu

    /**
     * Delegates to resolvePresenter so that the concrete presenter is chosen in one place.
     */
    override fun createPresenter(): CommentDetailPresenter {
        return resolvePresenter()
    }

    /**
     * Reads every input from the intent before any loading begins. All ids default to 0, which
     * means unknown.
     */
    override fun bindPresenter() {
        super.bindPresenter()
        title = "评论详情"

        // A parcelled status supplies both the source reported in tracking and the status id.
        // Without it, only the id extra is used, and loadByStatusId records that the status must
        // be fetched.
        status = intent.getParcelableExtra("extra_status")
        status?.let {
            source = it.from
            statusId = it.statusId
        } ?: let {
            statusId = intent.getLongExtra("extra_status_id", 0)
            loadByStatusId = true
        }
        comment = intent.getParcelableExtra("extra_comment")
        commentId = intent.getLongExtra("extra_comment_id", 0)
        childComment = intent.getParcelableExtra("extra_child_comment")
        // A parcelled reply wins over the id extra. For example, a reply with id 77 makes
        // childCommentId 77 even if extra_child_comment_id holds another value.
        childCommentId = childComment?.id ?: intent.getLongExtra("extra_child_comment_id", 0)
        // An explicit comment id extra takes precedence; the parcelled comment's id is used only
        // when that extra was missing or 0.
        comment?.let {
            if (commentId == 0L) {
                commentId = it.id
            }
        }
        // The screen needs either a main comment or a target reply. With neither, it toasts and
        // closes before the sort order and menu are set up.
        if (commentId == 0L && childCommentId == 0L) {
            ToastUtils.show(getString(R.string.comment_not_exist))
            finish()
            return
        }

        // The stored sort preference overrides the default 2 (the current value is passed as the
        // fallback) and is pushed into the presenter, so the first load already uses it.
        sortType = SnowballPrefs.getCommentDetailSort(this, sortType)
        (presenter as CommentDetailPresenter).order = sortType
        // The status has to be fetched first; its arrival in showStatus then triggers the comment
        // load.
        mPopupWindowController = CommentSortMenu(this, this)
        // 只有主题id时需要单独请求主题
        if (status == null && statusId != 0L) {
            (presenter as CommentDetailPresenter).loadStatus(statusId)
        }
    }

    /**
     * Hides the action bar because the layout supplies its own title bar. It then wires the list
     * and receivers and starts loading; refreshCommentDetail does nothing yet if the status is
     * still being fetched.
     */
    override fun initData() {
        supportActionBar?.hide()
        // Paired with the unregister call in onDestroy; without it, onStatusEditSuccess never
        // receives edit events.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        setupRecyclerView()
        registerReceivers()
        refreshCommentDetail()

        // 上报当前排序方式
        var option_name = if (sortType == 1) {
            "赞"
        } else if (sortType == 2) {
            "最新"
        } else {
            "最早"
        }
        // Reports the sort order in effect when the screen opens. The label comes from sortType:
        // 1, 2, or the third label for any other value.
        val event = TrackEvent(1703, 19)
        event.addProperty("option_name", option_name)
        EventFacade.report(event)
    }

    /**
     * Only inflates the layout; the views bound with bindView resolve against this content.
     */
    override fun initViews() {
        setContentView(R.layout.activity_comment_detail)
    }

    protected fun resolvePresenter(): CommentDetailPresenter {
        return CommentDetailPresenterImpl()
    }

    /**
     * Reapplies the status bar colour, the transparent window and light mode on every start, so
     * they survive a return from another screen.
     */
    override fun onStart() {
        super.onStart()
        StatusBarUtil2.setColorForContent(this, ResourceUtil.getThemeColor(R.attr.attr_nav_color, this), false, false)
        StatusBarUtil2.applyTransparentWindow(this, true)
        StatusBarUtil2.setStatusBarLightMode(window)
    }

    // 更新主评论及头部、底部视图
    fun updateComment(comment: Comment) {
        // Keeps commentId in step with the shown comment, so later reloads and tracking use the id
        // of the comment actually on screen.
        this.comment = comment
        commentId = this.comment!!.id
        commentAdapter?.mSelectedComment = comment
        updateHeaderViews()

        val theme = theme
        // Requires status and userInfoView to be set. refreshCommentDetail and showComments only
        // reach this method after showStatus or setupRecyclerView has built the adapter and
        // header.
        userInfoView.bind(status!!, comment, theme)
        bottomMenu.bind(status!!, comment)
    }

    /**
     * Decides how a failed load is shown from what is already listed. If rows exist, only the
     * load-more footer switches to its failed state.
     */
    override fun showError(fail: SNBFClientException) {
        // 结束加载动画
        val size =  commentAdapter!!.data.size
        if (size > 0) {
            commentAdapter!!.loadMoreFail()
        }
        // The full-screen network error with a retry button appears only for network failures
        // while the list is still empty. Other client errors on an empty list leave the empty view
        // unchanged.
        if (fail is SNBFNetworkException && commentAdapter!!.data.size == 0) {
            showNetworkError()
        }
    }

    /**
     * The presenter calls this after loadStatus. The adapter is built here if setupRecyclerView
     * skipped it for lack of a status, and the status is then passed on before comments are
     * loaded.
     */
    override fun showStatus(status: Status) {
        this.status = status
        if (commentAdapter == null) {
            setupAdapter()
        }
        commentAdapter!!.status = status
        refreshCommentDetail()
    }

    /**
     * 判断目标子评论前面是否有至少10条评论
     */
    private fun hasEnoughChildComments(list:List<Comment>): Boolean{
        // Scans for childCommentId and counts the replies before it. Target at index 12 gives
        // true; at index 3 gives false. If the id is absent, index stops at list.size, so any list
        // of ten or more gives true.
        if(list.isEmpty()){
            return false
        }
        val size = list.size
        var index = 0
        while (index < size && list[index].id != childCommentId){
            index++
        }
        return index>=10
    }

    /**
     * maxId == 0 marks a first page. The first item of response.list becomes the main comment, and
     * its childComments are the replies to list.
     */
    override fun showComments(response: PagedIdList<Comment>, maxId: Long) {
        if(response.list?.isNotEmpty() == true) {
            if(maxId == 0L){
                comment = response.list[0]
                updateComment(comment!!)
            }
            var hasMore = true
            // This is the same list object as response.list[0].childComments, so the removals
            // below change the response itself.
            val list = response.list[0].childComments
            // 定位到子评论时，若其前面的回复较多，则在第一条展示加载更多
            if (childCommentId != 0L && maxId == 0L) {
                // A load-more marker goes on the first row only when the server sent fewer replies
                // than the main comment counts and at least ten of them come before the target
                // reply. Tapping that row is handled by the listener in setupAdapter.
                if (list.size < comment!!.commentReplyCount
                    && hasEnoughChildComments(list)) {
                    list[0].setShowLoadMore(true)
                    userInfoView.setHeadBottomLineVisible(false)
                }
            }
            // maxId不为0表示加载更多，过滤已屏蔽和已展示的回复，遍历中需要删除，所以用iterator
            if(maxId!=0L){
                val iterator = list.iterator()
                val curList = commentAdapter!!.comments
                while (iterator.hasNext()){
                    val item = iterator.next()
                    // Drops blocked replies and any reply the adapter already holds, as judged by
                    // contains, so appending a later page adds no duplicates.
                    if (item.isBlocked || curList.contains(item)) {
                        iterator.remove()
                    }
                }
            } else {
                //接口返回子评论列表不多于10条，且与回复数不同时，修改回复数
                if(list.size <= 10 && comment!=null && response.list[0].childComments.size != comment!!.commentReplyCount){
                    // When a first page holds at most ten replies, the header count is trusted
                    // less than the list. For example, 8 replies returned against a count of 12
                    // sets both counts to 8.
                    comment!!.replyCount = response.list[0].childComments.size
                    comment!!.commentReplyCount = response.list[0].childComments.size
                    updateHeaderViews()
                }
            }
            if(maxId == 0L) {
                // A first page replaces the whole list and returns to the top, which matters after
                // a sort change or retry.
                commentAdapter!!.data.clear()
                linearLayoutManager.scrollToPosition(0)
            }
            commentAdapter!!.appendComments(list)
            commentAdapter!!.notifyDataSetChanged()
            commentAdapter!!.loadMoreComplete()
            // A nextMaxId of -1 marks the last page, and load-more is then turned off; any other
            // value keeps it on.
            if(response.nextMaxId==-1L){
                hasMore = false
            }
            commentAdapter!!.setEnableLoadMore(hasMore)
            // 只需要第一次加载完成之后定位到回复评论的位置
            if (firstLoad && childCommentId != 0L) {
                mRecyclerView.postDelayed(scrollRunnable, 500)
                firstLoad = false
            }
        }
    }

    // 跳转到回复的子评论位置，设置顶部偏移量
    private fun scrollToChildComment() {
        // Searches only the replies loaded so far. A target that is not on the first page leaves
        // no jump and no highlight.
        val findCommentPosition = findCommentPosition(childCommentId)
        if (findCommentPosition > -1) {
            // Adds the adapter's header rows to the reply index. Reply index 5 with one header row
            // gives position 6, which is scrolled to 250 dp below the top.
            pendingScrollPosition = findCommentPosition + commentAdapter!!.headerLayoutCount
            if (mRecyclerView.layoutManager != null) {
                val mLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
                mLayoutManager.scrollToPositionWithOffset(pendingScrollPosition, DensityUtils.dip2px(250f).toInt())
                // Posted so that the highlight check reads visible positions after the scroll has
                // been laid out.
                mRecyclerView.post({
                    highlightPendingComment(mRecyclerView)
                })
            }
        }
    }

    //已经加载的列表中寻找回复的评论ID
    private fun findCommentPosition(commentId: Long): Int {
        // Linear search by id over the adapter's replies; returns the first match, or -1.
        val size = commentAdapter!!.comments.size
        for (i in 0 until size) {
            if (commentAdapter!!.comments[i].id == commentId) {
                return i
            }
        }
        return -1
    }

    /**
     * Blinks the pending row only if it is visible now. Otherwise pendingScrollPosition stays set,
     * but no other code calls this method again.
     */
    private fun highlightPendingComment(view: RecyclerView) {
        if (pendingScrollPosition < 0 || view.layoutManager == null) {
            return
        }

        val mLayoutManager = view.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = (view.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()

        // The pending position is cleared once the blink is scheduled, so the same row is not
        // highlighted twice.
        if (firstVisibleItemPosition <= pendingScrollPosition && lastVisibleItemPosition >= pendingScrollPosition) {
            blinkCommentItem(view, pendingScrollPosition)
            //重置
            pendingScrollPosition = -1
        }
    }

    //子评论闪动
    private fun blinkCommentItem(recyclerView: RecyclerView, position: Int) {
        // Waits another 500 ms and looks the view up again, since the row may be recycled or off
        // screen by then; a missing view simply skips the blink.
        recyclerView.postDelayed({
            if (recyclerView.layoutManager == null) return@postDelayed
            val layoutManager = recyclerView.layoutManager!!
            val view = layoutManager.findViewByPosition(position) ?: return@postDelayed
            val blinkView = view.findViewById<View>(R.id.comment_background)
            if (blinkView != null) {
                blinkView.visibility = View.VISIBLE

                val anim = AnimationUtils.loadAnimation(this@CommentDetailDialogActivity, R.anim.comment_background_blink)
                // The background is shown only for the animation and hidden again when it ends, so
                // the row returns to its normal look.
                anim.setAnimationListener(object : CommentActions.AnimationEndAdapter() {
                    override fun onAnimationEnd(animation: Animation) {
                        blinkView.visibility = View.GONE
                    }
                })
                blinkView.startAnimation(anim)
            }
        }, 500)
    }

    /**
     * The presenter holds the sort order; this view only exposes it.
     */
    override val order: Int
        get() = (presenter as CommentDetailPresenter).order

    /**
     * Called with a newly chosen order. The list is reloaded with the current ids, and the sort
     * labels are refreshed at once; the new data arrives later through showComments.
     */
    override fun showOrder(order: Int) {
        (presenter as CommentDetailPresenter).run{
            this.order = order
            // Called before loadComments here and in the other full-reload paths, and is not
            // called in the plain load-more path.
            resetMaxId()
            loadComments(statusId, commentId, childCommentId)
        }
        updateHeaderViews()
    }

    // 埋点统计
    override fun onResume() {
        super.onResume()
        // Starts the dwell-time measurement that onPause reports.
        resumeTimestamp = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // The report runs on the IO worker, so the end time is read when the task runs, not
        // exactly at pause. For example, resumed at 10000 ms and run at 25000 ms reports "15000".
        RxSchedulers.ioWorker.schedule(object : Action0 {
            override fun call() {
                val event = TrackEvent(1703, 6)
                event.addProperty("comment_id", commentId.toString())
                event.addProperty("duration", (System.currentTimeMillis() - resumeTimestamp).toString())
                event.addProperty("source", source)
                event.addProperty("status_id", statusId.toString())
                EventFacade.report(event)
            }
        })
    }

    /**
     * Picks the transparent day or night theme, so the activity draws over the previous screen as
     * a dialog.
     */
    override fun beforeInit() {
        //设置透明页面
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode) {
            this.setTheme(R.style.Theme_SNB_Transparent_Night)
        } else {
            this.setTheme(R.style.Theme_SNB_Transparent)
        }
    }

    /**
     * Back does not close directly; it goes through backRunnable so that the current comment is
     * returned to the caller.
     */
    override fun onBackPressed() {
        mCommentDetailRootView.postDelayed(backRunnable, 0)
    }

    /**
     * Applies an edit event delivered on the main thread to every listed copy of the edited
     * comment and to the header comment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStatusEditSuccess(event: CommentEditSuccess) {
        //触发编辑成功事件
        val newComment = event.comment
        var dataChange = false
        // Copies text, pictures, picture sizes and edit time, then prepareShowObj rebuilds the
        // row's display data from the new text.
        commentAdapter!!.data.forEach{
            if(it.id == newComment.id){
                dataChange = true
                //编辑文本&图片
                it.setText(newComment.text)
                it.commentPicture = newComment.commentPicture
                it.picSizes = newComment.picSizes
                it.editedAt = newComment.editedAt
                CommentBinder.prepareShowObj(this, it, 0)
            }
        }
        // The header comment receives the new text, pictures and edit time and is rebound; it
        // needs comment and status to be set.
        if(comment!!.id == newComment.id) {
            comment!!.setText(newComment.text)
            comment!!.commentPicture = newComment.commentPicture
            comment!!.editedAt = newComment.editedAt
            userInfoView.bind(status!!, comment!!, theme)
        }
        if(dataChange){
            commentAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Adds the slide-out transition to every way the activity closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out)
    }

    /**
     * Unregisters the same four receivers and the EventBus subscriber that initData registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        mCommentDetailRootView.removeCallbacks(scrollRunnable)
        val context = this
        LocalBroadcastManager.getInstance(context).unregisterReceiver(commentSucReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteCommentReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(paidMentionSucReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(commentLikeReceiver)
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /**
     * Turns false once the activity is finishing or destroyed, for callers that check Liveness
     * before updating the screen.
     */
    override fun isAlive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    /**
     * The activity itself serves as the context for the presenter side.
     */
    override fun getViewerContext(): Context? = this

    /**
     * 评论发送成功
     */
    private val commentSucReceiver = object: BroadcastReceiver(){
        // Handles a newly posted comment broadcast as extra_comment. Only comments that reply to
        // something are considered, and only once the main comment is known.
        override fun onReceive(context: Context, intent: Intent) {
            val newComment = intent.getParcelableExtra<Comment>("extra_comment")
            if (newComment != null && newComment.replyComment != null && comment != null) {
                // A reply to the main comment is listed without a reply target. A reply to a
                // listed reply is kept only when that target is in the adapter.
                val isModComment = newComment.replyComment.id == commentId  //是否是回复该条主评论
                var needInsert = false
                if (isModComment) {
                    newComment.replyComment = null
                    needInsert = true
                } else {
                    val curList = commentAdapter!!.comments
                    curList.forEach {
                        if (it.id == newComment.replyComment.id) {
                            needInsert = true
                            return@forEach
                        }
                    }
                }
                if (needInsert) {
                    if (newComment.replyComment != null) {
                        // The reply's user is copied to replyUser so that the row can show whom it
                        // answers. For direct replies, the target was nulled above, so this is
                        // skipped.
                        newComment.replyUser = newComment.replyComment.user
                    }
                    // New replies go to the top of the list.
                    commentAdapter?.insertComment(0, newComment)
                    commentAdapter?.notifyDataSetChanged()
                    ToastUtils.show(getString(R.string.comment_success))
                }
                // 回复数加一
                comment?.childComments?.add(0, newComment)
                comment!!.replyCount ++
                comment!!.commentReplyCount ++
                updateHeaderViews()
            }
        }
    }

    /**
     * 删除评论
     */
    private val deleteCommentReceiver = object : BroadcastReceiver(){
        // Any deletion triggers a reload with the current ids and paging state instead of a local
        // removal.
        override fun onReceive(context: Context, intent: Intent) {
            (presenter as CommentDetailPresenter).loadComments(statusId, commentId, childCommentId)
        }
    }

    /**
     * 评论提问成功
     */
    private val paidMentionSucReceiver = object : BroadcastReceiver(){
        // Reloads the replies the same way as after a deletion.
        override fun onReceive(context: Context, intent: Intent) {
            (presenter as CommentDetailPresenter).loadComments(statusId, commentId, childCommentId)
        }
    }

    /**
     * 评论点赞相关更新
     */
    private val commentLikeReceiver = object : BroadcastReceiver() {
        // Syncs a like change from elsewhere into the bottom menu and into the first listed copy
        // of that comment.
        override fun onReceive(context: Context, intent: Intent) {
            val receivedComment = intent.getParcelableExtra<Comment>("extra_comment")
            receivedComment?.let {
                comment?.let{
                    if (it.id == receivedComment.id) {
                        it.isLiked = receivedComment.isLiked
                        it.likeCount = receivedComment.likeCount
                        bottomMenu.bind(status!!, it)
                    }
                }
                commentAdapter!!.comments.forEach {
                    // Only a row whose like state differs is updated. The return leaves onReceive
                    // after the first match, so the list is redrawn at most once.
                    if(it.id == receivedComment.id && it.isLiked != receivedComment.isLiked) {
                        it.isLiked = receivedComment.isLiked
                        it.likeCount = receivedComment.likeCount
                        commentAdapter!!.notifyDataSetChanged()
                        return
                    }
                }
            }
        }
    }

    /**
     * Returns the current comment to the caller as back_comment with RESULT_OK, then runs the
     * default back handling of the superclass, which does not post this runnable again.
     */
    private val backRunnable: Runnable = object : Runnable {
        override fun run() {
            val data = Intent()
            data.putExtra("back_comment", comment)
            setResult(RESULT_OK, data)
            super@CommentDetailDialogActivity.onBackPressed()
        }
    }

    /**
     * Posted with a delay by showComments after the first page.
     */
    private val scrollRunnable = object: Runnable {
        override fun run() {
            scrollToChildComment()
        }
    }

    /**
     * Tracking hooks handed to the adapter. Three of them report nothing.
     */
    private val commentActionListener = object : CommentActionListener {
        override fun trackCommentExpose(statusId: Long) {
        }

        override fun trackCommentDelete(statusId: Long, commentId: Long) {
        }

        override fun trackLikeToggle(statusId: Long, commentId: Long, isHot: Boolean) {
            val event = TrackEvent(1703, 4)
            event.addProperty("status_id", statusId.toString())
            event.addProperty("comment_id", commentId.toString())
            event.addProperty("type", if(isHot) "1" else "0")
            EventFacade.report(event)
        }

        override fun trackStatusAction(statusId: Long, eventName: String) {}

        override fun trackCommentTextClick(statusId: Long, commentId: Long, type: String?) {
            val event = TrackEvent(1703, 12)
            event.addProperty("status_id", statusId.toString())
            event.addProperty("comment_id", commentId.toString())
            event.addProperty("type", type)
            EventFacade.report(event)
        }

        override fun clearTracking() {
            EventFacade.report(TrackEvent(1703, 7))
        }

        override fun trackCommentShow(statusId: Long, commentId: Long) {
            val event = TrackEvent(1703, 14)
            event.addProperty("status_id", statusId.toString())
            event.addProperty("comment_id", commentId.toString())
            // The main comment's id is sent as parent_comment_id; when comment is null, Kotlin's
            // toString yields the text "null".
            event.addProperty("parent_comment_id", comment?.id.toString())
            EventFacade.report(event)
        }

        override fun trackCommentReply(statusId: Long, commentId: Long) {
            val event = TrackEvent(1703, 16)
            event.addProperty("status_id", statusId.toString())
            event.addProperty("comment_id", commentId.toString())
            event.addProperty("parent_comment_id", comment?.id.toString())
            EventFacade.report(event)
        }

        override fun trackCommentShare(statusId: Long, commentId: Long) {
            val event = TrackEvent(1703, 18)
            event.addProperty("status_id", statusId.toString())
            event.addProperty("comment_id", commentId.toString())
            event.addProperty("parent_comment_id", comment?.id.toString())
            EventFacade.report(event)
        }

        override fun trackCommentClick(statusId: Long, commentId: Long, infoFlowScreenType: Int) {
            val event = TrackEvent(1703, 15)
            event.addProperty("status_id", statusId.toString())
            // Unlike the other hooks, this one reports the main comment as comment_id and the
            // clicked id as child_comment_id.
            event.addProperty("comment_id", comment?.id.toString())
            event.addProperty("child_comment_id", commentId.toString())
            event.addProperty("type", infoFlowScreenType.toString())
            EventFacade.report(event)
        }
    }

    /**
     * Needs the status. Without it, nothing happens until showStatus calls this again. A comment
     * from the intent is shown at once, before the network load answers.
     */
    private fun refreshCommentDetail() {
        if (status == null) {
            return
        }
        comment?.let { updateComment(it) }
        (presenter as CommentDetailPresenter).loadComments(statusId, commentId, childCommentId)
    }

    /**
     * Each receiver listens for one local broadcast action; onDestroy unregisters all four.
     */
    private fun registerReceivers() {
        val context = this
        LocalBroadcastManager.getInstance(context).registerReceiver(commentSucReceiver, IntentFilter("com.sollenex.android.action.commentSuccess"))
        LocalBroadcastManager.getInstance(context).registerReceiver(deleteCommentReceiver, IntentFilter("com.sollenex.android.action.deleteComment"))
        LocalBroadcastManager.getInstance(context).registerReceiver(paidMentionSucReceiver, IntentFilter("com.sollenex.android.action.statusDetailPaidMentionCommentSuccess"))
        LocalBroadcastManager.getInstance(context).registerReceiver(commentLikeReceiver, IntentFilter("com.sollenex.android.action.likeComment"))
    }

    /**
     * Installs the layout manager before any adapter exists. The adapter is added here only when
     * the intent already carried a status.
     */
    private fun setupRecyclerView() {
        linearLayoutManager = SmoothScrollLayoutManager(this, DisplayUtils.dpToPx(this, 200f))
        mRecyclerView.layoutManager = linearLayoutManager
        linearLayoutManager.setRecyclerView(mRecyclerView)

        if (status != null) {
            setupAdapter()
        }

        // 暗黑模式使用暗黑模式的背景
        if (AppEngine.getInstance().isNightMode) {
            mTitleLayout.setBackgroundResource(R.drawable.bg_comment_detail_top_corner_night)
        } else {
            mTitleLayout.setBackgroundResource(R.drawable.bg_comment_detail_top_corner)
        }

        // With a target reply, starts from the top; the later jump to the reply is done by
        // scrollToChildComment.
        if (childCommentId != 0L) {
            val mLayoutManager = mRecyclerView.layoutManager as LinearLayoutManager
            mLayoutManager.smoothScrollToPosition(mRecyclerView, null, 0)
        }
    }

    /**
     * Builds the adapter with the empty view, the header and the listeners. It runs once, from
     * setupRecyclerView or from the first showStatus.
     */
    private fun setupAdapter() {
        commentAdapter = CommentDetailAdapter(this, status!!, false)
        mRecyclerView.adapter = commentAdapter
        commentAdapter?.setCommentActionListener(commentActionListener)
        emptyView = SNBEmptyView(this)
        commentAdapter?.emptyView = emptyView
        commentAdapter?.notifyDataSetChanged()
        // Keeps the header visible above the empty view, but not the footer, so the main comment
        // still shows when there are no replies.
        commentAdapter?.setHeaderFooterEmpty(true, false)
        // Fires from the load-more row placed on the first reply. It drops the jump target and
        // reloads every reply from the start, in normal order.
        commentAdapter?.setLoadMoreListener(object :OnViewClickListener {
            override fun onClick(v: View) {
                // 清空列表，重新加载全部回复
                commentAdapter?.data?.clear()
                commentAdapter?.notifyDataSetChanged()
                childCommentId = 0
                userInfoView.setHeadBottomLineVisible(true)
                (presenter as CommentDetailPresenter).run{
                    resetMaxId()
                    loadComments(statusId, commentId, 0L)
                }
            }
        })
        // The header must exist before the first updateComment, which binds it.
        setupHeaderView()
        setupListeners()
    }

    private fun setupHeaderView() {
        userInfoView = CommentDetailHeader(this)
        val headerView = userInfoView as View
        commentAdapter?.addHeaderView(headerView)
        // loadByStatusId decides whether the header offers a way back to the full status.
        userInfoView.setReturnDetailVisible(loadByStatusId, status!!, this)
    }

    private fun setupListeners() {

        // Regular paging keeps the current target reply id in every request.
        commentAdapter?.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                (presenter as CommentDetailPresenter).loadComments(statusId, commentId, childCommentId)
            }
        }, mRecyclerView)

        // Every scroll rechecks whether the sticky bar should show, based on the first visible
        // position.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateToolbarVisibility(linearLayoutManager.findFirstVisibleItemPosition())
            }
        })
        // 关闭
        mCloseIv.setOnClickListener(object: View.OnClickListener{
            // Close takes the same path as back, so the caller still receives the comment.
            override fun onClick(v: View?) {
                mCommentDetailRootView.postDelayed(backRunnable, 0)
                EventFacade.report(
                        TrackEvent(1703, 8))
            }
        })

        // 更多
        actionMore.setOnClickListener(object: View.OnClickListener{
            // The menu opens only when both the adapter and the main comment exist; the tracking
            // event is sent in every case.
            override fun onClick(v: View?) {
                if (commentAdapter != null && comment != null) {
                    commentAdapter!!.showMoreMenu(comment!!)
                }
                EventFacade.report(TrackEvent(1703, 7))
            }
        })
    }

    /**
     * Writes the same count and sort label into the large header and the sticky bar, so both stay
     * in sync. It requires userInfoView and its toolbar.
     */
    private fun updateHeaderViews() {
        val bigHeader = userInfoView.toolbar
        bindCommentSortHeader(bigHeader!!)

        bindCommentSortHeader(stickyHeader)
    }

    /**
     * Shows the main comment's reply count, formatted with a fixed locale, and the current order
     * as a clickable label that opens the sort menu. The click listener is replaced on each call.
     */
    private fun bindCommentSortHeader(header: View) {
        val countView = header.findViewById<TextView>(R.id.retweet_comment_count_view)!!
        val sortView = header.findViewById<TextView>(R.id.sort_comment)!!

        var count = comment!!.commentReplyCount
        countView.text = String.format(Locale.CHINA,"全部回复 %d", count)
        // The label comes from the presenter's order: 2, 1, or the third label for any other
        // value.
        val text = if ((presenter as CommentDetailPresenter).order == 2) {
            "按赞"
        } else if ((presenter as CommentDetailPresenter).order == 1) {
            "按最新"
        } else {
            "按最早"
        }
        sortView.text = text
        sortView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPopupWindowController.show(sortView)
            }

        })
    }

    /**
     * Position 0 is the large header, and the sticky bar appears once less than 50 dp of it stays
     * on screen. For example, with 50 dp equal to 100 px, a header 400 px tall at top -350 leaves
     * 50 px, so the bar shows. Any later first position shows the bar; -1 hides it.
     */
    private fun updateToolbarVisibility(headerPostN: Int) {
        when {
            headerPostN == 0 -> {
                // 以第一个Item作为显示粘性Header试图的判断
                val item = mRecyclerView.getChildAt(0)
                // 计算第一个item的位置+自身高度
                // 滚动这个大Header的时候将粘性Topbar隐藏
                if (item.measuredHeight + item.top < DensityUtils.dip2px(50f)) {
                    stickyHeader.visibility = View.VISIBLE
                } else {
                    stickyHeader.visibility = View.GONE
                }
            }
            headerPostN > 0 -> // 不在第一个Item直接显示
                stickyHeader.visibility = View.VISIBLE
            else -> stickyHeader.visibility = View.GONE
        }
    }

    /**
     * Fills the empty view with the day or night error image, a message and a retry button. The
     * retry reloads with the current ids.
     */
    private fun showNetworkError() {
        val resId = if (ThemeManager.getInstance().isNightModeLegacy(this)) R.drawable.empty_network_error_night else R.drawable.empty_network_error

        emptyView?.setImage(resId, DensityUtils.dip2px(100f).toInt())
        emptyView?.setText(getString(R.string.network_connection_fail_message))
        emptyView?.setButton(getString(R.string.network_fail_click_refresh), object : View.OnClickListener {
            override fun onClick(v: View) {
                (presenter as CommentDetailPresenter).run{
                    resetMaxId()
                    loadComments(statusId, commentId, childCommentId)
                }
            }
        })
    }

    companion object

}
