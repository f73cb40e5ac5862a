/*
 * Binds each User in a live room's guest list to a row showing name, follower count, avatar, bio
 * and certification badges, and wires two taps: the row opens the user's profile and the follow
 * button flips the follow state through ApiManager's HTTP client. updateUserFollowState picks
 * follow or unfollow. Its callback toggles the item, broadcasts the changed user locally, shows a
 * toast and redraws the button through updateFollowViewUIState. updateUserState lets outside code
 * push a new follow flag into matching rows.
 */
package com.sollenex.android.live.superplayer.comments.adapter

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.User
import com.sollenex.android.community.widget.UserCertificationView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.home.LiveRoomNavigator
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.gear.common.net.RequestResult2
import java.util.Locale

/**
 * The Activity is kept for toasts, while mContext from the base adapter is used for views, intents
 * and broadcasts.
 */
class LiveUserGuestIntroducedAdapter(var activity: Activity, data: List<User>?) : BaseQuickAdapter<User, BaseViewHolder>(R.layout.live_user_product_guest_introduced, data) {

    override fun convert(helper: BaseViewHolder, item: User) {
        // Adapter position minus the header count, so it matches the row's index in data; it is
        // stored as the button's tag below.
        val position = helper.layoutPosition - headerLayoutCount
        val tvName = helper.getView<TextView>(R.id.tv_name)
        tvName.text = item.screenName
        tvName.requestLayout()
        tvName.invalidate()
        var followString = item.followersCount.toString()
        // Counts of 10000 and more are shown in units of 万 with two decimals in the default
        // locale: 12345 gives 1.2345, formatted as "1.23万", while 9999 stays "9999".
        if (item.followersCount >= 10000) {
            followString = String.format("%.2f", item.followersCount.toDouble() / 10000) as String + "万"
        }

        helper.setText(R.id.tv_user_follow_number, "$followString 粉丝")

        val tvUserFollow = helper.getView<XmlCustomTextView>(R.id.tv_user_follow)
        //  设置关注按钮状态
        val userId = item.userId
        val account = SNBAccountManager.getInstance()
        // When the ids match, the button is disabled and made INVISIBLE, which keeps its space in
        // the layout.
        if (userId == account.tokenTime) {
            //  自己
            tvUserFollow.isEnabled = false
            tvUserFollow.visibility = View.INVISIBLE
        } else {
            tvUserFollow.isEnabled = true
            tvUserFollow.visibility = View.VISIBLE
            updateFollowViewUIState(tvUserFollow, item)
        }
        // The tag records which row this view is bound to; a recycled view gets a new tag, which
        // the response callback checks.
        tvUserFollow.tag = position
        tvUserFollow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Requests the opposite of the current state, and item.isFollowing is only flipped
                // after a successful response, so a failed call leaves the item unchanged.
                updateUserFollowState(!item.isFollowing, item.userId, object : ResponseListener<RequestResult2?> {
                    override fun onResponse(response: RequestResult2?) {
                        if (response != null && response.success) {
                            item.isFollowing = !item.isFollowing
                            // The updated user is sent as a local broadcast so other components in
                            // the app can sync their copy of the follow state.
                            val intent = Intent("intent_action_follow_status_update")
                            intent.putExtra("extra_user", item as Parcelable)
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                            if (item.isFollowing) {
                                SNBNoticeManager.showToast(activity, 3, R.string.follow_success)
                                LiveRoomNavigator.reportRoomEvent(12) {
                                    it.addProperty("uid", item.userId.toString())
                                }
                            } else {
                                SNBNoticeManager.showToast(activity, 3, R.string.cancel_follow_success)
                            }
                        } else if (response != null) {
                            // A failed response without a message shows no toast.
                            val message = response.message
                            if (message != null) {
                                SNBNoticeManager.showToast(activity, 1, message)
                            }
                        }

                        // Skips the redraw if the view has since been bound to another position,
                        // so a late reply does not repaint another user's row.
                        if (tvUserFollow.tag == position) {
                            updateFollowViewUIState(tvUserFollow, item)
                        }
                    }

                    // Transport errors only show a toast; the item and button are left as they
                    // were.
                    override fun onErrorResponse(exception: SNBFClientException?) {
                        SNBNoticeManager.showToast(activity, 4, R.string.network_not_available)
                    }
                })
            }
        })

        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap anywhere on the row opens the profile with the same user extra and reports
                // room event 20 with the uid.
                val intent = Intent(mContext, UserProfileActivity::class.java)
                intent.putExtra("extra_user", item as Parcelable)
                mContext.startActivity(intent)
                LiveRoomNavigator.reportRoomEvent(20) {
                    it.addProperty("uid", item.userId.toString())
                }
            }

        })

        val ivUserPhoto = helper.getView<NetImageView>(R.id.niv_user_photo)

        ivUserPhoto.setPlaceholderAttr(R.attr.commonAvatarPlaceHolder)
        ivUserPhoto.loadImage(item.profileOriginImageUrl)

        val tvUserIntroduce = helper.getView<TextView>(R.id.tv_user_introduce)
        // A non-empty bio is passed through SNBHtmlUtil.parse; an empty or null one falls back to
        // the user_description string, and both get the same 简介 prefix.
        if (!TextUtils.isEmpty(item.description)) {
            tvUserIntroduce.text = String.format(Locale.CHINA, "简介：%s", SNBHtmlUtil.parse(item.description, mContext))
        } else {
            tvUserIntroduce.text = String.format(Locale.CHINA, "简介：%s", mContext.resources.getString(R.string.user_description))
        }

        val certificationView = helper.getView<LinearLayout>(R.id.certification)
        // Recycled rows still hold badges from their previous user, so they are cleared and hidden
        // first; the container is then shown whenever verifiedFlags is non-null, even if no badge
        // gets added.
        certificationView.removeAllViews()
        certificationView.visibility = View.GONE

        val verifiedFlags = item.verifiedFlags

        if (verifiedFlags != null) {
            certificationView.visibility = View.VISIBLE
            var i = 0
            val size = verifiedFlags.size
            while (i < size) {
                val colorRes = verifiedFlags[i]

                // Type 10 adds one badge per data entry with that entry's icon and description,
                // and shows an arrow only when the entry has a link; a null or empty data list
                // adds nothing.
                if (colorRes.verifiedType == 10) {
                    if (colorRes.data != null && colorRes.data!!.size > 0) {
                        var j = 0
                        val l = colorRes.data!!.size
                        while (j < l) {
                            val certView = UserCertificationView(mContext)
                            val icon = colorRes.data!![j].icon
                            val desc = colorRes.data!![j].desc
                            certView.setCertificationInfo(-1, icon, desc)
                            certView.setArrowShow(!TextUtils.isEmpty(colorRes.data!![j].link))
                            certificationView.addView(certView)
                            j++
                        }
                    }
                } else if (colorRes.verifiedType != 5) {
                    val certView = UserCertificationView(mContext)
                    val soi = ImageLoader.getVerifiedIconRes(colorRes)
                    certView.setCertificationInfo(soi, "", colorRes.verifiedDescription)
                    certificationView.addView(certView)
                }
                i++
            }

        }

    }

    /**
     * Copies the follow flag onto every item with the same userId, duplicates included, and
     * refreshes each of those rows alone.
     */
    fun updateUserState(user: User) {
        for ((index, current) in data.withIndex()) {
            if (current.userId == user.userId) {
                current.isFollowing = user.isFollowing
                notifyItemRangeChanged(index, 1)
            }
        }

    }

    /**
     * isfollow is the wanted state: true calls followUser and false calls unfollowUser, and the
     * listener gets the result either way.
     */
    fun updateUserFollowState(isfollow: Boolean, followerId: Long, listener: ResponseListener<RequestResult2?>) {
        if (isfollow) {
            ApiManager.getHttpClient().followUser(followerId, listener)
        } else {
            ApiManager.getHttpClient().unfollowUser(followerId, listener)
        }
    }

    /**
     * Colors depend on user.following and, when following, on night mode; the not-following style
     * is the same in both modes.
     */
    private fun updateFollowViewUIState(followView: XmlCustomTextView, user: User) {
        val followingString: String
        if (user.following) {
            if (AppEngine.getInstance().isNightMode) {
                followView.setDefaultBackgroundColor(ContextCompat.getColor(followView.context, R.color.color0d1014))
                followView.setTextColor(ContextCompat.getColor(mContext, R.color.color666666))
            } else {
                followView.setDefaultBackgroundColor(ContextCompat.getColor(followView.context, R.color.colorf5f5f5))
                followView.setTextColor(ContextCompat.getColor(mContext, R.color.color_DDDDDD))
            }
            followingString = "已关注"
        } else {
            followView.setDefaultBackgroundColor(ContextCompat.getColor(mContext, R.color.primary_blue))
            followView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            followingString = "关注"
        }
        followView.text = followingString
    }

}
