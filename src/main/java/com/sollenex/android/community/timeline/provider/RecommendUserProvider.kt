/*
 * Renders a timeline card that recommends one user: a header, a follow button and a nested list of
 * that user's statuses, and it reports follow, click and view-duration tracking events. convert
 * hands each bound Status to bindRecommend, which wires the card's views through initViews (also
 * registering on EventBus and adding the scroll listener) and then copies the StatusRecommend and
 * its list into provider fields. Those fields are the shared state: the inner RecommendUserAdapter
 * reads statusList for its rows, the follow flow and followStateChanged read and update
 * statusRecommend.user, and the scroll listener and trackVisibleStatuses use both to emit exposure
 * events. The source string selects a vertical list for "sktl_htl" and a horizontal strip
 * otherwise.
 */
package com.sollenex.android.community.timeline.provider

import android.app.Activity
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.DialogHelper
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.base.util.StatusUtil
import com.sollenex.android.common.widget.SNBRecyclerView
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.home.event.FollowUserEvent
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRecommend
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.community.timeline.view.status.RecommendHeaderView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.stockdetail.hotstatus.StockStatusItemFragment
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment
import com.sollenex.gear.common.net.RequestResult2
import com.sollenex.gear.util.DateUtil
import java.util.concurrent.ConcurrentHashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * View references are stored on the provider, not per holder: once initViews has found the
 * RecyclerView it returns early, so later binds keep using the first holder's views.
 */
class RecommendUserProvider(private val source: String, private val activity: Activity) : BaseItemProvider<Status, BaseViewHolder>() {
    private var headerView: RecommendHeaderView? = null
    private var followButton: TextView? = null
    private var recyclerView: SNBRecyclerView? = null
    private var noDataHeaderView: TextView? = null
    private var recommendTextView: TextView? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Same list as statusRecommend.list, replaced on every bind; the adapter, buildStatusIds and
     * trackVisibleStatuses all read it directly.
     */
    private var statusList: List<Status>? = null
    private var statusRecommend: StatusRecommend? = null

    /**
     * Maps statusId to the millisecond time it first became visible. ConcurrentHashMap lets
     * trackVisibleStatuses remove entries while iterating over the map without a
     * ConcurrentModificationException.
     */
    private val statusFirstSeenTimes: ConcurrentHashMap<Long, Long> = ConcurrentHashMap<Long, Long>()
    /**
     * queryId captured at the same moment as the first-seen time; entries are added and removed in
     * step with statusFirstSeenTimes.
     */
    private val statusQueryIds: ConcurrentHashMap<Long, Long> = ConcurrentHashMap<Long, Long>()

    companion object {
        // Does nothing for a null recommendation. Status ids are joined with commas in list order,
        // so ids 5, 9 and 12 give "5,9,12"; the "status" property is left out when the list is
        // null or empty. "symbol" comes from TimelineAdapter.source, not from this provider's
        // source.
        fun addRecommendProperties(event: TrackEvent, statusRecommend: StatusRecommend?) {
            statusRecommend ?: return

            event.addProperty("symbol", TimelineAdapter.source)
            event.addProperty("author_id", statusRecommend.user.userId.toString())
            event.addProperty("reason", statusRecommend.meta.reason)
            var statusAll = ""
            if (statusRecommend.list != null && statusRecommend.list.isNotEmpty()) {
                for (i in statusRecommend.list.indices) {
                    // The first id starts the string with no leading comma; every later id is
                    // appended after a comma.
                    if ("" == statusAll) {
                        statusAll = statusRecommend.list[i].statusId.toString()
                        continue
                    }
                    statusAll += "," + statusRecommend.list[i].statusId
                }
            }
            if (!TextUtils.isEmpty(statusAll)) {
                event.addProperty("status", statusAll)
            }
            event.addProperty("pos", statusRecommend.meta.pos.toString())
            event.addProperty("source", "sktl_rec")
        }

    }

    override fun viewType(): Int {
        // Fixed view type that identifies this provider's items in the multi-type adapter.
        return 11
    }

    override fun layout(): Int {
        return R.layout.status_card_recommend_user
    }

