/*
 * Renders a card that shows either a group of login entries or the signed-in user's profile. The
 * layout is inflated once at construction, and child views are bound lazily by id. showLoginView
 * and showUser each toggle which of the two sections is visible and reattach their click handlers,
 * so calling one after the other switches the card between states. Every tap goes to the single
 * MyProfileClickListener, which being lateinit must be set before any handler fires. showUser ends
 * by choosing the verification badge and label from the user's first verification entry.
 */
package com.sollenex.android.community.my.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserVerifiedType
import com.sollenex.gear.util.TextFormatter

class MyProfileView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : CardView(context, attrs, defStyle) {

    /**
     * Set through setMyProfileClickListener; handlers read it at tap time, so a later call
     * replaces the receiver for every existing handler.
     */
    private lateinit var listener: MyProfileClickListener

    /**
     * Callback contract for the card; onFollowCountClick gets 0 from the follower layout and 1
     * from the followed layout, and onProfileEntryClick receives a fixed area label naming the
     * entry that was tapped.
     */
    interface MyProfileClickListener {
        // 设置昵称
        fun onSetNicknameClick()
        // 手机号登录
        fun onPhoneLoginClick()
        // 密码登录
        fun onPasswordLoginClick()
        // 微信登录
        fun onWxLoginClick()
        // 微博登录
        fun onWeiboLoginClick()
        // qq登录
        fun onQqLoginClick()
        // 编辑资料
        fun onUpdateInfoClick (user: User)
        // 点击讨论/我的主页
        fun onProfileEntryClick(user: User, area: String)
        // 关注，被关注
        fun onFollowCountClick(index: Int, user: User)
        // 组合
        fun onCubeClick(user: User)
        // 认证点击 true说明已认证，false说明没有认证
        fun onVerifiedClick(isLogIn: Boolean)
    }

    init {
        // Inflates directly into this card, so the bindView delegates below find their ids inside
        // it on first access.
        inflate(getContext(), R.layout.my_profile_info, this)
    }

    fun setMyProfileClickListener(listener: MyProfileClickListener) {
        this.listener = listener
    }

    /**
     * Hides the profile section and wires the five login rows; handlers are reattached on every
     * call, replacing any set earlier.
     */
    fun showLoginView() {
        loginLayout.visibility = View.VISIBLE
        profileLayout.visibility = View.GONE
        passwordLogin.setOnClickListener {
            listener?.onPasswordLoginClick()
        }

        phoneLogin.setOnClickListener {
            listener?.onPhoneLoginClick()
        }

        wxLogin.setOnClickListener {
            listener?.onWxLoginClick()
        }

        weiboLogin.setOnClickListener {
            listener?.onWeiboLoginClick()
        }

        qqLogin.setOnClickListener {
            listener?.onQqLoginClick()
        }
    }

    /**
     * Shows the profile section and rebinds every handler to this user instance, so after a later
     * showUser call the taps report the newer user.
     */
    fun showUser(user: User) {
        loginLayout.visibility = View.GONE
        profileLayout.visibility = View.VISIBLE
        ivHeader.loadImage(user.getProfileImageWidth_100())

        // A null or empty screen name turns the name into a prompt that opens nickname setup and
        // hides the edit icon; otherwise the edit icon opens info editing.
        if (TextUtils.isEmpty(user.screenName)) {
            name.text = "点我设置昵称"
            name.setOnClickListener {
                listener?.onSetNicknameClick()
            }
            updateInfo.visibility = View.GONE
        } else {
            name.text = user.screenName
            updateInfo.visibility = View.VISIBLE
            updateInfo.setOnClickListener {
                listener?.onUpdateInfoClick(user)
            }
            // Replaces a nickname handler left by an earlier empty-name call with a no-op, so
            // tapping an existing name does nothing.
            name.setOnClickListener(EmptyClickListener)
        }

        statusCount.text = TextFormatter.formatCount(user.statusesCount)
        // The follower slot shows friendsCount and the followed slot shows followersCount; the
        // click indices 0 and 1 below follow the same slots.
        followerCount.text = TextFormatter.formatCount(user.friendsCount)
        followedCount.text = TextFormatter.formatCount(user.followersCount)
        // Cube count is shown unformatted, unlike the counts above.
        cubeCount.text = user.cubeCount.toString()

        statusLayout.setOnClickListener {
            listener?.onProfileEntryClick(user, "讨论")
        }

        followerLayout.setOnClickListener {
            listener?.onFollowCountClick(0, user)
        }

        followedLayout.setOnClickListener {
            listener?.onFollowCountClick(1, user)
        }

        cubeLayout.setOnClickListener {
            listener?.onCubeClick(user)
        }

        // Avatar and home-page entry pass the same area label, so the listener receives identical
        // arguments from both.
        ivHeader.setOnClickListener {
            listener?.onProfileEntryClick(user, "我的主页")
        }

        myHomePage.setOnClickListener {
            listener?.onProfileEntryClick(user, "我的主页")
        }

        setVerifiedShow(user.verifiedFlags)
    }

