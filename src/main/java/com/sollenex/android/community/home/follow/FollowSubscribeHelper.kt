/*
 * Collects the follow page's follow requests, subscribe-button handling, notices and tracking
 * events in one singleton. Follow requests go through the shared HTTP client, carrying the
 * account's tokenTime and the target id. The button helpers read the label text to decide the
 * direction and rewrite it when a response arrives. Preference values limit how often the bubble
 * and the success dialog appear. One start time is shared by every caller of the page timer, so
 * startPageTimer must come before stopPageTimer for a duration to be reported.
 */
package com.sollenex.android.community.home.follow

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.commonui.notice.SNBNoticeManager
import com.sollenex.android.commonui.widget.AlertDialogBuilder
import com.sollenex.android.community.model.FollowPersonBean
import com.sollenex.android.community.model.User
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.gear.account.AccountSession as SNBAccountManager
import com.sollenex.temp.AppBaseActivity
import com.rensara.framework.log.debug.LogManager

object FollowSubscribeHelper {

    /**
     * Start of the current page visit in epoch milliseconds; 0 means no timer is running, which
     * stopPageTimer checks before reporting.
     */
    private var pageStartTime = 0L

    @JvmStatic
    fun followUser(target: User, listener: ResponseListener<Boolean>) {
        // Sends the request without a type; showSubscribeButton reads the Boolean this kind of
        // request returns as the current subscribe state.
        ApiManager.getHttpClient().requestFollow(SNBAccountManager.getInstance().tokenTime, target.userId, listener)
    }

    @JvmStatic
    fun followUser(target: User, follow: Boolean, listener: ResponseListener<Boolean>) {
        // 1 关注，2取消关注
        val type = if (follow) 1 else 2
        ApiManager.getHttpClient().requestFollowType(SNBAccountManager.getInstance().tokenTime, target.userId, type, listener)
    }

    @JvmStatic
    fun showSubscribeBubble(bubbleView: ViewGroup) {
        // The bubble is shown only while the flag reads false, and the flag is set right after, so
        // a later call that reads it back as true leaves the bubble untouched.
        val hasShowed = SnowballPrefs.getEditor().getBoolean("follow_subscribe_bubble_showed", false)
        if (!hasShowed) {
            bubbleView.visibility = View.VISIBLE
            SnowballPrefs.getEditor().putBoolean("follow_subscribe_bubble_showed", true)
        }
    }

    @JvmStatic
    fun showSubscribeTips(activity: AppCompatActivity, subscribed: Boolean) {
        if (subscribed) {
            // With counts 0, 1 and 2 the dialog appears and the counter becomes 1, 2 and 3; from 3
            // on only a toast is shown.
            val count = SnowballPrefs.getEditor().getInt("follow_subscribe_tips_count", 0)
            if (count < 3) {
                SnowballPrefs.getEditor().putInt("follow_subscribe_tips_count", count + 1)
                AlertDialogBuilder.DialogBuilder.create(activity)
                        .title(activity.getString(R.string.subscribe_success))
                        .message(activity.getString(R.string.subscribe_success_tips))
                        .positiveButton("知道了", null)
                        .show()
            } else {
                SNBNoticeManager.showToast(activity, 3, activity.getString(R.string.subscribe_success))
            }
        } else {
            // A failed subscribe always gets a toast, never the dialog, and leaves the counter
            // unchanged.
            SNBNoticeManager.showToast(activity, 1, activity.getString(R.string.subscribe_failure))
        }
    }

    @JvmStatic
    fun showUnsubscribeNotice(activity: AppCompatActivity, subscribed: Boolean) {
        if (subscribed) {
            SNBNoticeManager.showToast(activity, 1, activity.getString(R.string.unsubscribe_news_success))
        } else {
            SNBNoticeManager.showToast(activity, 4, activity.getString(R.string.unsubscribe_news_failure))
        }
    }

    @JvmStatic
    fun isNotLoggedIn(): Boolean {
        // True when the account session is not anonymous, which is the only case in which
        // showSubscribeButton shows the button.
        return !SNBAccountManager.getInstance().getIsAnonymous()
    }

    @JvmStatic
    fun showSubscribeButton(parent: View, userId: Long) {
        // An id of -1 and an id equal to the account's tokenTime both return early, leaving the
        // button in whatever visibility the layout gave it.
        if (userId == -1L) return

        if (userId == SNBAccountManager.getInstance().getTokenTime()) {
            return
        }

        if (isNotLoggedIn()) {
            // Both views must exist under parent, otherwise the !! throws NullPointerException.
            val subscribeView = parent.findViewById<View>(R.id.subscribe)!!
            subscribeView.visibility = View.VISIBLE
            val textView = parent.findViewById<TextView>(R.id.tv_subscribe)!!
            // The label is set only on success; an error leaves the layout's text, and
            // bindSubscribeButton later picks the direction from that text.
            requestFollow(userId, object : ResponseListener<Boolean> {
                override fun onErrorResponse(error: SNBFClientException?) {
                }

                override fun onResponse(response: Boolean) {
                    if (response) {
                        textView.text = parent.resources.getText(R.string.unsubscribe_news)
                    } else {
                        textView.text = parent.resources.getText(R.string.subscribe_news)
                    }
                }
            })
        }
    }

