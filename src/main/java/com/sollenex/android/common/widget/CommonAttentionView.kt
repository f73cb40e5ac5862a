/*
 * Shows a profile block about users or a stock that someone also follows, as overlapping icons
 * beside a description line. The view inflates its layout and starts hidden. bindAttention is the
 * only entry point: it reveals the view, fills the text and icons, then reports a tracking event.
 */
package com.sollenex.android.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.commonui.util.ResourceUtil
import com.sollenex.android.community.model.User
import com.sollenex.android.community.model.UserProfileCommonAttention
import com.sollenex.android.community.widget.OverlapImagesView
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

/**
 * 达人他/他们也关注view
 */
class CommonAttentionView : FrameLayout {

    /**
     * Resolved lazily from the inflated layout, so it is only usable after the constructor's
     * inflate call.
     */
    private val overlapImagesView by bindView<OverlapImagesView>(R.id.overlap_images)

    constructor(context: Context) : super(context) {
        // Every constructor inflates the same layout and hides the view, so nothing shows until
        // bindAttention finds data.
        View.inflate(context, R.layout.user_profile_common_attention, this)
        visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.user_profile_common_attention, this)
        visibility = View.GONE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.user_profile_common_attention, this)
        visibility = View.GONE
    }

    fun bindAttention(userProfileCommonAttention: UserProfileCommonAttention, user: User) {
        //没有任何数据，直接返回
        if (userProfileCommonAttention.desc == null && userProfileCommonAttention.users == null) {
            // The view stays hidden, and no tracking event is sent.
            return
        }
        visibility = View.VISIBLE

        setDetailText(userProfileCommonAttention)
        setOverlapIcon(userProfileCommonAttention)

        //埋点
        val trackEvent = TrackEvent(2700, 33)
        // Each successful bind reports one event that carries the bound user's id.
        trackEvent.addProperty("uid", user.userId.toString())
        EventFacade.report(trackEvent)
    }

    /**
     * 设置头像icon区域
     */
    private fun setOverlapIcon(userProfileCommonAttention: UserProfileCommonAttention) {
        // Type 1 shows the followers' avatars, type 2 shows one fixed stock icon, and any other
        // type leaves the icon area untouched.
        if (userProfileCommonAttention.type == 1) {
            val avatarUrls = collectAvatarUrls(userProfileCommonAttention)
            if (avatarUrls.size > 0) {
                overlapImagesView.setImagesNum(userProfileCommonAttention.users.size)
                overlapImagesView.setImagesUrls(avatarUrls)
                overlapImagesView.layoutImages(12f, 18f, true)
            }
        } else if (userProfileCommonAttention.type == 2) {
            //关注了某支股票，显示股票的图标
            overlapImagesView.setImagesNum(1)
            val avatarUrls = ArrayList<String>()
            // A single empty entry makes the view fall back to the drawable passed to
            // layoutImagesWithDefault.
            avatarUrls.add("")
            overlapImagesView.setImagesUrls(avatarUrls)
            overlapImagesView.layoutImagesWithDefault(12f, 18f, true, R.drawable.icon_userprofile_tip_stock)
        }
    }

    private fun collectAvatarUrls(attention: UserProfileCommonAttention): ArrayList<String> {
        val images = ArrayList<String>()
        // Returns an empty list when users is null or empty, which makes setOverlapIcon skip the
        // avatar layout.
        if (attention.users != null && attention.users.size > 0) {
            for (user in attention.users) {
                if (!TextUtils.isEmpty(user.profileDefaultImageUrl)) {
                    images.add(user.profileDefaultImageUrl)
                } else {
                    //缺省插入头像
                    images.add("")
                }
            }
        }
        return images
    }

    private fun setDetailText(userProfileCommonAttention: UserProfileCommonAttention) {
        // A null or empty desc becomes an empty string before it reaches the view.
        val desc = if (TextUtils.isEmpty(userProfileCommonAttention.desc)) {
            ""
        } else {
            userProfileCommonAttention.desc
        }
        val color = ResourceUtil.getThemeColor(R.attr.attr_my_viewpager_indicator_color, context.theme)
        overlapImagesView.setDetailInfo(desc, 13f, color)
    }
}
