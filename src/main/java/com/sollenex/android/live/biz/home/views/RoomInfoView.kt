/*
 * Shows a live room's host avatar, name and follow button, plus a row of up to three guest
 * avatars, and passes taps to a RoomInfoListener. Each constructor inflates the layout, hides both
 * sections and wires the close and follow buttons. bindRoomDetail stores the room detail and fills
 * both sections. It then calls updateFollowStatus, which reads that stored detail to decide
 * whether the follow button shows and sets the host section's padding to match.
 */
package com.sollenex.android.live.biz.home.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.live.biz.common.utils.DensityUtil
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.gear.account.AccountSession as SNBAccountManager

/**
 * 描述：直播间个人信息
 */
class RoomInfoView : RelativeLayout {

    /**
     * Every click handler calls through this with a null-safe call, so taps made before
     * setOnRoomInfoListener are ignored.
     */
    private var listener: RoomInfoListener? = null

    private val mAuthorImageView by bindView<NetImageView>(R.id.top_author_image)
    private val mHonoredGuestLayout by bindView<LinearLayout>(R.id.honored_guest_layout)
    private val mAuthorLayout by bindView<LinearLayout>(R.id.author_layout)
    private val mAuthorNameView by bindView<TextView>(R.id.top_author_name)
    private val mFollowStatusView by bindView<TextView>(R.id.top_follow_pusher_view)
    private val mGuestView by bindView<LinearLayout>(R.id.honored_guest_layout)
    private val mGuest3Container by bindView<FrameLayout>(R.id.guest3_container)
    private val mGuest1View by bindView<NetImageView>(R.id.guest1_view)
    private val mGuest2View by bindView<NetImageView>(R.id.guest2_view)
    private val mGuest3View by bindView<NetImageView>(R.id.guest3_view)
    private val mCloseIv by bindView<ImageView>(R.id.close_iv)
    private val mMoreGuestView by bindView<TextView>(R.id.more_guest)
    /**
     * Null until the first bindRoomDetail call; while null, updateFollowStatus skips the own-room
     * check and decides only from isFollowed.
     */
    private var liveRoomDetail: LiveRoomDetail? = null

