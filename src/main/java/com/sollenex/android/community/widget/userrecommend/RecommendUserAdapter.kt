/*
 * Shows recommended users with an avatar, a verified badge, a name, a reason line and a follow
 * button, and reports a tracking event on each bind, on each profile open and on each successful
 * follow. setUsers supplies the visible list and a pool of remaining users. After a follow or
 * unfollow succeeds, FollowRequestCallback flips the user's state, redraws the button and calls
 * rotateItem, which moves a pool user into that slot and schedules notifyItemChanged 500 ms later.
 * showTimes counts those swaps for each position and is sent as show_time in every event for that
 * slot.
 */
package com.sollenex.android.community.widget.userrecommend

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DialogHelper
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.RxSchedulers
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.RecommendUser
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2
import java.util.concurrent.TimeUnit

class RecommendUserAdapter(val context: Context): RecyclerView.Adapter<RecommendUserAdapter.UserViewHolder>() {

    /**
     * Visible users, one per item; replaced by reference in setUsers and changed in place by
     * rotateItem.
     */
    private var users = arrayListOf<RecommendUser>()
    /**
     * Pool of users not yet shown; takeRemainUser removes from its end, so the last entry is used
     * first.
     */
    private var remainUsers = arrayListOf<RecommendUser>()
    /**
     * Counts the swaps rotateItem has done at each position; a missing key means none and is
     * reported as show_time 0.
     */
    private val showTimes: SparseArray<Int> = SparseArray()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_recommend_user, parent, false)
        return UserViewHolder(view)
    }

    /**
     * Stores both lists without copying, so the removals in rotateItem and takeRemainUser change
     * the lists passed in; RecommendUserView passes fresh copies.
     */
    fun setUsers(list: ArrayList<RecommendUser>, remainList: ArrayList<RecommendUser>) {
        this.users = list
        this.remainUsers = remainList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * Runs on every bind, including the rebind caused by rotateItem's notifyItemChanged, so the
     * impression event is reported on each bind, not once per user. The listeners capture the
     * position at bind time, and FollowRequestCallback and rotateItem later use it as the slot
     * index.
     */
    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val user = users[position]
        ImageLoader.loadProfile(holder.avatar, user.profileLargeImageUrl)
        updateVerifiedBadge(user, holder)
        holder.nameView.setText(user.screenName)
        holder.descriptionView.setText(describeRecommendation(user))
        updateFollowButton(user, holder)
        holder.followLayout.setOnClickListener { toggleFollow(user, holder, position) }
        holder.container.setOnClickListener { openProfile(user, position) }
        val event = TrackEvent(2700, 24)
        event.addProperty("uid", user.userId.toString())
        event.addProperty("recommend_strategy_id", user.recommendStrategyId.toString())
        event.addProperty("show_time", if (showTimes.get(position) == null) "0" else showTimes.get(position).toString())
        event.addProperty("position", "" + position)
        EventFacade.report(event)
    }

    /**
     * Passes a User that carries only the id; the activity starts only when the context is an
     * Activity, but the click event is reported either way.
     */
    private fun openProfile(user: RecommendUser, position: Int) {
        val intent = Intent(context, UserProfileActivity::class.java)
        val userTmp = User()
        userTmp.userId = user.userId
        intent.putExtra("extra_user", userTmp)
        if (context is Activity) {
            context.startActivityForResult(intent, 7)
        }
        val event = TrackEvent(2700, 25)
        event.addProperty("uid", user.userId.toString())
        event.addProperty("recommend_strategy_id", user.recommendStrategyId.toString())
        event.addProperty("show_time", if (showTimes.get(position) == null) "0" else showTimes.get(position).toString())
        event.addProperty("position", "" + position)
        EventFacade.report(event)
    }

    /**
     * A user already followed gets a confirmation dialog and is unfollowed only from its positive
     * button; anyone else is followed at once. Both paths share the callback created here, so its
     * wasFollowing snapshot holds the state from before the request.
     */
    private fun toggleFollow(user: RecommendUser, holder: UserViewHolder, position: Int) {
        val callback = FollowRequestCallback(this, user, position, holder)
        if (user.isFollowing) {
            MaterialDialog.Builder(context)
                    .content(R.string.confirm_cancel_attention_people)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(CancelFollowDialogListener(user, callback))
                    .show()
        } else {
            ApiManager.getHttpClient().follow(user.userId, callback);
        }
    }

    private class CancelFollowDialogListener(
            private val user: RecommendUser,
            private val callback: FollowRequestCallback): MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            ApiManager.getHttpClient().unfollow(user.userId, callback)
        }

    }

    /**
     * Applies the follow or unfollow result for one user and one slot; by the time it runs, holder
     * may have been rebound to another position, which handleFollowResponse checks.
     */
    private class FollowRequestCallback(private val adapter: RecommendUserAdapter,
                                        private val user: RecommendUser,
                                        private val position: Int,
                                        private val holder: UserViewHolder): ResponseListener<RequestResult2> {
        /**
         * Captured when the request is made and compared on success to skip a change already
         * applied.
         */
        private val wasFollowing = user.isFollowing

        override fun onResponse(response: RequestResult2) {
            this.handleFollowResponse(response);
        }

        /**
         * A failed request shows an error dialog and leaves the follow state unchanged.
         */
        override fun onErrorResponse(exception: SNBFClientException) {
            DialogHelper.showErrorDialog(exception, adapter.context as Activity);
        }

        fun handleFollowResponse(response: RequestResult2) {
            if (response.success) {
                // An earlier response for the same change has already applied it.
                if (user.isFollowing != wasFollowing) return
                // If the user is not yet followed, this was a follow request, so it shows the
                // follow toast and reports the follow event; otherwise it was an unfollow.
                if (!user.isFollowing) {
                    val event = TrackEvent(2700, 26);
                    if (adapter.context is Activity) {
                        SNBNoticeManager.showToast(adapter.context as Activity, 3, R.string.follow_success);
                    }

                    event.addProperty("uid", user.userId.toString());
                    event.addProperty("recommend_strategy_id", user.recommendStrategyId.toString());
                    event.addProperty("show_time", if (adapter.showTimes.get(position) == null) "0" else adapter.showTimes.get(position).toString());
                    event.addProperty("position", "" + position);
                    EventFacade.report(event);
                } else {
                    if (adapter.context is Activity) {
                        SNBNoticeManager.showToast(adapter.context as Activity, 3, R.string.cancel_follow_success);
                    }
                }

                // The state flips only after the server accepts the change, and before the redraw
                // on the next line, so the button shows the new state.
                user.isFollowing = !user.isFollowing;
                // Redraws only while the holder still shows this slot; otherwise a holder recycled
                // to another position would get this user's button state.
                if (holder.adapterPosition == position) adapter.updateFollowButton(user, holder)
                adapter.rotateItem(position)
            } else{
                var s = response.message
                DialogHelper.showMessageDialog(s, adapter.context as Activity)
            }
        }
    }

    /**
     * Both branches set the background, the text colour and the label, so a recycled holder never
     * keeps the look of the other state.
     */
    private fun updateFollowButton(user: RecommendUser, holder: UserViewHolder) {
        if (user.isFollowing) {
            holder.followLayout.setBackground(ResourceUtil.getThemeDrawable(R.attr.attr_bg_round_gray, context.getTheme()));
            holder.followText.setTextColor(ResourceUtil.getColor(R.color.blu_level2))
            holder.followText.setText("已关注")
        } else {
            holder.followLayout.setBackground(ResourceUtil.getDrawable(R.drawable.bg_gradient_blu_radius3_selector))
            holder.followText.setTextColor(ResourceUtil.getColor(R.color.white))
            holder.followText.setText("关注")
        }
    }

    /**
     * Returns the first non-empty text in this order: the reason for strategy 1, the first
     * verified description, the user's description, the reason for strategy 0, then a fixed
     * fallback. For example, a strategy-0 user with both a reason and a description shows the
     * description, while a strategy-1 user with both shows the reason.
     */
    private fun describeRecommendation(user: RecommendUser): String {
        if(user.recommendStrategyId == 1L) {
            if (!user.recommendReason.isNullOrEmpty()) {
                return user.recommendReason
            }
        }

        val verifiedInfos = user.verifiedInfos
        if (!verifiedInfos.isNullOrEmpty()) {
            val verifiedType = verifiedInfos.get(0)
            if (!verifiedType.verifiedDescription.isNullOrEmpty()) {
                return verifiedType.verifiedDescription
            }
        }

        if (!user.description.isNullOrEmpty()) {
            return user.description
        }

        if(user.recommendStrategyId == 0L) {
            if (!user.recommendReason.isNullOrEmpty()) {
                return user.recommendReason
            }
        }

        return "你可能对ta感兴趣";
    }

    // Counts the change at this position and swaps in a remaining user, refreshing the item after a delay
    private fun rotateItem(position: Int) {
        // Example: the first swap at slot 2 stores 1 and the second stores 2; the count rises even
        // when the pool is empty and nothing is swapped.
        if (showTimes.get(position) == null) {
            showTimes.put(position, 1)
        } else {
            showTimes.put(position, showTimes.get(position) + 1)
        }

        val newUser = takeRemainUser();
        // With an empty pool the user stays in place with the updated button, and no rebind is
        // scheduled.
        newUser?.apply {
            this@RecommendUserAdapter.users.removeAt(position)
            this@RecommendUserAdapter.users.add(position, this)
            val mainWorker = RxSchedulers.mainWorker
            // The 500 ms delay keeps the new follow state on screen before the rebind; in
            // RecommendUserView, RecommendUserItemAnimator animates this change.
            mainWorker.schedule({
                notifyItemChanged(position)
            }, 500, TimeUnit.MILLISECONDS)
        }
    }

    private fun updateVerifiedBadge(user: RecommendUser, holder: UserViewHolder) {
        // Hidden first because holders are recycled; shown again only when a first verified info
        // exists and ImageLoader.showVerifiedBadge returns true.
        holder.verifiedBadge.setVisibility(View.GONE)
        val types = user.verifiedInfos
        if (types != null && !types.isEmpty() && ImageLoader.showVerifiedBadge(holder.verifiedBadge, types[0], 20f)) {
            holder.verifiedBadge.setVisibility(View.VISIBLE)
        }
    }

    private fun takeRemainUser(): RecommendUser? {
        return if(remainUsers.isEmpty()) null else remainUsers.removeAt(remainUsers.size - 1)
    }

    /**
     * Every lookup uses !!, so inflating a layout that lacks any of these ids throws when the
     * holder is created. RecommendUserItemAnimator reads container to run the swap animation.
     */
    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val avatar: NetImageView = itemView.findViewById(R.id.profileImage)!!
        internal val verifiedBadge: NetImageView = itemView.findViewById(R.id.verified_type)!!
        internal val nameView: TextView = itemView.findViewById(R.id.tv_name)!!
        internal val descriptionView: TextView = itemView.findViewById(R.id.tv_description)!!
        internal val followLayout: LinearLayout = itemView.findViewById(R.id.follow_layout)!!
        internal val followText: TextView = itemView.findViewById(R.id.follow_text)!!
        val container: RelativeLayout = itemView.findViewById(R.id.rl_container)!!

    }


}