    override fun convert(helper: BaseViewHolder?, item: Status?, position: Int) {
        // helper is force-unwrapped, so a null holder throws; a null item clears statusRecommend
        // and statusList and leaves the views as they were.
        bindRecommend(helper!!, item, position)
    }

    fun getActivity(): Activity {
        return activity
    }

    private fun bindRecommend(holder: BaseViewHolder, status: Status?, position: Int) {
        // Runs first so the view fields exist before any data is applied to them.
        initViews(holder)
        statusRecommend = status?.statusRecommend
        statusList = statusRecommend?.list
        statusRecommend?.let { recommend ->
            if (source == "sktl_htl" && !recommend.isHasStatus) {
                noDataHeaderView?.visibility = View.VISIBLE
                val backgroundUrl = if (AppEngine.getInstance().isNightMode) R.drawable.bg_stock_status_recommend_person_header_night else R.drawable.bg_stock_status_recommend_person_header
                noDataHeaderView?.setBackgroundResource(backgroundUrl)
                noDataHeaderView?.text = "你关注的球友没讨论过${recommend.stockName}"
                recommendTextView?.visibility = View.VISIBLE
            } else {
                noDataHeaderView?.visibility = View.GONE
                recommendTextView?.visibility = View.GONE
            }
            // Only the first status feeds the header; a null or empty list skips this call.
            recommend.list?.getOrNull(0)?.let { headerView?.bindStatus(it, position) }
            headerView?.bind(recommend, source)
            updateFollowButton(recommend.user.following)
            // The adapter reads statusList directly, so swapping the list needs a full refresh.
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    private fun initViews(holder: BaseViewHolder) {
        // Setup runs until the RecyclerView has been found; after that, every later bind returns
        // here.
        if (recyclerView != null) {
            return
        }
        // Registration lets followStateChanged receive FollowUserEvent from elsewhere in the app.
        EventBus.getDefault().register(this)
        headerView = holder.getView<RecommendHeaderView>(R.id.header)
        followButton = holder.getView<TextView>(R.id.follow)
        recyclerView = holder.getView<SNBRecyclerView>(R.id.recycler_view)
        noDataHeaderView = holder.getView<TextView>(R.id.no_data_header)
        recommendTextView = holder.getView<TextView>(R.id.tv_recommend)
        followButton?.setOnClickListener {
            toggleFollow()
        }
        recyclerView?.let { recyclerView ->
            recyclerView.setInterceptTouch(source != "sktl_htl")
            val orientation = if (source == "sktl_htl") {
                RecyclerView.VERTICAL
            } else {
                RecyclerView.HORIZONTAL
            }
            layoutManager = LinearLayoutManager(activity, orientation, false)
            recyclerView.layoutManager = layoutManager
            // Guard keeps decorations from stacking if this RecyclerView is set up again: 10dp
            // between items and 16dp at the edges.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(SpacingItemDecoration(orientation, DensityUtils.dpToPx(10f).toInt(), DensityUtils.dpToPx(16f).toInt()))
            }
            recyclerView.isNestedScrollingEnabled = false
            // Clears earlier scroll listeners before setupScrollListener adds a new one, so each
            // scroll is tracked by a single listener.
            recyclerView.clearOnScrollListeners()

            if (recyclerView.adapter == null) {
                // Created once; its orientation is fixed for the adapter's lifetime.
                recyclerView.adapter = RecommendUserAdapter(orientation)
            }
        }
        setupScrollListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followStateChanged(event: FollowUserEvent) {
        val userId = event.userId
        // Applies only to the recommended user. Updating the model as well as the button makes
        // toggleFollow later choose the right branch.
        if (statusRecommend?.user != null && userId == statusRecommend?.user?.userId) {
            updateFollowButton(event.isFollow)
            statusRecommend?.user?.isFollowing = event.isFollow
        }
    }

    inner class RecommendUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById results are force-unwrapped, so the row layout must contain all four ids.
         */
        val titleView: TextView = itemView.findViewById<TextView>(R.id.title)!!
        val contentView: TextView = itemView.findViewById<TextView>(R.id.content)!!
        val numbersView: TextView = itemView.findViewById<TextView>(R.id.numbers)!!
        val timeView: TextView = itemView.findViewById<TextView>(R.id.time)!!
    }

    inner class RecommendUserAdapter(private val orientation: Int) : RecyclerView.Adapter<RecommendUserViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendUserViewHolder {
            return createRecommendViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecommendUserViewHolder, position: Int) {
            bindItem(holder, position)
        }

        override fun getItemCount(): Int {
            // Returns 0 while statusList is null.
            return statusList?.size?.let {
                it
            } ?: 0
        }

        fun bindItem(holder: RecommendUserViewHolder, position: Int) {
            statusList ?: return
            // Skips positions past the end of the list, which can occur while the list is being
            // swapped.
            if (position >= statusList!!.size) {
                return
            }
            if (orientation == RecyclerView.VERTICAL) {
                // In vertical mode each row is stretched to the full parent width.
                holder.itemView.layoutParams?.let {
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    holder.itemView.layoutParams = it
                }
            }
            val status = statusList!![position]
            val shownStatus = status.preparedShowObj
            // A status without preparedShowObj is hidden but keeps its position, so adapter
            // positions stay aligned with statusList.
            if (shownStatus == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE
            shownStatus.run {
                // Text is set only when it differs from what the recycled row already shows.
                if (titleFromHtml != holder.titleView.text) {
                    holder.titleView.text = titleFromHtml
                }
                if (textFromHtml != holder.contentView.text) {
                    holder.contentView.text = textFromHtml
                }
                // Posted so it runs after layout, when titleView.lineCount is known.
                holder.titleView.post(TitleLinesRunnable(holder))

                // Counts are joined with spaces and non-positive ones are skipped: likes 3,
                // comments 0 and retweets 2 give "3赞 2转发".
                val numberBuilder = StringBuffer("")
                appendCount(status.likeCount, "赞", numberBuilder)
                appendCount(status.commentsCount, "评", numberBuilder)
                appendCount(status.retweetsCount, "转发", numberBuilder)
                holder.numbersView.text = numberBuilder.toString()

                // Cleared rather than left alone because the holder is recycled and may still show
                // an older time.
                if (status.createdAt == null) {
                    holder.timeView.text = ""
                } else {
                    holder.timeView.text = DateUtil.formatTime(status.createdAt, holder.itemView.context)
                }

                holder.itemView.setOnClickListener {
                    StatusUtil.openStatusDetail(status, getActivity(), status.source, -1)
                    // Reports event 86 with the clicked status id, alongside the full id list that
                    // trackStatusEvent adds.
                    trackStatusEvent(86, status.userId, status.statusId.toString())
                }
            }

        }

        private fun appendCount(count: Int, suffix: String, sb: StringBuffer) {
            // Zero or negative counts add nothing, not even a separator.
            if (count <= 0) {
                return
            }
            if (sb.isNotEmpty()) {
                sb.append(" ")
            }
            sb.append(count.toString())
            sb.append(suffix)
        }

        fun createRecommendViewHolder(parent: ViewGroup, viewType: Int): RecommendUserViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recommend_user_status, parent, false)
            return RecommendUserViewHolder(itemView)
        }

