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

    /**
     * Kept per receiver, so each offline resolve waits for its own broadcast. Only the first
     * available-network broadcast that finds a current activity calls doResolve.
     */
    private var networkNotified = 0

    override fun onReceive(context: Context?, intent: Intent?) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent?.action) {
            if (NetworkUtil.isNetworkAvailable()) {
                if (networkNotified == 0) {
                    val activity = StateManager.getCurrentActivity()
                    if (activity == null) {
                        return
                    }
                    networkNotified++
                    resolver.doResolve(activity)
                    LogManager.debug("onReceive() network available")
                }

            }
        }
    }
}
