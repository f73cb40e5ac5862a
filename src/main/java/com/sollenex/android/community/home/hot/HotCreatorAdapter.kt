/*
 * Shows a list of creators as rows, each with an avatar, a name, a description, a verification
 * icon and a follow button. The adapter casts each item to User and binds its fields, with one
 * case: the first verified flag's description, when present, replaces the user's own description.
 * Tapping a row opens the profile screen and reports a tracking event. Tapping the follow button
 * calls toggleFollow, which sends a follow or unfollow request based on the user's current state.
 * While that request is in flight, pendingFollow holds the user's id so that repeat taps are
 * dropped.
 */
package com.sollenex.android.community.home.hot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rensara.framework.image.view.NetImageView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.util.DialogHelper
import com.sollenex.android.base.util.ImageLoader
import com.sollenex.android.commonui.widget.XmlCustomTextView
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.community.UserProfileActivity
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.common.net.RequestResult2

class HotCreatorAdapter(private val context: Context) : BaseQuickAdapter<Any, HotCreatorAdapter.CreatorViewHolder>(R.layout.item_hot_creator) {
    /**
     * Holds the user ids with a follow or unfollow request in flight. Both response callbacks
     * remove the id, so the next tap can send a new request.
     */
    private val pendingFollow = HashSet<Any?>()

    public override fun convert(holder: CreatorViewHolder?, item: Any?) {
        // The list must hold only User or null items, because any other item type makes this cast
        // throw ClassCastException.
        bindCreator(holder, item as User?)
    }

    protected fun bindCreator(holder: CreatorViewHolder?, user: User?) {
        if (user != null) {
            // An empty profileDefaultImageUrl means the avatar gets an empty url. Otherwise
            // profileImageWidth_100 is used.
            val url = if (TextUtils.isEmpty(user.profileDefaultImageUrl)) "" else user.profileImageWidth_100
            ImageLoader.loadImage(holder?.avatarImage, url)
            holder?.nameView?.text = user.screenName
            holder?.descView?.text = user.description
            // Hidden first because holders are recycled. The icon becomes visible again only if
            // loadVerifiedIcon reports success for this user's first flag.
            holder?.verifiedImage?.visibility = View.GONE
            val flags = user.verifiedFlags
            if (flags != null && !flags.isEmpty()) {
                val loaded = ImageLoader.loadVerifiedIcon(holder?.verifiedImage, flags[0], 20f)
                if (loaded) {
                    holder?.verifiedImage?.visibility = View.VISIBLE
                }
                if (flags[0] != null && !TextUtils.isEmpty(flags[0].verifiedDescription)) {
                    holder?.descView?.text = flags[0].verifiedDescription
                }
            }
            applyFollowState(holder?.followButton, user.following)
            holder?.followButton?.tag = user
            // The lambda captures this bound user, so rebinding a recycled holder replaces it with
            // the new row's user.
            holder?.followButton?.setOnClickListener { toggleFollow(holder, user) }

            holder?.itemView?.setOnClickListener {
                val intent = Intent()
                intent.setClass(context, UserProfileActivity::class.java)
                intent.putExtra("extra_user", user as Parcelable)
                context.startActivity(intent)
                val event = TrackEvent(3700, 8)
                event.addProperty("author_id", user.userId.toString())
                // The position is read when the row is clicked, not when it is bound, so it
                // matches the row's current place in the list.
                event.addProperty("pos", holder.adapterPosition.toString())
                EventFacade.report(event)
            }
        }
    }

    /**
     * Each view is looked up once, when the holder is built. Because of the `!!` casts, the row
     * layout must contain all five ids or construction throws.
     */
    class CreatorViewHolder(view: View?) : BaseViewHolder(view) {
        val avatarImage: NetImageView = view!!.findViewById<NetImageView>(R.id.creator_image)!!
        val verifiedImage: NetImageView = view!!.findViewById<NetImageView>(R.id.verified_type)!!
        val nameView: TextView = view!!.findViewById<TextView>(R.id.name_tv)!!
        val descView: TextView = view!!.findViewById<TextView>(R.id.desc_tv)!!
        val followButton: XmlCustomTextView = view!!.findViewById<XmlCustomTextView>(R.id.follow_btn)!!
    }

    /**
     * The selected state goes with the label, so the button's look and text change together.
     */
    private fun applyFollowState(button: XmlCustomTextView?, following: Boolean) {
        if (following) {
            button?.text = "已关注"
            button?.isSelected = true
        } else {
            button?.text = "关注"
            button?.isSelected = false
        }
    }

    private fun toggleFollow(holder: CreatorViewHolder?, user: User) {
        val listener = object : ResponseListener<RequestResult2> {
            override fun onResponse(response: RequestResult2) {
                pendingFollow.remove(user.userId)
                if (response.success) {
                    // This check reads the state from before the flip below. Not following means
                    // the request just sent was a follow, and only that case reports tracking
                    // event 29.
                    if (!user.isFollowing) {
                        if (context is Activity) {
                            SNBNoticeManager.showToast(context, 3, R.string.follow_success)
                            val event = TrackEvent(3700, 29)
                            event.addProperty("author_id", user.userId.toString())
                            // If holder is null, this records the text "null".
                            event.addProperty("pos", holder?.adapterPosition.toString())
                            EventFacade.report(event)
                        }
                    } else {
                        if (context is Activity) {
                            SNBNoticeManager.showToast(context, 3, R.string.cancel_follow_success)
                        }
                    }
                    // The flip happens only on success. For example, following=false plus a
                    // successful follow response gives true.
                    user.isFollowing = !user.isFollowing
                    // The button is redrawn only if its tag is still this user, so a recycled row
                    // now showing someone else keeps its own state.
                    if (holder?.followButton?.tag === user) {
                        applyFollowState(holder.followButton, user.following)
                    }
                } else {
                    DialogHelper.showMessageDialog(response.message, context as Activity)
                }
            }

            override fun onErrorResponse(exception: SNBFClientException) {
                // The follow flag is not changed on error; only the pending slot is freed so the
                // user can retry.
                pendingFollow.remove(user.userId)
                DialogHelper.showErrorDialog(exception, context as Activity)
            }
        }

        // The request is picked from local state; taps before a response are ignored.
        if (!pendingFollow.add(user.userId)) {
            return
        }
        // The request is chosen from isFollowing, the same flag that onResponse flips.
        if (user.isFollowing) {
            ApiManager.getHttpClient().unfollow(user.userId, listener)
        } else {
            ApiManager.getHttpClient().follow(user.userId, listener)
        }
    }

}