        // auto adjust title height
        inner class TitleLinesRunnable(private val holder: RecommendUserViewHolder) : Runnable {
            /**
             * Keeps title and content within three lines: an empty title is hidden and the content
             * gets all 3, while a one-line title leaves 2 lines for the content.
             */
            override fun run() {
                if (TextUtils.isEmpty(holder.titleView.text)) {
                    holder.contentView.maxLines = 3
                    if (holder.titleView.visibility != View.GONE) {
                        holder.titleView.visibility = View.GONE
                    }
                } else {
                    holder.contentView.maxLines = 3 - holder.titleView.lineCount
                    if (holder.titleView.visibility != View.VISIBLE) {
                        holder.titleView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Vertical: every row gets firstMargin on the left, right and bottom. Horizontal: the first
     * item gets firstMargin on its left, and each item gets margin on its right.
     */
    class SpacingItemDecoration(private val orientation: Int, private val margin: Int, private val firstMargin: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (orientation == RecyclerView.VERTICAL) {
                outRect.set(firstMargin, 0, firstMargin, firstMargin)
            } else {
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.set(firstMargin, 0, margin, 0)
                } else {
                    outRect.set(0, 0, margin, 0)
                }
            }
        }
    }

    private fun toggleFollow() {
        // No user means no action. Unfollowing goes through a confirmation dialog first; following
        // is requested at once. Both paths share one callback.
        statusRecommend?.user?.let {user->
            val callback = FollowRequestCallback(user)
            if (user.isFollowing) {
                MaterialDialog.Builder(activity)
                        .content(R.string.confirm_cancel_attention_people)
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(UnfollowClickListener(user, callback))
                        .show()
            } else {
                ApiManager.getHttpClient().followUser(user.userId, callback)
            }
        }
    }

    /**
     * Sends the unfollow request only when the dialog's positive button is pressed.
     */
    class UnfollowClickListener(private val user: User, private val callback: FollowRequestCallback) : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            ApiManager.getHttpClient().unfollowUser(user.userId, callback)
        }
    }

