/*
 * Process-wide singleton that asks Android for a cellular route to a host and reports the outcome
 * through a RouteResultListener. On API 21 and later it registers a NetworkRequest for a cellular
 * network with internet capability and starts a RouteTimeoutTask. MobileNetworkCallback then
 * delivers success through the shared timeoutTask field. On older releases it runs a RouteTask on
 * a single-thread executor. Each new request replaces the previous callback, timeout task and
 * executor, and release() tears them down.
 */
package com.unicom.xiaowo.login.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MobileNetworkManager {

    private static volatile MobileNetworkManager instance;

    // 单例模式
    public static MobileNetworkManager getInstance() {
        // Double-checked locking. The volatile field makes the instance written inside the lock
        // visible to callers taking the unlocked path, and the second check stops two racing
        // callers from creating two managers.
        if (instance == null) {
            synchronized (MobileNetworkManager.class) {
                if (instance == null) {
                    instance = new MobileNetworkManager();
                }
            }
        }
        return instance;
    }

    private ConnectivityManager.NetworkCallback networkCallback = null;
    private ConnectivityManager connectivityManager = null;
    /**
     * Package-visible and volatile because MobileNetworkCallback reads, cancels and nulls it from
     * the callback thread while this class replaces it on the caller's thread.
     */
    volatile RouteTimeoutTask timeoutTask = null;
    private ExecutorService executor = null;

    /**
     * 通过 HIPRI 移动网络建立到指定 host 的路由
     *
     * @return 是否成功
     */
    final boolean routeToHost(Context context, String host) {
        // Legacy HIPRI path. It returns true at once if the HIPRI mobile network is already
        // connected or connecting, or if startUsingNetworkFeature returns 0. A result of -1 means
        // failure, and any other value falls through to resolve the host and add an explicit
        // route.
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            // If getNetworkInfo returns null, this dereference throws and the outer catch returns
            // false.
            NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState();
            if ((mobile.compareTo(NetworkInfo.State.CONNECTED) == 0)||(mobile.compareTo(NetworkInfo.State.CONNECTING) == 0)) {
                return true;
            }
            int result = connectivityManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "enableHIPRI");
            if (-1 == result) {
                return false;
            } else if (0 == result) {
                return true;
            }
            String parsedHost = HostUtils.parseHost(host);
            // Uses the parsed host when it is non-empty, otherwise the raw string; a lookup result
            // of -1 is treated as an unresolvable host.
            int hostAddress = HostUtils.lookupHostAddress(TextUtils.isEmpty(parsedHost) ? host : parsedHost);
            if (-1 != hostAddress) {
                int i = 0;
                // An interrupt, such as shutdownNow on the executor, ends the wait early and the
                // route is still requested.
                try {
                    // Polls the HIPRI state at most three times, one second apart, so the wait is
                    // capped at about three seconds. The route is requested afterwards whether or
                    // not the network became connected.
                    while (i < 3 && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI).getState().compareTo(NetworkInfo.State.CONNECTED) != 0) {
                        Thread.sleep(1000);
                        i++;
                    }
                } catch (InterruptedException ie) { }
                return connectivityManager.requestRouteToHost(ConnectivityManager.TYPE_MOBILE_HIPRI, hostAddress);
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 打开移动网络切换
     */
    public final void requestMobileNetwork(Context context, String host, RouteResultListener routeResultListener) {
        // API 21 and later use the NetworkRequest API; older releases fall back to a background
        // RouteTask.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                NetworkRequest request = builder.build();

                // Unregisters any earlier callback so only the newest request stays active.
                if (networkCallback != null) {
                    try {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                    } catch (Exception ignored) {
                    }
                    networkCallback = null;
                }
                networkCallback = new MobileNetworkCallback(this, routeResultListener);
                // The timeout task is started before requestNetwork so that a callback arriving
                // right away finds a non-null timeoutTask and reports success.
                if (timeoutTask != null) {
                    timeoutTask.cancel();
                    timeoutTask = null;
                }
                timeoutTask = new RouteTimeoutTask(this, routeResultListener);
                timeoutTask.start();

                connectivityManager.requestNetwork(request, networkCallback);
            } catch (Exception e) {
                // Failures while building or registering the request are reported as failure with
                // a null network.
                if (routeResultListener != null) {
                    routeResultListener.onResult(false, null);
                }
            }

        } else {
            // shutdownNow interrupts the previous request's worker, so only the newest RouteTask
            // runs, on a fresh executor.
            if (executor != null) {
                executor.shutdownNow();
            }
            executor = Executors.newSingleThreadExecutor();

            RouteTask task = new RouteTask(this, context, host, routeResultListener);
            executor.submit(task);
        }
    }

    /**
     * 释放
     */
    public final void release() {
        // Unregisters the callback only on API 21 and later, where one is registered, then cancels
        // the timeout and stops the executor. Every step is null-checked and exceptions are
        // swallowed, so repeated calls do no harm.
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                if (connectivityManager != null) {
                    if (networkCallback != null) {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                        networkCallback = null;
                    }
                    connectivityManager = null;
                }
            } else {
                if (connectivityManager != null) {
                    connectivityManager = null;
                }
            }

            if (timeoutTask != null) {
                timeoutTask.cancel();
                timeoutTask = null;
            }

            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        } catch(Exception e) {

        }
    }
}
