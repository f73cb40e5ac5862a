package com.sollenex.android.common.deeplink

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.state.StateManager
import com.sollenex.android.base.util.NetworkUtil

/**
 * Registered by SecretResolver when it is offline, so resolution restarts once connectivity
 * returns.
 */
class NetStateChangeReceiver(private val resolver: SecretResolver) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (networkNotified == 0) {
                    networkNotified++
                    val activity = StateManager.getCurrentActivity()
                    if (activity == null) {
                        return
                    }
                    resolver.doResolve(activity)
                    LogManager.debug("onReceive() network available")
                }

            }
        }
    }

    companion object {

        /**
         * Kept in the companion, so it is shared by every receiver. Only the first
         * available-network broadcast calls doResolve. It is counted even when there is no current
         * activity.
         */
        private var networkNotified = 0
    }
}
