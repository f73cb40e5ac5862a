/*
 * Shows a comment card's header: the author's avatar, screen name and a time label, and opens the
 * author's page when the avatar or name is tapped. bind() stores the comment that the debounced
 * click listener reads later, so it must run before any tap. The time label uses the edit time,
 * prefixed with a fixed label, when there is one, and otherwise the creation time, or an empty
 * string if that is null.
 */
package com.sollenex.android.community.timeline.view.comment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.util.IntentFactory
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.base.util.TextEllipsisUtils
import com.sollenex.android.common.listener.DebouncedClickListener
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.Comment
import com.sollenex.gear.util.DateUtil

class CommentCardHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private lateinit var comment: Comment

    var userName: TextView
    var createdAt: TextView
    var profileImage: NetImageView
    var nameLayout: LinearLayout

    init{
        View.inflate(getContext(), R.layout.card_header_my_comment, this)
        // Each non-null assertion throws during construction if the inflated layout lacks that id.
        userName = findViewById<TextView>(R.id.userName)!!
        createdAt = findViewById<TextView>(R.id.created_at)!!
        profileImage = findViewById<NetImageView>(R.id.profileImage)!!
        nameLayout = findViewById<LinearLayout>(R.id.name_layout)!!
    }

    fun bind(comment: Comment) {
        this.comment = comment

        ImageLoader.loadAvatar(profileImage, comment.user)

        // Uses the view's current width, which is 0 when bind runs before the first layout pass.
        userName.text = TextEllipsisUtils.formatScreenName(comment.user, comment.createdAt, width)

        // An editedAt whose time is 0 counts as not edited, so the creation time is shown instead.
        var dateStr =
                if (comment.editedAt != null && comment.editedAt.time != 0L) {
                    "修改于 " + DateUtil.formatDateInSnowBall(comment.editedAt, getContext())
                } else {
                    formatCreatedAt(comment)
                }

        createdAt.text = dateStr

        profileImage.setOnClickListener(profileClickListener)
        nameLayout.setOnClickListener(profileClickListener)

    }

    /**
     * Returns an empty string when createdAt is null, so the label is cleared rather than left
     * with old text.
     */
    private fun formatCreatedAt(comment: Comment): String {
        var createdAt:String?
        if (comment.createdAt != null) {
            createdAt = DateUtil.formatDateInSnowBall(comment.createdAt, getContext())
        } else {
            createdAt = ""
        }

        return createdAt

    }

    private val profileClickListener = object : DebouncedClickListener() {

        override fun onSafeClick(v: View) {
            val intent = Intent()
            val user = comment.user
            // A comment without a user makes the tap do nothing.
            if (user == null)
                return
            // User ids 0 and -1 go to a symbol page built from the user's symbol instead of a
            // profile page.
            if (user.getUserId() == 0L || user.getUserId() == -1L) {
                val intent = IntentFactory.createSymbolIntent(context, ImageLoader.getSymbolFromUser(user))
                context.startActivity(intent)
            } else {
                intent.setClass(context, UserProfileActivity::class.java)
                // Starting for a result with request code 6 needs context to be an Activity, since
                // the cast fails otherwise.
                intent.putExtra("extra_user", user as Parcelable)
                (context as Activity).startActivityForResult(intent, 6)
            }
        }
    }
}