    constructor(context: Context) : super(context){
        // The layout is inflated into this view first, because the bound child views below are
        // found inside it.
        View.inflate(context, R.layout.live_top_room_info, this)
        mAuthorLayout.visibility = View.GONE
        mHonoredGuestLayout.visibility = View.GONE
        mCloseIv.setOnClickListener { listener?.onCloseClicked() }
        mFollowStatusView.setOnClickListener { listener?.onFollowClicked() }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        View.inflate(context, R.layout.live_top_room_info, this)
        mAuthorLayout.visibility = View.GONE
        mHonoredGuestLayout.visibility = View.GONE
        mCloseIv.setOnClickListener { listener?.onCloseClicked() }
        mFollowStatusView.setOnClickListener { listener?.onFollowClicked() }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.live_top_room_info, this)
        mAuthorLayout.visibility = View.GONE
        mHonoredGuestLayout.visibility = View.GONE
        mCloseIv.setOnClickListener { listener?.onCloseClicked() }
        mFollowStatusView.setOnClickListener { listener?.onFollowClicked() }
    }

    @SuppressLint("SetTextI18n")
    fun bindRoomDetail(liveRoomDetail: LiveRoomDetail) {
        // Stored before updateFollowStatus runs, so the own-room check compares against this room
        // rather than a previously bound one.
        this.liveRoomDetail = liveRoomDetail
            val guest = liveRoomDetail.guest
            mAuthorLayout.visibility = View.VISIBLE
            mAuthorImageView.loadImage(liveRoomDetail.imageUrl)
            mAuthorNameView.text = liveRoomDetail.screenName
            updateFollowStatus(liveRoomDetail.isFollowed)
            mAuthorImageView.setOnClickListener {
                // The tapped view is disabled before the listener is notified, and nothing in this
                // class enables it again.
                it.isEnabled = false
                listener?.onAuthorClicked(it)
            }
            mAuthorNameView.setOnClickListener{
                it.isEnabled = false
                listener?.onAuthorClicked(it)
            }
            // A null or empty guest list hides the whole guest row.
            if (guest == null || guest.size <= 0) {
                mHonoredGuestLayout.visibility = View.GONE
            } else {
                mHonoredGuestLayout.visibility = View.VISIBLE
                // The click is set on the row as a whole, so a tap on any guest avatar reports the
                // row view.
                mHonoredGuestLayout.setOnClickListener {
                    it.isEnabled = false
                    listener?.onGuestClicked(it)
                }
                // Reset on every bind so that a "+n" label from an earlier, larger guest list does
                // not stay visible when the count drops.
                mMoreGuestView.visibility = View.GONE
                // Avatars are filled in list order. For example, with 5 guests the first three
                // avatars show guests 0–2 and the label reads "+2".
                when (guest.size) {
                    1 -> {
                        mGuest1View.visibility = View.VISIBLE
                        mGuest2View.visibility = View.GONE
                        mGuest3Container.visibility = View.GONE
                        mGuest1View.loadImage(guest[0].imageUrl)
                    }
                    2 -> {
                        mGuest1View.visibility = View.VISIBLE
                        mGuest2View.visibility = View.VISIBLE
                        mGuest3Container.visibility = View.GONE
                        mGuest1View.loadImage(guest[0].imageUrl)
                        mGuest2View.loadImage(guest[1].imageUrl)
                    }
                    3 -> {
                        mGuest1View.visibility = View.VISIBLE
                        mGuest2View.visibility = View.VISIBLE
                        mGuest3Container.visibility = View.VISIBLE
                        mGuest1View.loadImage(guest[0].imageUrl)
                        mGuest2View.loadImage(guest[1].imageUrl)
                        mGuest3View.loadImage(guest[2].imageUrl)
                    }
                    else -> {
                        // Covers four or more guests: three avatars are shown and the label gives
                        // the remaining count.
                        mGuest1View.visibility = View.VISIBLE
                        mGuest2View.visibility = View.VISIBLE
                        mGuest3Container.visibility = View.VISIBLE
                        mGuest1View.loadImage(guest[0].imageUrl)
                        mGuest2View.loadImage(guest[1].imageUrl)
                        mGuest3View.loadImage(guest[2].imageUrl)
                        mMoreGuestView.text = "+" + (guest.size - 3)
                        mMoreGuestView.visibility = View.VISIBLE
                    }
                }
            }
    }

    fun setOnRoomInfoListener(listener: RoomInfoListener) {
        this.listener = listener
    }

    /**
     * Decides whether the follow button shows and then sets the host section's padding from the
     * result. It can be called on its own to refresh the button after a follow change.
     */
    fun updateFollowStatus(isFollowed: Boolean) {
        var needHiddenFollow = false
        // Anonymous sessions skip the own-room check, so for them only isFollowed decides.
        if (!SNBAccountManager.getInstance().isAnonymous()) {
            val userId = SNBAccountManager.getInstance().tokenTime
            // The session's tokenTime is compared with the room's uid. When they match, the button
            // is hidden whatever isFollowed says.
            if (liveRoomDetail != null && userId == liveRoomDetail!!.uid) {
                // 自己就不显示关注按钮
                mFollowStatusView.visibility = View.GONE
                needHiddenFollow = true
            }
        }
        if (!needHiddenFollow) {
            // Otherwise the button is hidden once the user already follows and shown when they do
            // not.
            mFollowStatusView.visibility = if (isFollowed) View.GONE else View.VISIBLE
        }
        val px4 = DensityUtil.dp2px(context,4f)
        // Padding is 4dp on every side while the button is visible. When it is hidden, the right
        // side grows to 12dp.
        if (mFollowStatusView.visibility == View.VISIBLE) {
            // 恢复初始padding
            mAuthorLayout.setPadding(px4, px4, px4, px4)
        } else {
            // 去掉关注按钮后要调整一下内边距
            mAuthorLayout.setPadding(px4, px4, DensityUtil.dp2px(context,12f), px4)
        }
    }

    /**
     * Callbacks for taps in this view. The author and guest callbacks receive the tapped view,
     * which has already been disabled at that point.
     */
    interface RoomInfoListener {
        fun onAuthorClicked(v: View)

        fun onGuestClicked(v: View)

        fun onCloseClicked()

        fun onFollowClicked()
    }

}
