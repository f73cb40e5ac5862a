/*
 * Binds one relay entry of a status to a list row. It loads the relay user's avatar, decorates the
 * name when that user wrote the status or follows and is followed back, and shows an optional
 * remark and the verified icons. It then sets the relay time and the description, both scaled from
 * the given font size.
 */
package com.sollenex.android.community.status.report

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.CommentRewardHelper
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.SNBHtmlUtil
import com.sollenex.android.base.util.TextEllipsisUtils
import com.sollenex.android.commonui.text.TextSizeUtil
import com.sollenex.android.common.widget.SnowBallTextView
import com.sollenex.android.common.widget.UserVerifiedIconsView
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.StatusRelay
import com.sollenex.gear.util.DateUtil

import java.util.Date
import java.util.Locale

class RelayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The `!!` makes construction throw a NullPointerException at once if the inflated row lacks
     * any of these ids.
     */
    private val profileImage: NetImageView = itemView.findViewById(R.id.comment_profileImage)!!
    private val screenName: TextView = itemView.findViewById(R.id.screen_name)!!
    private val remark: TextView = itemView.findViewById(R.id.user_remark)!!
    private val verifiedIconsView: UserVerifiedIconsView = itemView.findViewById(R.id.verified_icons_view)!!
    private val descriptionText: SnowBallTextView = itemView.findViewById(R.id.description_text)!!
    private val createdAt: TextView = itemView.findViewById(R.id.created_at)!!
    private val userLayout: RelativeLayout = itemView.findViewById(R.id.user_layout)!!

    /**
     * When relay.user is null, the avatar, name, remark and verified views are left untouched, and
     * only the time and description are set.
     */
    fun bind(relay: StatusRelay.Relay, status: Status, fontSize: Int) {
        relay.user?.let { user ->
            ImageLoader.load(profileImage, user.profileImageWidth_100)
            // The author case is checked first, so an author who is also a mutual follow gets the
            // author postfix, not the friend postfix.
            when {
                user.userId == status.userId -> {
                    val name = user.screenName + CommentRewardHelper.authorPostfix()
                    screenName.text = SNBHtmlUtil.fromHtml(name, itemView.context, screenName)
                }
                user.isFollowMe && user.isFollowing -> {
                    val name = user.screenName + CommentRewardHelper.friendPostfix()
                    screenName.text = SNBHtmlUtil.fromHtml(name, itemView.context, screenName)
                }
                else -> {
                    // The row width is the one from the last layout pass, and is 0 before the row
                    // has ever been laid out.
                    screenName.text = TextEllipsisUtils.formatScreenName(user, Date(relay.createdAt), itemView.width)
                }
            }
            // TextUtils.isEmpty treats both null and "" as empty. The remark view is hidden in
            // that case, so a recycled row does not keep an earlier remark.
            if (!TextUtils.isEmpty(user.remark)) {
                // For example, a remark of abc is shown as (abc).
                remark.text = String.format(Locale.CHINA, "(%s)", user.remark)
                remark.visibility = View.VISIBLE
            } else {
                remark.visibility = View.GONE
            }

            // The icons get whatever width the user layout has left beside the name, from the last
            // measure pass; for example, 600 - 250 = 350 px.
            val maxWidth = userLayout.measuredWidth - screenName.measuredWidth
            verifiedIconsView.setMaxWidth(maxWidth)
            verifiedIconsView.setVerifiedTypes(user.verifiedFlags)
            verifiedIconsView.visibility = View.VISIBLE
        }

        // createdAt is passed to Date(long), so it is read as epoch milliseconds.
        createdAt.text = DateUtil.formatTime(Date(relay.createdAt), itemView.context)
        // The same fontSize sets both the HTML size here and the plain text size on the next line.
        descriptionText.text = SNBHtmlUtil.fromHtmlSized(relay.description, itemView.context, true, TextSizeUtil.getHtmlSize(fontSize))
        descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizeUtil.getTextSize(fontSize))
    }

    companion object {}
}
