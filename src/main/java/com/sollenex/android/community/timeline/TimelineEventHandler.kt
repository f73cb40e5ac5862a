/*
 * Keeps the list behind a TimelineAdapter in step with changes made elsewhere in the app. It
 * subscribes to EventBus events and a local follow-stock broadcast; each handler finds the
 * affected statuses in timelineAdapter.data, edits or removes them in place and then calls
 * notifyDataSetChanged, mostly only when something matched. register and unregister must be
 * paired, since both the bus and the broadcast manager hold this object while registered. Removing
 * hot recommended statuses goes through a server call first, and the list is edited only when it
 * succeeds.
 */
package com.sollenex.android.community.timeline

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonObject
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.community.event.CommentEditSuccess
import com.sollenex.android.community.event.StatusEditSuccess
import com.sollenex.android.community.home.event.FollowUserEvent
import com.sollenex.android.community.timeline.event.EmptyEvent
import com.sollenex.android.community.timeline.event.FollowStateEvent
import com.sollenex.android.community.timeline.event.StatusEvent
import com.sollenex.android.community.timeline.event.StatusItemEvent
import com.sollenex.android.community.timeline.event.StatusPositionEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.event.EventTag

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All subscriptions use ThreadMode.MAIN and LocalBroadcastManager delivers on the main thread, so
 * these list edits happen on the main thread.
 */
