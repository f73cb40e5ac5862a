/*
 * Binds one timeline item that recommends a person, covering the avatar, name, description,
 * verified badge, follow button, divider choice and a horizontal list of that person's statuses.
 * One provider instance serves many holders, so the view references and the statuses list live in
 * shared fields that each bind overwrites. Click and network callbacks capture this item's own
 * button and statuses and put them back before calling updateFollowButton or trackEvent, because
 * both of those read the shared fields. Every analytics report adds the comma-joined ids from
 * statuses.
 */
package com.sollenex.android.community.timeline.provider

import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DialogHelper
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.adapter.RecommendAdapter
import com.sollenex.android.community.timeline.event.RecommendPersonCloseEvent
import com.sollenex.android.community.timeline.model.RecommendPerson
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2
import org.greenrobot.eventbus.EventBus

/**
 * Fields point at the views of the holder being bound. bind refreshes them first, so they match
 * the item bound most recently; click handlers point followButton and statuses back at their own
 * item before use.
 */
class RecommendPersonProvider(private val activity: AppCompatActivity) : BaseItemProvider<Status, BaseViewHolder>() {
    private var avatarImage: NetImageView? = null
    private var verifiedIcon: NetImageView? = null
    private var nameText: TextView? = null
    private var descriptionText: XmlCustomTextView? = null
    private var followButton: XmlCustomTextView? = null
    private var recommendList: RecyclerView? = null
    private var closeContainer: FrameLayout? = null
    private var divider: View? = null
    private var dividerGap: View? = null
    /**
     * Assigned only when the bound status carries a person; bind reads its userId when setting up
     * the status list.
     */
    private var recommendPerson: RecommendPerson? = null
    /**
     * Read by buildStatusIds on every tracked event; each handler assigns it first so the "status"
     * property lists that item's statuses.
     */
    private var statuses: List<Status>? = null

    override fun convert(helper: BaseViewHolder?, data: Status?, position: Int) {
        bind(helper, data, position)
    }

    /**
     * bindViews must run first so every field points at this holder's views. The person block must
     * run before the list block so recommendPerson is set when its userId is read. If the status
     * or person is null, the views keep whatever an earlier bind left in them.
     */
    fun bind(helper: BaseViewHolder?, status: Status?, position: Int) {
        bindViews(helper)
        status?.timelineRecommendPerson?.recommendPerson?.let { person ->
            recommendPerson = person
            ImageLoader.loadImage(avatarImage, person.profileLargeImageUrl)
            nameText?.text = person.screenName
            descriptionText?.text = person.recommendDescription
            // Hidden by default and shown only when the first verified entry loads, so a recycled
            // holder never keeps an earlier person's badge; an empty list leaves it GONE.
            verifiedIcon?.visibility = View.GONE
            person.userVerifiedInfoList?.let { list ->
                if (list.isNotEmpty() && ImageLoader.loadVerifiedIcon(verifiedIcon, list[0], 14f)) {
                    verifiedIcon?.visibility = View.VISIBLE
                }
            }
            updateFollowButton(person)
            // When the previous item is also a recommendation, the gap is shown instead of the
            // line divider.
            if (status.isPreHasRecommend) {
                dividerGap?.visibility = View.VISIBLE
                divider?.visibility = View.GONE
            } else {
                dividerGap?.visibility = View.GONE
                divider?.visibility = View.VISIBLE
            }
            // Captured in locals so each listener carries this item's statuses and button, not
            // whatever the shared fields hold when the click happens.
            val itemStatuses = status.timelineRecommendPerson?.recommendUserStatus
            val button = followButton
            avatarImage?.setOnClickListener { statuses = itemStatuses; openProfile(person.userId, person.strategyId) }
            nameText?.setOnClickListener { statuses = itemStatuses; openProfile(person.userId, person.strategyId) }
            helper?.itemView?.setOnClickListener { statuses = itemStatuses; openProfile(person.userId, person.strategyId) }
            // Repoints followButton at this holder's button before toggleFollow, because a later
            // bind may have moved the field to another holder.
            followButton?.setOnClickListener { followButton = button; statuses = itemStatuses; toggleFollow(person) }
            closeContainer?.setOnClickListener {
                // Posts the status together with its adapter position, then resets statuses to
                // this item's list before tracking.
                EventBus.getDefault().post(RecommendPersonCloseEvent(status, position))
                statuses = itemStatuses
                trackEvent(88, person.userId, person.strategyId, "")
            }
        }

        // A null list skips this block, which leaves statuses as it was.
        status?.timelineRecommendPerson?.recommendUserStatus?.let { list ->
            statuses = list
            setupRecommendList(list, recommendPerson?.userId)
        }
    }

