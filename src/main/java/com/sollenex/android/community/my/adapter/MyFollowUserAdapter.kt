/*
 * Binds followed users into list rows: convert passes each User to convertUser, which fills the
 * name, avatar, description, mutual-follow badge and verified icon in a FollowUserHolder.
 * buildDescription chooses the text under the name. When the user has no description, it falls
 * back to a region and counters line. The clickable flag is set through setClickable before rows
 * are bound, and it decides whether convertUser attaches a row click that opens
 * UserProfileActivity with the user as a Parcelable extra.
 */
package com.sollenex.android.community.my.adapter

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.User

class MyFollowUserAdapter(private val context: Context) :
        BaseQuickAdapter<User, MyFollowUserAdapter.FollowUserHolder>(R.layout.item_list_my_follow) {

    /**
     * Read on each bind, so changing it only affects rows bound afterwards.
     */
    private var clickable = true

    protected override fun convert(helper: FollowUserHolder, item: User) {
        convertUser(helper, item)
    }

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    protected fun convertUser(helper: FollowUserHolder, user: User) {
        ImageLoader.loadProfileImage(helper.profileImage, user.profileImageWidth_100)

        val name = user.getScreenName()
        // A null or empty screen name shows a fixed prefix followed by the user id instead.
        if (name == null || name.length == 0) {
            helper.userName.setText("用户 " + user.getUserId())
        } else {
            helper.userName.setText(user.getScreenName())
        }
        helper.signature.setText(buildDescription(user))
        // Shown only when both follow flags are true, and INVISIBLE rather than GONE keeps the
        // badge's space in the row.
        helper.followEachOther.visibility = if (user.isFollowMe && user.isFollowing) View.VISIBLE else View.INVISIBLE

        // Hidden first so a row reused from another user doesn't keep that user's icon. Only the
        // first verified flag is tried, at size 14, and the icon appears only when
        // loadVerifiedIcon returns true.
        helper.verifiedType.visibility = View.GONE
        val flags = user.getVerifiedFlags()
        if (flags != null && flags.size > 0) {
            if (ImageLoader.loadVerifiedIcon(helper.verifiedType, flags[0], 14F)) {
                helper.verifiedType.visibility = View.VISIBLE
            }
        }

        if (!clickable) {
            return
        }

        helper.root.setOnClickListener {
            val intent = Intent(context, UserProfileActivity::class.java)
            intent.putExtra("extra_user", user as Parcelable)
            context.startActivity(intent)
        }
    }

    private fun buildDescription(user: User): CharSequence {
        // A non-empty new verified description wins, otherwise the plain description is used. If
        // parsing it as HTML throws, the raw string is shown unparsed.
        val description = if (!TextUtils.isEmpty(user.getNewVerifiedDescription()))
            user.getNewVerifiedDescription()
        else
            user.getDescription()
        var desc: CharSequence?
        try {
            desc = Html.fromHtml(description)
        } catch (e: Exception) {
            desc = description
        }

        // Without a description, show the region and the user's counters instead
        if (desc == null || desc.length == 0) {
            var region = ""
            // Province and city are each skipped when null or equal to one of the placeholder
            // resource strings, and they are joined with no separator. For province "A" and city
            // "B" the prefix becomes "AB, ", and with neither it stays empty.
            run {
                val province = user.getProvince()
                if (province != null && province != context.getString(R.string.province_other) &&
                        province != context.getString(R.string.city_unknow) &&
                        province != context.getString(R.string.province_default)
                ) {
                    region = province
                }
                val city = user.getCity()
                if (city != null && city != context.getString(R.string.city_default_value) &&
                        city != context.getString(R.string.city_unlimited) &&
                        city != context.getString(R.string.city_unknow)
                ) {
                    region = region + city
                }
                if (region.isNotEmpty()) {
                    region += ", "
                }
            }
            desc = region + context.getString(
                    R.string.user_desc_others,
                    user.getStatusesCount().toString(),
                    user.getFollowersCount().toString(),
                    user.getFriendsCount().toString()
            )
        }
        return desc
    }

    class FollowUserHolder(itemView: View) : BaseViewHolder(itemView) {
        val userName: SnowBallTextView = itemView.findViewById<SnowBallTextView>(R.id.name)!!
        val signature: SnowBallTextView = itemView.findViewById<SnowBallTextView>(R.id.signature)!!
        val profileImage: NetImageView = itemView.findViewById<NetImageView>(R.id.profileImage)!!
        val verifiedType: NetImageView = itemView.findViewById<NetImageView>(R.id.verified_type)!!
        val followEachOther: TextView = itemView.findViewById<TextView>(R.id.follow_each_other)!!
        val root: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.root)!!
    }
}
