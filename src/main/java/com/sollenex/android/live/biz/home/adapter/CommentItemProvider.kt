/*
 * Binds one live-room comment to a text bubble in the comment list and opens the sender's profile
 * when it is tapped. The text and its colour come from status and textType, through a lazily
 * created CommentMessageParse. The bubble is a fresh rounded GradientDrawable, outlined only for
 * some message types. A tap on a message with a positive uid disables the view, requests the user
 * over HTTP and shows a LiveUserInfoDialog, and both response paths enable the view again.
 */
package com.sollenex.android.live.biz.home.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.commonui.theme2.DisplayUtils
import com.sollenex.android.community.model.User
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.common.utils.DensityUtil
import com.sollenex.android.live.biz.home.LiveRoomNavigator
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.superplayer.comments.LiveUserInfoDialog
import com.sollenex.android.live.superplayer.utils.CommentMessageParse

class CommentItemProvider : BaseItemProvider<LiveMessage2, BaseViewHolder>() {

    /**
     * Created on first access from the mContext in place at that time, then reused for every later
     * bind.
     */
    private val messageParseLazy = lazy {
        CommentMessageParse(mContext)
    }

    /**
     * One density-independent pixel converted to pixels, used as the stroke width of outlined
     * bubbles and computed only once.
     */
    private val width1dpLazy = lazy {
        DensityUtil.dip2px(mContext, 1f)
    }

    /**
     * Matches the type LiveCommentsAdapter returns for every message, so this provider binds all
     * rows.
     */
    override fun viewType(): Int {
        return 0
    }

    override fun layout(): Int {
        return R.layout.item_comments_common_message
    }

    override fun convert(helper: BaseViewHolder, data: LiveMessage2, position: Int) {
        bindMessage(helper, data, position)
    }

    fun bindMessage(helper: BaseViewHolder, message: LiveMessage2, position: Int) {

        val textView = helper.getView<TextView>(R.id.tv_message)
        // Status 1 takes precedence over textType, and such a message shows its plain content text
        // in the dimmer colour.
        if (message.status == 1) {
            val content = message.content
            textView.text = content.text
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_99ffffff))
        } else {
            // Other textType values show the raw content text in white.
            when (message.textType) {
                0 -> {
                    textView.text = commentMessageParse.createSpannable(message)
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                }
                2 -> {
                    textView.text = commentMessageParse.createSpannableNameTo(message.screenName)
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_99ffffff))
                }
                else -> {
                    textView.text = message.content?.text
                    textView.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                }
            }
        }

        // A new drawable is built on each bind, so a stroke added for one message never carries
        // over to a recycled view.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = DisplayUtils.dipToPxFloat(13f)
        gradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.color_33161a22))

        // For example, type 1 with textType 0 gets the outline, while type 2 with textType 2, or
        // any type 0 message, does not.
        if (message.type == 1 || message.type == 2) {
            if (message.textType == 0) {
                gradientDrawable.setStroke(width1dp, ContextCompat.getColor(mContext, R.color.white_color_20))
            }
        }
        textView.background = gradientDrawable

        // A recycled view may still be disabled by an earlier message's pending request, so each
        // bind enables it again.
        textView.isEnabled = true
        textView.setOnClickListener {
            val uid = message.uid
            if (uid > 0) {
                // Blocks further taps while the request is pending, so repeated taps do not start
                // duplicate requests and dialogs.
                textView.isEnabled = false
                fetchUserInfo(textView, message)
            }
        }

    }

    private fun fetchUserInfo(view: View, message: LiveMessage2) {
        val httpClient = ApiManager.getHttpClient()
        httpClient.getUser(message.uid, object : ResponseListener<User> {
            override fun onResponse(user: User?) {
                if (user != null) {
                    // The dialog is built on an Activity, so the provider's context must be one
                    // here.
                    val mActivity = mContext as Activity
                    val dialog = LiveUserInfoDialog(mActivity, user, true)
                    dialog.setCancelDragEvent(false)
                    dialog.show()

                    LiveRoomNavigator.reportRoomEvent(8)
                }

                view.isEnabled = true
            }

            override fun onErrorResponse(e: SNBFClientException?) {
                view.isEnabled = true
            }
        })
    }

    val commentMessageParse by messageParseLazy

    val width1dp by width1dpLazy

}
