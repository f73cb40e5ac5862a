/*
 * Turns a cellular network becoming available into one success report for MobileNetworkManager's
 * pending request. It uses the manager's shared timeoutTask field to decide whether a report is
 * still due.
 */
package com.unicom.xiaowo.login.network;

import android.net.ConnectivityManager;
import android.net.Network;

final class MobileNetworkCallback extends ConnectivityManager.NetworkCallback {
    private MobileNetworkManager manager;
    private RouteResultListener listener;

    MobileNetworkCallback(MobileNetworkManager manager, RouteResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        try {
            // Reports only while manager.timeoutTask is non-null. It cancels and clears the task
            // first, so a later onAvailable finds it null and reports nothing, as it also does
            // after release() has cleared it.
            if (manager.timeoutTask != null) {
                manager.timeoutTask.cancel();
                manager.timeoutTask = null;
                if (listener != null) {
                    listener.onResult(true, network);
                }
            }
        } catch (Exception e) {
            // An exception while cancelling is reported as a failure with no network.
            if (listener != null) {
                listener.onResult(false, null);
            }
        }
    }
}
