/*
 * Provides the bottom bar of the comment detail screen, which offers a way to reply. Each
 * constructor inflates the same layout into this view. bind sets the hint to reply to the
 * comment's author and attaches a click listener. When tapped, the listener reports a tracking
 * event, runs phone-binding verification, and then opens the reply screen for the comment and
 * status.
 */
package com.sollenex.android.community.status.commentdetail.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.CommentRewardHelper
import com.sollenex.android.commonui.theme.ThemeManager
import com.sollenex.android.community.PhoneBindingHelper
import com.sollenex.android.community.model.Comment
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

import java.util.Locale

class CommentDetailBottomMenu : FrameLayout {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.comment_detail_bottom_menu, this)
        ThemeManager.getInstance().isNightModeLegacy(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.comment_detail_bottom_menu, this)
        ThemeManager.getInstance().isNightModeLegacy(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.comment_detail_bottom_menu, this)
        ThemeManager.getInstance().isNightModeLegacy(context)
    }

    /**
     * bindView finds these views by id, so the layout inflated in every constructor must contain
     * both ids.
     */
    private val writeCommentView: RelativeLayout by bindView(R.id.bottom_menu_write_comment)
    private val commentHintView: TextView by bindView(R.id.bottom_menu_comment_hint)

    fun bind(s: Status, c: Comment) {
        // If the comment has no user, the hint keeps the text from the layout.
        if (c.user != null) {

            // For example, a screenName of "abc" gives the hint "回复@abc".
            val hint = String.format(Locale.CHINA, "回复@%s", c.user!!.screenName)
            commentHintView.text = hint
        }
        // Until bind has run, tapping the write area does nothing, because no listener is
        // attached.
        writeCommentView.setOnClickListener(WriteCommentClickListener(this, c, s))
    }

    /**
     * Holds the menu, the comment and the status, so a tap can open a reply to that exact comment.
     */
    class WriteCommentClickListener(val commentMenu: CommentDetailBottomMenu?, val c: Comment?, val status: Status) : View.OnClickListener {

        override fun onClick(view: View) {
            EventFacade.report(TrackEvent(1703, 0))
            val phoneBindingHelper = PhoneBindingHelper("uc_se_app_comment_action")
            // The menu's context must be an Activity, and the reply opens only once
            // verifyPhoneThen invokes this callback.
            phoneBindingHelper.verifyPhoneThen(commentMenu?.context as Activity) {
                CommentRewardHelper.openPostReply(c, status, commentMenu!!.context)
            }
        }
    }
}