    /**
     * A new adapter and horizontal layout manager are created on every bind. lastPosition lives in
     * this call's closure, so each bind starts again from -1.
     */
    private fun setupRecommendList(statusList: List<Status>?, userId: Long?) {
        if (statusList == null || statusList.isEmpty()) return
        var lastPosition = -1
        val adapter = RecommendAdapter(activity)
        adapter.setStatuses(statusList)
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        recommendList?.layoutManager = layoutManager
        recommendList?.adapter = adapter
        // Reports the first fully visible status once scrolling settles on a new position
        recommendList?.clearOnScrollListeners()
        recommendList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                    // For example, settling twice on position 2 reports only once. A result of -1,
                    // when no item is fully visible, updates lastPosition but fails the range
                    // check, so nothing is reported.
                    if (lastPosition != first) {
                        lastPosition = first
                        if (userId != null && lastPosition >= 0 && lastPosition < statusList.size) {
                            val strategyId = statusList[lastPosition].strategyId
                            val statusId = statusList[lastPosition].statusId
                            statuses = statusList
                            // The report is scheduled on the IO worker instead of running inside
                            // the scroll callback.
                            RxSchedulers.ioWorker.schedule({
                                trackEvent(87, userId, strategyId, statusId.toString())
                            })
                        }
                    }
                }
            }
        })
    }

    /**
     * If helper is null, every field becomes null and the later ?. calls do nothing.
     */
    private fun bindViews(helper: BaseViewHolder?) {
        avatarImage = helper?.getView(R.id.profileImage)
        verifiedIcon = helper?.getView(R.id.verifiedType)
        nameText = helper?.getView(R.id.userName)
        descriptionText = helper?.getView(R.id.userDescription)
        followButton = helper?.getView(R.id.followBtn)
        recommendList = helper?.getView(R.id.recommendContainer)
        closeContainer = helper?.getView(R.id.recommendClose)
        divider = helper?.getView(R.id.divider)
        dividerGap = helper?.getView(R.id.divider_gap)
    }

    /**
     * Puts a User holding only userId in the "extra_user" Parcelable extra, then tracks the open.
     */
    private fun openProfile(userId: Long, strategyId: Int) {
        val intent = Intent(activity, UserProfileActivity::class.java)
        val user = User().apply { this.userId = userId }
        intent.putExtra("extra_user", user as Parcelable)
        activity.startActivity(intent)
        trackEvent(85, userId, strategyId, "")
    }

    /**
     * Captures the button and statuses at call time so the response can restore them. Sends an
     * unfollow when the person is currently followed, otherwise a follow. Example: following=false
     * leads to followUser; on success the code tracks, shows follow_success, sets following=true
     * and relabels the button.
     */
    private fun toggleFollow(person: RecommendPerson) {
        val button = followButton
        val itemStatuses = statuses
        val listener = object : ResponseListener<RequestResult2> {
            override fun onResponse(result: RequestResult2) {
                followButton = button
                statuses = itemStatuses
                // The toast and tracking read the old flag, so the flip has to come after them. On
                // failure the flag stays unchanged and only the message dialog appears.
                if (result.success) {
                    if (!person.following) {
                        trackEvent(84, person.userId, person.strategyId, "")
                        SNBNoticeManager.showToast(activity, 3, R.string.follow_success)
                    } else {
                        SNBNoticeManager.showToast(activity, 3, R.string.cancel_follow_success)
                    }
                    person.following = !person.following
                } else {
                    DialogHelper.showMessageDialog(result.message, activity)
                }
                updateFollowButton(person)
            }

            // Shows the error only; the flag and the button are left as they were.
            override fun onErrorResponse(exception: SNBFClientException) {
                DialogHelper.showErrorDialog(exception, activity)
            }
        }
        if (person.following) {
            ApiManager.getHttpClient().unfollowUser(person.userId, listener)
        } else {
            ApiManager.getHttpClient().followUser(person.userId, listener)
        }
    }

    /**
     * The selected state and the label both follow person.following.
     */
    private fun updateFollowButton(person: RecommendPerson) {
        if (person.following) {
            followButton?.isSelected = true
            followButton?.text = "已关注"
        } else {
            followButton?.isSelected = false
            followButton?.text = "关注"
        }
    }

    /**
     * Example: statuses with ids 11 and 12 give "11,12"; a null or empty list gives "".
     */
    private fun buildStatusIds(): String {
        val list = statuses
        return if (list == null || list.isEmpty()) {
            ""
        } else {
            list.joinToString(",") { it.statusId.toString() }
        }
    }

    /**
     * status_id is added only when it is non-empty; openProfile and the close handler pass "", so
     * it is left out for them.
     */
    private fun trackEvent(eventId: Int, userId: Long, strategyId: Int, statusId: String) {
        val event = TrackEvent(1000, eventId).apply {
            addProperty("author_id", userId.toString())
            addProperty("recommend_strategy_id", strategyId.toString())
            addProperty("source", "ptl")
            addProperty("status", buildStatusIds())
            if (!TextUtils.isEmpty(statusId)) {
                addProperty("status_id", statusId)
            }
        }
        EventFacade.report(event)
    }

    /**
     * Ties this provider to items whose view type is this value.
     */
    override fun viewType(): Int = 13
    override fun layout(): Int = R.layout.timeline_recommend_person
}