    @JvmStatic
    fun bindSubscribeButton(parent: View, userId: Long) {
        val subscribeView = parent.findViewById<View>(R.id.subscribe)!!
        subscribeView.visibility = View.VISIBLE
        val textView = parent.findViewById<TextView>(R.id.tv_subscribe)!!
        val subscribeText = parent.resources.getText(R.string.subscribe_news)
        // If the label shows the subscribe_news text, the tap subscribes (type 1); any other text
        // unsubscribes (type 2).
        val subscribed = textView.text == subscribeText
        requestFollow(userId, subscribed, object : ResponseListener<Boolean> {

            override fun onResponse(response: Boolean) {
                // For a subscribe, true means now subscribed; for an unsubscribe, true means
                // success, so the state is negated. Either way the label flips only when the
                // request succeeded.
                var isSubscribed = response
                if (subscribed) {
                    // parent.context must be an AppBaseActivity on this path and an
                    // AppCompatActivity on the unsubscribe path, or the cast throws
                    // ClassCastException.
                    showSubscribeTips(parent.context as AppBaseActivity, response)
                } else {
                    isSubscribed = !response
                    showUnsubscribeNotice(parent.context as AppCompatActivity, response)
                }

                if (isSubscribed) {
                    textView.text = parent.resources.getText(R.string.unsubscribe_news)
                } else {
                    textView.text = parent.resources.getText(R.string.subscribe_news)
                }
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                LogManager.error(error)
                // API errors with the two listed codes get their own toasts, and other API codes
                // are only logged. A non-API failure shows the failure toast only when
                // unsubscribing. The label is never changed on error.
                if (error is SNBFApiError) {
                    if (error.errorCode == "22014") {
                        val activity = parent.context as Activity
                        SNBNoticeManager.showToast(activity, 4, activity.getString(R.string.subscribed))
                    } else if (error.errorCode == "22015") {
                        val activity = parent.context as Activity
                        SNBNoticeManager.showToast(activity, 4, activity.getString(R.string.subscribe_off))
                    }
                } else {
                    if (!subscribed) {
                        showUnsubscribeNotice(parent.context as AppCompatActivity, false)
                    }
                }
            }
        })
    }

    /**
     * Private copies of the followUser overloads that take a raw id, used by the button helpers.
     */
    private fun requestFollow(userId: Long, listener: ResponseListener<Boolean>) {
        ApiManager.getHttpClient().requestFollow(SNBAccountManager.getInstance().tokenTime, userId, listener)
    }

    private fun requestFollow(userId: Long, follow: Boolean, listener: ResponseListener<Boolean>) {
        // 1 关注，2取消关注
        val type = if (follow) 1 else 2
        ApiManager.getHttpClient().requestFollowType(SNBAccountManager.getInstance().tokenTime, userId, type, listener)
    }

    @JvmStatic
    fun logSubscribeTap() {
        // Each of these log methods reports one fixed TrackEvent without properties.
        EventFacade.report(TrackEvent(1300, 41))
    }

    @JvmStatic
    fun logUnsubscribeTap() {
        EventFacade.report(TrackEvent(1300, 42));
    }

    @JvmStatic
    fun logSubscribeTip() {
        EventFacade.report(TrackEvent(2700, 43))
    }

    @JvmStatic
    fun logSubscribeSuccess() {
        EventFacade.report(TrackEvent(1300, 43));
    }

    @JvmStatic
    fun logUnsubscribeSuccess() {
        EventFacade.report(TrackEvent(1300, 44));
    }

    @JvmStatic
    fun logUnsubscribeFailure() {
        EventFacade.report(TrackEvent(2700, 44))
    }

    @JvmStatic
    fun logFollowList(list: List<FollowPersonBean>) {
        val event = TrackEvent(1300, 45)
        // Appends each user id, followed by ";" unless the entry equals the list's last element. A
        // null user appends "null", and an empty list reports an empty uid.
        val sb = StringBuilder()
        for (i in list.indices) {
            sb.append(list[i].user?.userId)
            if (list.get(list.size - 1) != list.get(i)) {
                sb.append(";")
            }
        }
        event.addProperty("uid", sb.toString())
        EventFacade.report(event)
    }

    @JvmStatic
    fun logFollowPageShow() {
        EventFacade.report(TrackEvent(1300, 46))
    }

    @JvmStatic
    fun startPageTimer() {
        // A second call before stopPageTimer overwrites the start, so only the latest start is
        // measured.
        pageStartTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun stopPageTimer() {
        if (pageStartTime == 0L) {
            return
        }

        // Example: a start at 1000 and a stop at 4500 report duration "3500". The reset to 0
        // afterwards makes a second stop without a new start report nothing.
        val duration = System.currentTimeMillis() - pageStartTime
        val event = TrackEvent(1300, 48)
        event.addProperty("duration", duration.toString())
        EventFacade.report(event)
        pageStartTime = 0L
    }

    @JvmStatic
    fun logStatusView(authorId: Long, statusId: Long) {
        val event = TrackEvent(1300, 49)
        event.addProperty("author_id", authorId.toString())
        event.addProperty("status_id", statusId.toString())
        EventFacade.report(event)
    }
}
