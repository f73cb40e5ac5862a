/*
 * Fills the author header of a status detail: avatar, remark, name, stock change, follow buttons,
 * time, source and verification badge. bindStatus must run first. It stores the user, derives
 * isAnonymous and isSelf, then calls the bind helpers in order, and those two flags decide the
 * follow-button text and whether the view count appears. updateFollowState later toggles the
 * follow buttons after a follow action. It relies on the user stored by bindStatus.
 */
package com.sollenex.android.community.status.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.status.StatusNavigator
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.util.PrivilegeConfig
import com.sollenex.util.StockUtils
import com.sollenex.gear.account.AccountSession
import com.sollenex.gear.util.DateUtil
import com.sollenex.gear.util.TextFormatter
import com.sollenex.temp.AppBaseActivity

class PDUserInfoView : FrameLayout {

    private val tvPercent by bindView<TextView>(R.id.tv_percent)
    private val deviceSource: LinearLayout by bindView(R.id.device_source)
    private val deviceSourceName by bindView<TextView>(R.id.device_source_name)

    /**
     * Lateinit: reading it before bindStatus throws, so updateFollowState is only valid after a
     * bind.
     */
    private lateinit var user: User

    private var isAnonymous = false

    private var isSelf = false

    private var activity: AppBaseActivity? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        inflate(context, R.layout.post_detail_user_info_view, this)
    }

    fun bindStatus(status: Status, activity: AppBaseActivity) {
        user = status.user
        this.activity = activity
        // When status.user is null, no helper runs and every child view keeps whatever state it
        // already had.
        status.user?.let { safeUser ->
            // A user without an id but with a name is shown as a watchlist entry rather than a followable account
            isAnonymous = safeUser.userId == 0L && !TextUtils.isEmpty(safeUser.screenName)

            isSelf = safeUser.userId == AccountSession.getInstance().tokenTime

            bindUser(status, safeUser)

            bindFollowState(safeUser)

            bindViewCount(status)

            bindTimeAndSource(status)
        }
    }

    private fun bindUser(status: Status, user: User) {
        ImageLoader.loadAvatar(findViewById<NetImageView>(R.id.profile_image)!!, user)

        // The listener covers the whole header, not just the avatar.
        setOnClickListener {
            StatusNavigator.openStatusAuthor(status, "下", context)
        }

        findViewById<TextView>(R.id.mark_view)!!.text = user.remark

        findViewById<TextView>(R.id.screen_name)!!.text = user.screenName

        // The return inside the nested run leaves bindUser, so the label is hidden only when there
        // is no current price or no percentage.
        status.currentStockPrice?.run {
            percentage?.run {
                tvPercent.text = StockUtils.formatNumber(this, 2, true, true) + "%"
                tvPercent.setTextColor(PrivilegeConfig.getInstance().resolveCode(this))
                tvPercent.visibility = VISIBLE
                return
            }

        }
        tvPercent.visibility = GONE
    }

    private fun bindFollowState(user: User) {
        val isFollowed = user.isFollowing

        findViewById<TextView>(R.id.follow_btn)!!.apply {
            text = if (isAnonymous) "加自选" else "关注"
            // Example: an anonymous entry that is not followed still hides the button, because any
            // one of the three flags hides it.
            visibility = if (isFollowed || isSelf || isAnonymous) GONE else VISIBLE
        }

        // Only the text is set here; this button's visibility comes from the layout or
        // updateFollowState.
        findViewById<TextView>(R.id.followed_btn)!!.apply {
            text = if (isAnonymous) "取消自选" else "已关注"
        }
    }

    private fun bindTimeAndSource(status: Status) {
        // An editedAt whose time is 0 counts as unedited, so the date falls back to createdAt
        // without the edited prefix.
        val dateStr: String = status.editedAt?.run {
            if (time != 0L) {
                "修改于 " + DateUtil.formatDate(status.editedAt)
            } else {
                DateUtil.formatDate(status.createdAt)
            }
        } ?: DateUtil.formatDate(status.createdAt)

        val timeTxtView = findViewById<TextView>(R.id.time_and_certified)!!
        timeTxtView.text = dateStr

        // sourceFeed is null-checked before it is used as a boolean.
        if (status.sourceFeed != null && status.sourceFeed) {
            deviceSource.visibility = VISIBLE
            // An exposure event is reported every time this row is bound; a separate code-7 event
            // is reported on each click.
            val event = TrackEvent(1002, 6)
            event.addProperty("uid", "" + status.userId)
            event.addProperty("name", status.source)
            EventFacade.report(event)
            deviceSourceName.text = status.source
            // A source with a link shows in blue and becomes clickable; without a link it uses the
            // theme text colour and gets no listener.
            if (!TextUtils.isEmpty(status.sourceLink)) {
                deviceSourceName.setTextColor(ResourceUtil.getColor(R.color.primary_blue))
            } else {
                deviceSourceName.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_text_level4_color, context))
            }
            if (!TextUtils.isEmpty(status.sourceLink)) {
                deviceSourceName.setOnClickListener {
                    UrlRouter.route(status.sourceLink, context)
                    val event = TrackEvent(1002, 7)
                    event.addProperty("uid", "" + status.userId)
                    event.addProperty("name", status.source)
                    EventFacade.report(event)
                }
            }
            // Statuses from a source feed return here, so they never get the verification badge
            // below.
            return
        } else {
            deviceSource.visibility = GONE
        }

        // Only the first flag is used; a null or empty list, or a null first entry, leaves the
        // icon and the plain date text untouched.
        user.verifiedFlags?.run {
            if (isNullOrEmpty()) {
                return@run
            }
            val verified = get(0)
            val certifiedIcon = findViewById<NetImageView>(R.id.certified_icon)!!
            verified?.run {
                // The badge and the combined time-and-certification text appear only when
                // loadVerifiedIcon reports success.
                if (ImageLoader.loadVerifiedIcon(certifiedIcon, this, 14f)) {
                    certifiedIcon.visibility = VISIBLE
                    val timeAndCertifiedStr = ResourceUtil.getString(R.string.time_and_certified)
                    timeTxtView.text = String.format(timeAndCertifiedStr, dateStr, verifiedDescription)
                }
            }
        }

    }

    private fun bindViewCount(status: Status) {
        // The count shows only to the author on non-private statuses; otherwise nothing is
        // changed, so this method never hides the row again.
        if (isSelf && !status.isPrivate) {
            findViewById<TextView>(R.id.view_count)!!.run {
                text = TextFormatter.formatAmount(status.viewCount.toDouble())
                requestLayout()
            }

            findViewById<View>(R.id.status_view_count)!!.visibility = VISIBLE
        }

    }

    fun updateFollowState(follow: Boolean, isHideCancelSelfSelect: Boolean) {
        // Writing into the stored user keeps later reads of isFollowing consistent with the
        // buttons.
        this.user.isFollowing = follow
        findViewById<View>(R.id.follow_btn)!!.visibility = if (user.isFollowing) GONE else VISIBLE
        // Example: follow=true with isHideCancelSelfSelect=true hides both buttons; follow=false
        // shows only follow_btn.
        findViewById<View>(R.id.followed_btn)!!.visibility = if (user.isFollowing && !isHideCancelSelfSelect) VISIBLE else GONE
    }

}
