/*
 * Shows a live-room user's profile summary in a bottom dialog: name, following and follower
 * counts, introduction, avatar, certification badges and a follow button. onCreate inflates the
 * layout, sets isAnchor, fills the views through convert and registers a local broadcast receiver,
 * which onDetachedFromWindow unregisters. The follow button runs followRequest. Its success
 * callback flips the held User's following state, redraws the button through
 * updateFollowViewUIState and passes the new state to the listener set with
 * setFollowingLinistener. Follow-status broadcasts for the same userId are copied into the held
 * User and redraw the button.
 */
package com.sollenex.android.live.superplayer.comments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Outline
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.widget.BottomDialog
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserVerifiedType
import com.sollenex.android.community.widget.UserCertificationView
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.home.LiveRoomNavigator
import com.sollenex.android.stockmodule.util.DisplayUtils
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.common.net.RequestResult2

import java.util.Locale

/**
 * 直播用户信息弹窗
 */
class LiveUserInfoDialog(
    var activity: Activity,
    private var user: User,
    var isCommentMessage: Boolean = false
) : BottomDialog(activity) {
    private val ivUserPhoto: NetImageView by bindView(R.id.iv_user_photo)
    private val tvUserName: TextView by bindView(R.id.tv_user_name)
    private val tvUserFollowNumber: TextView by bindView(R.id.tv_user_follow_number)
    private val tvUserFansNumber: TextView by bindView(R.id.tv_user_fans_number)
    private val tvUseIntroduce: TextView by bindView(R.id.tv_user_introduce)
    private val tvUserHomePage: TextView by bindView(R.id.tv_user_home_page)
    private val tvUserFollow: XmlCustomTextView by bindView(R.id.tv_user_follow)
    private val certificationView: LinearLayout by bindView(R.id.certification)
    private val llUseHome: LinearLayout by bindView(R.id.ll_user_home)
    private val tvUserMyself: TextView by bindView(R.id.tv_user_myself)
    private val llBg: LinearLayout by bindView(R.id.ll_bg)
    /**
     * Set once in onCreate. When true, updateFollowViewUIState shows only tvUserMyself and leaves
     * the follow button untouched.
     */
    private var isAnchor = false
    /**
     * Receives the new following state after each successful follow or unfollow. It stays null
     * until setFollowingLinistener is called, and a null listener is skipped.
     */
    private var followingLinistener: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_user_info_dialog)
        // Compares the user's id with the account session's tokenTime. This must run before
        // convert, because convert reads isAnchor through updateFollowViewUIState.
        isAnchor = user.userId == AccountSession.getInstance().tokenTime
        convert()
        // The receiver is registered after the views are filled, since its handler redraws the
        // follow button.
        LocalBroadcastManager.getInstance(context).registerReceiver(mFollowStatusUpdateReceiver, IntentFilter("intent_action_follow_status_update"))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mFollowStatusUpdateReceiver)
    }

    @SuppressLint("SetTextI18n")
    fun convert() {
        // A null or empty screenName falls back to a label built from userId.
        tvUserName.text = if (!TextUtils.isEmpty(user.screenName)) user.screenName else "用户${user.userId}"
        var userFollowString: String = user.friendsCount.toString()
        // Counts of 10000 or more are divided by 10000 and shown with two decimals plus the 万
        // suffix. For example, 12345 becomes 1.2345, shown as "1.23万". String.format here uses the
        // default locale, so the decimal separator follows the device. Smaller counts print as the
        // plain integer.
        if (user.friendsCount >= 10000) {
            userFollowString = (String.format("%.2f", user.friendsCount.toDouble() / 10000)) + "万"
        }
        tvUserFollowNumber.text = "$userFollowString 关注"
        var userFansString: String = user.followersCount.toString()
        if (user.followersCount >= 10000) {
            userFansString = (String.format("%.2f", user.followersCount.toDouble() / 10000)) + "万"
        }
        tvUserFansNumber.text = "$userFansString 粉丝"
        // A non-empty description goes through SNBHtmlUtil.formatHtml. Otherwise the
        // user_description string resource is shown after the same prefix.
        if (!TextUtils.isEmpty(user.description)) {
            tvUseIntroduce.text = String.format(Locale.CHINA, "简介：%s", SNBHtmlUtil.formatHtml(user.description, context))
        } else {
            tvUseIntroduce.text = String.format(Locale.CHINA, "简介：%s", context.resources.getString(R.string.user_description))
        }
        updateFollowViewUIState(tvUserFollow, user)
        ivUserPhoto.loadImage(user.profileOriginImageUrl)
        // Clearing first keeps repeated convert calls from stacking duplicate badges.
        certificationView.removeAllViews()
        // With null flags, the container keeps its layout visibility. A non-null but empty list
        // makes it visible with no children.
        if (user.verifiedFlags != null) {
            certificationView.visibility = View.VISIBLE
            val verifiedFlags: ArrayList<UserVerifiedType> = this.user.verifiedFlags
            var i = 0
            val length = verifiedFlags.size
            while (i < length) {
                // Type 10 adds one badge per data entry, using that entry's icon URL and
                // description, with the arrow shown only when its link is non-empty. Type 5 adds
                // nothing. Every other type adds one badge, taking its icon from
                // ImageLoader.getVerifiedIcon and leaving the URL empty.
                if (verifiedFlags[i].getVerifiedType() == 10) {
                    if (verifiedFlags[i].getData() != null && verifiedFlags[i].getData().size > 0) {
                        var dataIndex = 0
                        val dataCount = verifiedFlags[i].getData().size
                        while (dataIndex < dataCount) {
                            val certificationItemView = UserCertificationView(context)
                            certificationItemView.setCertificationInfo(-1, verifiedFlags[i].getData().get(dataIndex).getIcon(), verifiedFlags[i].getData().get(dataIndex).getDesc())
                            certificationItemView.setArrowShow(!TextUtils.isEmpty(verifiedFlags[i].getData().get(dataIndex).getLink()))
                            certificationView.addView(certificationItemView)
                            dataIndex++
                        }
                    }
                } else if (verifiedFlags[i].getVerifiedType() != 5) {
                    val certificationItemView = UserCertificationView(context)
                    certificationItemView.setCertificationInfo(ImageLoader.getVerifiedIcon(verifiedFlags[i]), "", verifiedFlags[i].getVerifiedDescription())
                    certificationView.addView(certificationItemView)
                }
                i++
            }
        }
        // The home-page entry and the self entry open the same profile screen. Only one of them is
        // visible, as updateFollowViewUIState decides.
        tvUserHomePage.setOnClickListener {
            startUserProfileActivity()
        }
        tvUserMyself.setOnClickListener {
            startUserProfileActivity()
        }
        tvUserFollow.setOnClickListener {
            followRequest()
        }
        // Gives the background a corner radius of 2dp converted to pixels. clipToOutline must be
        // true, or the outline only affects shadows and does not clip the view.
        val dp = DisplayUtils.dpToPx(context, 2.0f).toFloat()
        val outlineProvider = RoundRectOutlineProvider(dp)
        llBg.clipToOutline = true
        llBg.outlineProvider = outlineProvider

    }

    private fun startUserProfileActivity() {
        val intent = Intent(context, UserProfileActivity::class.java)
        // The user travels under the key "extra_user", the same key the follow-status receiver
        // reads.
        intent.putExtra("extra_user", user as Parcelable)
        context.startActivity(intent)
        // The report event number depends on isCommentMessage. Both branches attach the user's id
        // as "uid".
        if (isCommentMessage) {
            LiveRoomNavigator.reportRoomEvent(22) {
                it.addProperty("uid", user.userId.toString())
            }
        } else {
            LiveRoomNavigator.reportRoomEvent(20) {
                it.addProperty("uid", user.userId.toString())
            }
        }
    }

    /**
     * Builds a rounded rectangle over the view's full current bounds on each getOutline call, so
     * the outline follows size changes.
     */
    class RoundRectOutlineProvider(private val cornerRadius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
        }
    }

    /**
     * Sends unfollow or follow depending on the current isFollowing. On success the state is
     * toggled locally rather than read back from the response.
     */
    private fun followRequest() {
        val resultResponse = object : ResponseListener<RequestResult2> {
            override fun onResponse(reslut: RequestResult2?) {
                if (reslut != null && reslut.success) {
                    // Flips the state relative to its value when the response arrives. The
                    // listener, the toast and the report below then read the updated value.
                    updateFollwingState(!user.isFollowing)
                    followingLinistener?.invoke(user.isFollowing)
                    if (user.isFollowing) {
                        SNBNoticeManager.showToast(activity, 3, R.string.follow_success)
                        if (isCommentMessage) {
                            LiveRoomNavigator.reportRoomEvent(23)
                        } else {
                            LiveRoomNavigator.reportRoomEvent(2) {
                                it.addProperty("uid", user.userId.toString())
                            }
                        }

                    } else {
                        SNBNoticeManager.showToast(activity, 3, R.string.cancel_follow_success)
                    }
                } else if (reslut != null && reslut.message != null) {
                    SNBNoticeManager.showToast(activity, 1, reslut.message)
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                // The network error toast is skipped once the activity is finishing.
                if (!activity.isFinishing) {
                    SNBNoticeManager.showToast(activity, 4, R.string.network_not_available)
                }
            }
        }
        if (user.isFollowing) {
            ApiManager.getHttpClient().unfollowUser(user.userId, resultResponse)
        } else {
            ApiManager.getHttpClient().followUser(user.userId, resultResponse)
        }
    }

    /**
     * The button is re-enabled even for a null argument. Null leaves the stored state and the
     * button's look unchanged.
     */
    fun updateFollwingState(isFollowing: Boolean?) {
        tvUserFollow.isEnabled = true
        if (isFollowing != null) {
            user.following = isFollowing
            updateFollowViewUIState(tvUserFollow, user)
        }
    }

    /**
     * For isAnchor, the dialog hides the home row and shows the self entry. Otherwise the home row
     * is shown, and the button's text and colours follow item.following.
     */
    private fun updateFollowViewUIState(view: XmlCustomTextView, item: User) {
        if (isAnchor) {
            llUseHome.visibility = View.GONE
            tvUserMyself.visibility = View.VISIBLE
        } else {
            llUseHome.visibility = View.VISIBLE
            tvUserMyself.visibility = View.GONE
            if (isAnchor) {
                view.visibility = View.GONE
            } else {
                val text: String
                // A followed user gets a muted background and text, with colours chosen by
                // AppEngine's dark-theme flag. A user who is not followed gets primary blue with
                // white text in either theme.
                if (item.following) {
                    text = "已关注"
                    if (AppEngine.getInstance().isDarkTheme) {
                        view.setDefaultBackgroundColor(ContextCompat.getColor(view.context, R.color.color0d1014))
                        view.setTextColor(ContextCompat.getColor(view.context, R.color.color666666))

                    } else {
                        view.setDefaultBackgroundColor(ContextCompat.getColor(view.context, R.color.colorf5f5f5))
                        view.setTextColor(ContextCompat.getColor(view.context, R.color.color_DDDDDD))

                    }
                } else {
                    text = "关注"
                    view.setDefaultBackgroundColor(
                        ContextCompat.getColor(
                            view.context,
                            R.color.primary_blue
                        )
                    )
                    view.setTextColor(ContextCompat.getColor(view.context, R.color.white))
                }
                view.text = text
            }
        }


    }

    /**
     * Replaces any earlier listener, so only one is held at a time.
     */
    fun setFollowingLinistener(l: (Boolean) -> Unit) {
        followingLinistener = l
    }

    private val mFollowStatusUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extraUser: User? = intent.getParcelableExtra("extra_user")
            // Broadcasts about other users, or without a user extra, are ignored. A match copies
            // isFollowing and isFollowMe and redraws only the follow button.
            if (extraUser != null && extraUser.userId == user.userId) {
                user.isFollowing = extraUser.isFollowing
                user.isFollowMe = extraUser.isFollowMe
                updateFollowViewUIState(tvUserFollow, user)
            }
        }
    }
}