data class TimelineEventHandler(
    var timelineAdapter: TimelineAdapter,
    private var activity: AppCompatActivity) {

    /**
     * Sticky subscribers receive the last posted event of each sticky type right away during
     * register, so every register call replays the latest status, delete, follow-state, dialog and
     * color events.
     */
    fun register() {
        EventBus.getDefault().register(this)
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, IntentFilter("com.sollenex.android.action.followStock"))
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onStatusChangedEvent(event: StatusItemEvent) {
        val targetStatus = event.status
        var targetIndex = -1
        // 事件来自当前列表时无需同步
        if (timelineAdapter.adapterId == targetStatus.adapterId) {
            return
        }

        for ((index, t) in timelineAdapter.data.withIndex()) {
            // 找到了这个帖子
            if (t.statusId == targetStatus.statusId) {
                targetIndex = index
                with(t) {
                    this.liked = targetStatus.liked
                    this.likeCount = targetStatus.likeCount
                    this.favorited = targetStatus.favorited
                    this.commentsCount = targetStatus.commentsCount
                    this.retweetsCount = targetStatus.retweetsCount
                    this.viewCount = targetStatus.viewCount
                    this.isControversial = targetStatus.isControversial
                    this.paidMention = targetStatus.paidMention
                    this.ssMultiPic = targetStatus.ssMultiPic
                }
            }

        }

        if (targetIndex != -1) {
            timelineAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun deleteStatus(event: StatusEvent) {
        var shouldNotifyDataSetChanged = false
        val targetStatus = event.status
        val iterator = timelineAdapter.data.iterator()
        while (iterator.hasNext()) {
            val status = iterator.next()
            // A status is matched by statusId when that is positive, otherwise by a positive
            // recommendId: target statusId 0 and recommendId 42 removes every item with
            // recommendId 42. Removing through the iterator avoids a
            // ConcurrentModificationException while deleting during the walk.
            if (targetStatus.statusId > 0L && targetStatus.statusId == status.statusId
                || (targetStatus.statusId == 0L && targetStatus.recommendId > 0 && targetStatus.recommendId == status.recommendId)) {
                shouldNotifyDataSetChanged = true
                iterator.remove()
            }
        }
        if (shouldNotifyDataSetChanged) {
            timelineAdapter.notifyDataSetChanged()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun changeCubeFollowState(event: FollowStateEvent) {
        var shouldNotifyDataSetChanged = false
        for (status in timelineAdapter.data) {
            // Updates clientFollow on every card whose param equals the event symbol, except on
            // the status whose id is event.statusId.
            if (event.symbol == status.card?.param) {
                if (status.statusId != event.statusId) {
                    status.card.clientFollow = event.followState
                    shouldNotifyDataSetChanged = true
                }
            }
        }
        if (shouldNotifyDataSetChanged) {
            timelineAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Registered and unregistered together with the EventBus subscription, so it only sees
     * broadcasts while this handler is active.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            run {
                // 关注时间线中，取消关注股票后删除该股票的帖子
                if ("htl" != timelineAdapter.source) {
                    return
                }
                val symbol = intent.getStringExtra("extra_symbol")
                var removed = false
                val followed = intent.getBooleanExtra("extra_followed", false)
                val iterator = timelineAdapter.data.iterator()
                while (iterator.hasNext()) {
                    val status = iterator.next()
                    // A followed broadcast changes nothing; on unfollow, items with userId -1
                    // whose user screenName starts with the symbol, ignoring case, are removed, so
                    // symbol AB removes a screenName abcd.
                    if (!followed) {
                        if (status.userId == -1L && status.user != null && status.user.screenName.startsWith(
                                symbol!!,
                                true
                            )
                        ) {
                            iterator.remove()
                            removed = true
                        }
                    }
                }
                if (removed) {
                    timelineAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun showRemoveRecommendDialogEvent(event: EmptyEvent) {
        // Builds a fresh bottom sheet per event; confirming issues the reduce-recommend request
        // and dismisses the sheet right after, and cancel only dismisses it.
        val contentView = LayoutInflater.from(activity)
            .inflate(
                R.layout.widget_recommend_close_action_sheet,
                null, false
            )
        val bottomSheetDialog = BottomSheetDialog(activity)
        bottomSheetDialog.setContentView(contentView)
        contentView.findViewById<View>(R.id.reduce_recommend)!!.setOnClickListener {
            // 调用接口，移除热帖推荐
            removeHotRecommendStatuses()
            bottomSheetDialog.dismiss()
        }
        contentView.findViewById<View>(R.id.cancel)!!
            .setOnClickListener { bottomSheetDialog.dismiss() }
        bottomSheetDialog.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun itemChangedEvent(event: StatusPositionEvent) {
        // Unlike onStatusChangedEvent, this acts only on events from this same adapter and
        // refreshes just the given position.
        if (timelineAdapter.adapterId == event.status.adapterId) {
            timelineAdapter.refreshNotifyItemChanged(event.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun statusEditSuccess(event: StatusEditSuccess) {
        val targetStatus = event.status
        var targetIndex = -1
        // Stops at the first match and runs prepareStatus on the edited item, after copying the
        // editable text and picture fields, before the full refresh.
        for ((index, status) in timelineAdapter.data.withIndex()) {
            // 找到了这个帖子
            if (status.statusId == targetStatus.statusId) {
                targetIndex = index
                with(status) {
                    this.title = targetStatus.title
                    this.description = targetStatus.description
                    this.editedAt = targetStatus.editedAt
                    this.text = targetStatus.text
                    this.pic = targetStatus.pic
                    this.picSizes = targetStatus.picSizes
                    this.isSsMultiPic = targetStatus.isSsMultiPic
                    this.thumbnailPic = targetStatus.thumbnailPic
                }

                timelineAdapter.prepareStatus(status)
                break
            }
        }
        if (targetIndex != -1) {
            timelineAdapter.notifyDataSetChanged()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun commentEditSuccess(event: CommentEditSuccess) {
        // Only lists with source mctl or mltl are searched; statuses without a firstComment are
        // skipped, and only the first comment with the edited id is updated.
        if(timelineAdapter.source != "mctl" && timelineAdapter.source != "mltl"){
            return
        }
        val targetComment = event.comment
        var targetIndex = -1
        for ((index, status) in timelineAdapter.data.withIndex()) {
            val firstComment = status.firstComment?:continue
            if(firstComment.id != targetComment.id){
                continue
            }
            // 找到了这个评论
           targetIndex = index
               firstComment.apply {
                   this.text = targetComment.text
                   this.description = targetComment.description
                   this.commentPicture = targetComment.commentPicture
                   this.editedAt = targetComment.editedAt
               }
        break
            }
        if (targetIndex != -1) {
            timelineAdapter.notifyDataSetChanged()
        }
    }


    /**
     * 取消/恢复深色模式, 需要重新刷新一下
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun colorChangeEvent(event: EventTag) {
        // Any EventTag triggers a full rebind, whatever its content.
        timelineAdapter.notifyDataSetChanged()
    }

    private fun removeHotRecommendStatuses() {
        // The list is edited only in onResponse; on error it stays as is and a toast shows the
        // failure. The refresh after removal runs even if no hot-status item was present.
        ApiManager.getHttpClient().reduceRecommend(object : ResponseListener<JsonObject> {
            override fun onResponse(response: JsonObject) {
                val iterator = timelineAdapter.data.iterator()
                while (iterator.hasNext()) {
                    val status = iterator.next()
                    if ("RECOMMEND_STOCK_HOT_STATUS" == status.type) {
                        iterator.remove()
                    }
                }
                timelineAdapter.notifyDataSetChanged()
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                ToastUtils.showError(exception)
            }
        })
    }


    /**
     * 关注状态变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun followStateChanged(event: FollowUserEvent) {
        var shouldNotifyDataSetChanged = false
        val iterator = timelineAdapter.data.iterator()
        while (iterator.hasNext()) {
            val status = iterator.next()
            // Two independent updates per item: a recommendation card for the user gets following
            // set only when it differs, and in the htl list an unfollow also removes the user's
            // own posts, so unfollowing user 7 drops every status with userId 7.
            status.timelineRecommendPerson?.recommendPerson?.let {
                // 更新关注用户状态
                if (it.userId == event.userId && it.following != event.isFollow) {
                    it.following = event.isFollow
                    shouldNotifyDataSetChanged = true
                }
            }
            //关注时间线取消关注后删除帖子
            if ("htl" == timelineAdapter.source) {
                if (status.userId == event.userId && !event.isFollow) {
                    iterator.remove()
                    shouldNotifyDataSetChanged = true
                }
            }
        }
        if (shouldNotifyDataSetChanged) {
            timelineAdapter.notifyDataSetChanged()
        }
    }
}