    /**
     * Flips user.isFollowing only after the server reports success; an error response or a failed
     * result leaves the state unchanged.
     */
    inner class FollowRequestCallback(private val user: User) : ResponseListener<RequestResult2> {
        override fun onResponse(requestResult: RequestResult2) {
            handleFollowResponse(requestResult)
        }

        override fun onErrorResponse(e: SNBFClientException) {
            DialogHelper.showErrorDialog(e, activity)
        }

        fun handleFollowResponse(requestResult: RequestResult2) {
            if (requestResult.success) {
                // isFollowing still holds the state from before the request, so false here means a
                // follow just succeeded.
                if (!user.isFollowing) {
                    SNBNoticeManager.showToast(activity, 3, R.string.follow_success)
                } else {
                    SNBNoticeManager.showToast(activity, 3, R.string.cancel_follow_success)
                }
                // The flip comes after the toast choice and before tracking, which reports the new
                // state.
                user.isFollowing = !user.isFollowing
                trackFollowEvent(user.isFollowing)
                trackStatusEvent(84, user.userId)
                updateFollowButton(user.isFollowing)
            } else {
                // On failure the server's message is shown and the follow state is not changed.
                DialogHelper.showMessageDialog(requestResult.message, activity)
            }
        }
    }


    /**
     * "name" is "1" when the user is now followed and "2" when unfollowed.
     */
    private fun trackFollowEvent(action: Boolean) {
        val event = TrackEvent(1600, 192)
        event.addProperty("name", if (action) "1" else "2")
        addRecommendProperties(event, statusRecommend)
        EventFacade.report(event)
    }

    /**
     * statusId defaults to empty, and then status_id is omitted, as in the event 84 that follows a
     * follow change.
     */
    private fun trackStatusEvent(event: Int, authorId: Long, statusId: String = "") {
        val trackEvent = TrackEvent(1000, event)
        trackEvent.addProperty("author_id", authorId.toString())
        trackEvent.addProperty("source", source)
        trackEvent.addProperty("status", buildStatusIds())
        if (!TextUtils.isEmpty(statusId)) {
            trackEvent.addProperty("status_id", statusId)
        }
        EventFacade.report(trackEvent)
    }

    /**
     * Same comma join as addRecommendProperties but over statusList; a null or empty list gives
     * "".
     */
    private fun buildStatusIds(): String {
        statusList?.let {
            var statusIds = ""
            if (it.isEmpty()) {
                return ""
            }
            for (i in it.indices) {
                statusIds = if (i == 0) {
                    it[0].statusId.toString()
                } else {
                    statusIds + "," + it[i].statusId
                }
            }
            return statusIds
        }
        return ""
    }

    /**
     * Text, selected state and text colour are switched together, so the button always shows one
     * consistent state.
     */
    private fun updateFollowButton(isFollow: Boolean) {
        if (isFollow) {
            followButton?.text = "已关注"
            followButton?.isSelected = true
            followButton?.setTextColor(DensityUtils.getThemeColor(R.attr.attr_blk_level4, followButton?.context))
        } else {
            followButton?.text = "关注"
            followButton?.isSelected = false
            followButton?.setTextColor(ResourceUtil.getColor(R.color.white))
        }
    }

