/*
 * Tracks whether live playback is on screen, in the full player view or a floating window, and
 * keeps login and connectivity receivers plus a room-state polling timer registered while either
 * is visible. The two update methods record their own flag and call dispatchState, which registers
 * or unregisters only when the combined active state changes. While active, a login broadcast
 * fetches the room owner's user and rebroadcasts it locally as a follow-status update. Each timer
 * tick queries the room state and posts a LiveMessage2 with a mapped op on EventBus. The room
 * detail must be set before activation, because the timer is only created at registration when a
 * live detail is present.
 */
package com.sollenex.android.live.biz.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.os.Parcelable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.community.model.User
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.live.biz.api.LiveApi
import com.sollenex.android.live.biz.model.LiveMessage2
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.gear.util.JsonFieldReader
import org.greenrobot.eventbus.EventBus

object LiveLifecycleWatcher {

    /**
     * The last dispatched combined state; receivers are registered exactly while this is true.
     */
    private var isActive = false

    /**
     * Playback counts as active if this flag or floatWindowVisible is true.
     */
    private var superPlayerViewVisible = false
    private var floatWindowVisible = false
    private var stateTimer: CountDownTimer? = null
    private var networkReceiver: NetWorkStateReceiver? = NetWorkStateReceiver()
    /**
     * Read later by the login receiver and by every timer tick, so a new detail set here is used
     * from the next event on.
     */
    private var liveRoomDetail: LiveRoomDetail? = null

    fun updateLiveRoomDetail(detail: LiveRoomDetail?) {
        liveRoomDetail = detail
    }

    fun updateSuperPlayerViewState(visible: Boolean) {
        superPlayerViewVisible = visible
        LogManager.debug("LiveLifecycleWatcher updateSuperPlayerViewState $visible")
        // Hiding one surface keeps things active while the other is visible, e.g. switching from
        // the player to the float window by showing the window first causes no re-registration.
        if (visible) {
            dispatchState(true)
        } else if (!floatWindowVisible) {
            dispatchState(false)
        }
    }

    fun updateFloatWindowState(visible: Boolean) {
        floatWindowVisible = visible
        LogManager.debug("LiveLifecycleWatcher updateFloatWindowState $visible")
        if (visible) {
            dispatchState(true)
        } else if (!superPlayerViewVisible) {
            dispatchState(false)
        }
    }

    private fun dispatchState(active: Boolean) {
        // This guard stops double registration and stops unregistering receivers that are not
        // registered, which Context.unregisterReceiver rejects with an exception.
        if (isActive != active) {
            LogManager.debug("LiveLifecycleWatcher 状态发生了改变$active")
            if (active) {
                registerReceivers()
            } else {
                unregisterReceivers()
            }
        }
        isActive = active
    }

    private fun registerReceivers() {
        startStateTimer()
        LocalBroadcastManager.getInstance(AppEngine.getInstance().context).registerReceiver(loginReceiver, IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"))
        networkReceiver?.resetLastChangeTime()
        // Registered on the application context, so it must be removed through the same context in
        // unregisterReceivers.
        AppEngine.getInstance().context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    private fun unregisterReceivers() {
        stopStateTimer()
        LocalBroadcastManager.getInstance(AppEngine.getInstance().context).unregisterReceiver(loginReceiver)
        AppEngine.getInstance().context.unregisterReceiver(networkReceiver)
    }

    // After a login, reloads the room owner's user data to refresh the follow state
    private val loginReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Skips the fetch when there is no room or the owner id is not positive.
            if (liveRoomDetail != null && liveRoomDetail!!.uid > 0L) {
                ApiManager.getHttpClient().getUser(liveRoomDetail!!.uid, FollowStatusCallback(context))
            }
        }
    }

    private class FollowStatusCallback(private val context: Context) : ResponseListener<User> {
        override fun onResponse(user: User?) {
            val intent = Intent("intent_action_follow_status_update")
            // The cast selects the Parcelable overload of putExtra; a null user is sent as a null
            // extra.
            intent.putExtra("extra_user", user as Parcelable?)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }

        /**
         * Errors are ignored, so no follow-status broadcast is sent.
         */
        override fun onErrorResponse(ex: SNBFClientException?) {}
    }

    private fun startStateTimer() {
        // Runs only if no timer exists and the room is live; 24 * 60 * 60 * 1000 = 86,400,000 ms
        // with a 10,000 ms interval allows at most 8,640 ticks.
        if (stateTimer == null && liveRoomDetail != null && liveRoomDetail!!.isLive) {
            stateTimer = LiveLifecycleWatcher.StateCheckTimer(24 * 60 * 60 * 1000L, 10 * 1000L).start()
        }
    }

    private fun stopStateTimer() {
        if (stateTimer != null) {
            stateTimer?.cancel()
        }
        // Cleared so that the next activation can create a fresh timer.
        stateTimer = null
    }

    // Polls the room state every 10 seconds for up to a day
    private class StateCheckTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Uses the current room code, so each tick follows the latest detail passed to
            // updateLiveRoomDetail.
            LiveApi.getInstance().queryRoomState(liveRoomDetail!!.roomCode, LiveStateCallback())
        }

        /**
         * Nothing happens after a day, and stateTimer stays set, so no new timer starts until the
         * watcher is deactivated and activated again.
         */
        override fun onFinish() {
        }

        private class LiveStateCallback : ResponseListener<JsonObject> {
            override fun onResponse(jsonObject: JsonObject?) {
                // A response without a data object posts nothing.
                if (jsonObject != null && jsonObject.has("data")) {
                    val jsonData = jsonObject.getAsJsonObject("data")
                    val state = JsonFieldReader.getInt(jsonData, "state")
                    val message = LiveMessage2()
                    // maps the room state to the message op code
                    val op = when (state) {
                        3 -> 3
                        5 -> 1
                        4 -> 2
                        6 -> 4
                        else -> 0
                    }
                    // For example, room state 5 gives op 1, and an unlisted state such as 7 gives
                    // op 0; the message is posted even when op is 0.
                    message.op = op
                    EventBus.getDefault().post(message)
                }
            }

            /**
             * Failures are dropped, and the next tick simply queries again.
             */
            override fun onErrorResponse(ex: SNBFClientException?) {}
        }
    }
}