    // region ui & method
    private val loginLayout: RelativeLayout by bindView(R.id.login_layout)
    private val passwordLogin: RelativeLayout by bindView(R.id.rl_login)
    private val phoneLogin: RelativeLayout by bindView(R.id.rl_login_phone)
    private val wxLogin: RelativeLayout by bindView(R.id.rl_login_wx)
    private val weiboLogin: RelativeLayout by bindView(R.id.rl_login_weibo)
    private val qqLogin: RelativeLayout by bindView(R.id.rl_login_qq)

    private val profileLayout: RelativeLayout by bindView(R.id.profile_layout)
    private val ivHeader: NetImageView by bindView(R.id.iv_header)
    private val name: TextView by bindView(R.id.name)
    private val updateInfo: ImageView by bindView(R.id.update_info)
    private val myHomePage: TextView by bindView(R.id.my_home_page)
    private val tvVerified: TextView by bindView(R.id.tv_verified)

    private val statusCount: TextView by bindView(R.id.status_count)
    private val followerCount: TextView by bindView(R.id.follow_count)
    private val followedCount: TextView by bindView(R.id.followed_count)
    private val cubeCount: TextView by bindView(R.id.cube_count)

    private val statusLayout: LinearLayout by bindView(R.id.status_layout)
    private val followerLayout: LinearLayout by bindView(R.id.follower_layout)
    private val followedLayout: LinearLayout by bindView(R.id.followed_layout)
    private val cubeLayout: LinearLayout by bindView(R.id.cube_layout)
    private val verifiedIcon: NetImageView by bindView(R.id.certified_icon)

    /**
     * 设置认证信息
     */
    private fun setVerifiedShow(verifiedlist: ArrayList<UserVerifiedType>) {
        // Only the first entry decides the badge, and an empty list falls to the unverified state.
        if (verifiedlist.isNullOrEmpty()) {
            showUnverified()
            return
        }
        val verified = verifiedlist[0]
        // 荣誉认证优先使用接口下发的图标
        if (verified.verifiedType == 10) {
            // For type 10, an icon from the first data item is preferred; if data is null or
            // empty, or that icon is null or empty, control falls through to the local resource
            // lookup below.
            val data = verified.data
            if (data!= null && data.isNotEmpty()) {
                val ivAddV = data[0].icon
                if (!ivAddV.isNullOrEmpty()) {
                    // Badge is loaded at 16dp square, converted to pixels.
                    verifiedIcon.loadImageWithSize(ivAddV, DensityUtils.dpToPx(16f).toInt(), DensityUtils.dpToPx(16f).toInt())
                    tvVerified.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        ResourceUtil.getThemeDrawable(R.attr.attr_icon_my_identify_arrow, context?.theme),
                        null
                    )
                    tvVerified.text = getVerifiedText(verified)
                    tvVerified.setOnClickListener {
                        listener?.onVerifiedClick(true)
                    }
                    // Returns so the local-resource branch cannot overwrite the downloaded icon.
                    return
                }
            }
        }
        // A resource id of 0 means no local icon for this entry, and that case is shown the same
        // as unverified.
        if (ImageLoader.getVerifiedIconRes(verified) != 0) {
            verifiedIcon.loadResourceWithSize(ImageLoader.getVerifiedIconRes(verified), DensityUtils.dpToPx(16f).toInt(), DensityUtils.dpToPx(16f).toInt())
            tvVerified.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ResourceUtil.getThemeDrawable(R.attr.attr_icon_my_identify_arrow, context?.theme),
                null
            )
            tvVerified.text = getVerifiedText(verified)
            tvVerified.setOnClickListener {
                listener?.onVerifiedClick(true)
            }
        } else {
            showUnverified()
        }
    }

    /**
     * Keeps the same badge size and trailing arrow as the verified states, but shows the apply
     * text and reports false to the listener.
     */
    private fun showUnverified() {
        verifiedIcon.loadResourceWithSize(R.drawable.icon_my_identify_badge_no_identify, DensityUtils.dpToPx(16f).toInt(), DensityUtils.dpToPx(16f).toInt())
        tvVerified.setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            ResourceUtil.getThemeDrawable(R.attr.attr_icon_my_identify_arrow, context?.theme),
            null
        )
        tvVerified.text = context.getString(R.string.apply_verified)
        tvVerified.setOnClickListener {
            listener?.onVerifiedClick(false)
        }
    }

    /**
     * Maps the type to a label; 1, 2 and 8 share one label, and any type not listed, such as 6,
     * gets the final default.
     */
    private fun getVerifiedText(userVerifiedType: UserVerifiedType): String {
        return when (userVerifiedType.verifiedType) {
            1, 2, 8 -> "身份认证"
            3 -> "达人认证"
            4 -> "公司认证"
            5 -> "实名认证"
            7 -> "雪球团队"
            9 -> "精选企业"
            10 -> "荣誉认证"
            else -> "实盘认证"
        }
    }

    /**
     * One stateless instance shared by every card, used only to replace an earlier name handler.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
    // endregion
}