    private fun setupScrollListener() {
        recyclerView?.let {
            // Captured by this listener only; it keeps an idle stop at the same first fully
            // visible position as the last one from being reported twice.
            var oldPosition = -1;
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    trackVisibleStatuses()
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                        // visible; that value is rejected by the range check below.
                        if (oldPosition == layoutManager!!.findFirstCompletelyVisibleItemPosition()) {
                            return
                        }
                        oldPosition = layoutManager!!.findFirstCompletelyVisibleItemPosition()
                        if (statusRecommend?.user != null) {
                            // Bounds check on the list: with 4 statuses, only positions 0 to 3 are
                            // reported.
                            if (oldPosition < 0 || oldPosition >= statusRecommend!!.list!!.size) {
                                return
                            }
                            // The id is read on the calling thread; the event itself is built and
                            // sent on the io worker.
                            val statusId = statusRecommend?.list?.getOrNull(oldPosition)?.statusId
                            RxSchedulers.ioWorker.schedule {
                                trackStatusEvent(87, statusRecommend?.user?.userId!!, statusId.toString())
                            }
                        }
                    }
                }
            })

        }
    }

    /**
     * Called on every scroll. Records a first-seen time for each visible status, then checks every
     * tracked status that is no longer visible: if it was seen more than 2000 ms ago its duration
     * is reported, and either way it is forgotten. A status first seen at 1000 and gone at 4500
     * reports 3500; gone at 2500, it is dropped silently.
     */
    fun trackVisibleStatuses() {
        statusList ?: return
        val curStatusIds = mutableSetOf<Long>()

        // 获取当前可见项的位置范围
        val firstVisiblePos = layoutManager!!.findFirstVisibleItemPosition()
        val lastVisiblePos = layoutManager!!.findLastVisibleItemPosition()
        val nowTime = System.currentTimeMillis();

        // The scan stops at the list end, and the catch turns any indexing error into an early
        // stop instead of a crash.
        for (i in firstVisiblePos..lastVisiblePos) {
            try {
                if (i >= statusList!!.size) {
                    break
                }
                val status = statusList!![i]
                val statusId = status.statusId
                curStatusIds.add(statusId)
                // 记录第一次看到状态的时间
                if (statusFirstSeenTimes[statusId] == null) {
                    // Only the first sighting is stored, so the duration covers the whole time the
                    // status stays visible.
                    statusFirstSeenTimes[statusId] = nowTime
                    statusQueryIds[statusId] = status.queryId
                }
            } catch (e: Exception) {
                LogManager.error(e)
                break
            }
        }

        for ((id, time) in statusFirstSeenTimes) {
            if (curStatusIds.contains(id)) {
                continue
            }
            // Statuses visible for 2 seconds or less are not reported.
            if (nowTime - time > 2 * 1000) {
                val queryId = statusQueryIds[id]
                RxSchedulers.ioWorker.schedule {
                    val act = activity
                    // The event is sent only when the activity hosts a StockDetailFragment with a
                    // StockStatusItemFragment child, once for each such child found; this fragment
                    // search runs on the io worker.
                    if (act is AppCompatActivity) {
                        act.supportFragmentManager.fragments
                            .forEach { fragment1 ->
                                if (fragment1 is StockDetailFragment) {
                                    fragment1.childFragmentManager.fragments.forEach { fragment ->
                                        if (fragment is StockStatusItemFragment) {
                                            val event = TrackEvent(1600, 119);
                                            event.addProperty("status_id", "$id")
                                            event.addProperty("duration", (nowTime - time).toString())
                                            event.addProperty("query_id", queryId.toString())
                                            event.addProperty("symbol", source)
                                            event.addProperty("tab_name", "推人卡片")
                                            EventFacade.report(event);
                                        }
                                    };
                                }
                            };
                    }
                }
            }
            // Removed whether or not it was reported, so a status that scrolls back into view
            // starts a new timing.
            statusFirstSeenTimes.remove(id)
            statusQueryIds.remove(id)
        }
    }
}
