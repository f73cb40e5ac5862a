/*
 * Shows a bottom dialog that lists users in a vertical RecyclerView, capped at half the screen
 * height, and keeps each row's follow state current. The (Activity, List<User>?) constructor
 * stores the data. onCreate inflates the layout, sets the list height and calls init, which builds
 * the adapter. While the dialog is attached to a window, a local broadcast receiver takes
 * follow-status updates and passes the user from each intent to the adapter.
 */
package com.sollenex.android.live.superplayer.comments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.base.util.DensityUtils
import com.sollenex.android.commonui.widget.BottomDialog
import com.sollenex.android.community.model.User
import com.sollenex.android.live.superplayer.comments.adapter.LiveUserGuestIntroducedAdapter
import com.sollenex.android.stockchart.view.MaxHeightRecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class LiveUserGuestIntroducedDialog : BottomDialog {
    private var adapter: LiveUserGuestIntroducedAdapter? = null
    private val mRclist: MaxHeightRecyclerView by bindView(R.id.mRclist)
    private var users: List<User>? = null
    private var activity: Activity? = null
    private val mFollowStatusUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads the User under the "extra_user" key, so the sender must use that same key.
            val user = intent.getParcelableExtra<User>("extra_user")
            if (user != null) {
                // The ?. drops the update while adapter is still null, which is before init has
                // built it.
                adapter?.updateUserState(user)
            }
        }
    }

    constructor(context: Context) : super(context) {}
    constructor(context: Context, theme: Int) : super(context, theme) {}
    /**
     * This is the only constructor that sets activity and users, and init needs activity.
     */
    constructor(activity: Activity, users: List<User>?) : super(activity) {
        this.activity = activity
        this.users = users
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context, cancelable, cancelListener
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_user_guest_introduced_dialog)
        // This sets the list's height to half the screen height, so a 1920 px screen gives 960 px.
        mRclist.getLayoutParams().height = DensityUtils.getScreenHeight(context)/2
        init()
    }

    fun init() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRclist.setLayoutManager(layoutManager)
        // The !! throws if the dialog was built with any other constructor. A null users list is
        // passed through as it is.
        adapter = LiveUserGuestIntroducedAdapter(activity!!, users)
        mRclist.setAdapter(adapter)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only broadcasts with this action reach the receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(mFollowStatusUpdateReceiver,
                IntentFilter("intent_action_follow_status_update"))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Undoes the registration in onAttachedToWindow(), so the receiver stops getting follow updates once the
        // dialog is detached.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mFollowStatusUpdateReceiver)
    }
}
