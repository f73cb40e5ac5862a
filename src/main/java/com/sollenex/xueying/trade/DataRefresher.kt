/*
 * Runs a refresh cycle for a Refreshable: scheduleRefresh posts a delayed runnable on the view,
 * and the runnable calls refreshNow, which builds a request through the Refreshable. The response
 * listener first clears the pending post and tells the bundle host the refresh finished, then
 * passes the result or error on. With autoRefresh set, each successful response schedules the next
 * round, while errors end the loop. The host's isRefreshDisabled flag is checked before
 * scheduling, when the runnable fires, and before each request.
 */
package com.sollenex.xueying.trade

import android.view.View
import com.sollenex.android.client.HostBoundListener
import com.sollenex.android.commonui.util.ErrorNotifier
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.HttpRequest
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.xueying.trade.bundle.OrderBundleHost

/**
 * DataRefresher - Handles scheduled periodic data refresh.
 *
 * Usage:
 * - Instantiate directly with view, bundleHost, delayMillis, autoRefresh
 */
class DataRefresher(
    private var view: View?,
    private val bundleHost: OrderBundleHost,
    private var delayMillis: Long,
    private val autoRefresh: Boolean
) {

    /**
     * Interface that listeners should implement for scheduled refreshing.
     */
    interface Refreshable<T> {
        /**
         * Only scheduleRefresh checks this; a direct refreshNow call ignores it.
         */
        fun shouldSkip(): Boolean
        fun onResult(result: T?, exception: Throwable?)
        fun createRequest(listener: ResponseListener<T>): HttpRequest<T>
    }

    // Pending refresh task, created once and reused
    private var refreshRunnable: Runnable? = null

    /**
     * Schedule a refresh after [delayMillis].
     */
    fun <T> scheduleRefresh(listener: Refreshable<T>) {
        if (delayMillis == 0L) return
        if (bundleHost.isRefreshDisabled) return
        if (listener.shouldSkip()) return

        // The runnable is built on the first call only, so it stays bound to the listener passed
        // then, and later calls repost that same object.
        val runnable = refreshRunnable ?: object : Runnable {
            override fun run() {
                if (bundleHost.isRefreshDisabled) return
                refreshNow(listener)
            }
        }.also { refreshRunnable = it }

        // Removing before posting keeps at most one pending post of the runnable; with a null view
        // nothing is scheduled.
        view?.removeCallbacks(runnable)
        view?.postDelayed(runnable, delayMillis)
    }

    /**
     * Perform an immediate refresh.
     */
    fun <T> refreshNow(listener: Refreshable<T>) {
        if (bundleHost.isRefreshDisabled) return
        listener.createRequest(createListener(listener))
    }

    /**
     * Cancel any pending scheduled refresh.
     */
    fun cancelPending() {
        refreshRunnable?.let { view?.removeCallbacks(it) }
    }

    private fun <T> createListener(listener: Refreshable<T>): ResponseListener<T> {
        return object : HostBoundListener<T>(bundleHost.clientHost) {
            override fun onResponse(result: T?) {
                onFinished()
                listener.onResult(result, null)
                if (autoRefresh) {
                    // Only success re-arms the loop; onErrorResponse never reschedules.
                    scheduleRefresh(listener)
                }
            }

            override fun onErrorResponse(e: SNBFClientException) {
                onFinished()
                handleError(listener, e)
                listener.onResult(null, e)
            }
        }
    }

    /**
     * Handle errors.
     * Token expired errors: not reported here.
     * Other API errors: reported via ErrorNotifier.
     */
    private fun <T> handleError(listener: Refreshable<T>, e: SNBFClientException) {
        // Non-API client exceptions and token-expired API errors go unreported here; in every case
        // the listener still receives the error afterwards.
        if (e is SNBFApiError) {
            if (TradeAuthHelper.isTokenExpiredCode(e.errorCode)) {
                if (bundleHost.isRefreshDisabled) return
            } else {
                ErrorNotifier.reportError(e)
            }
        }
    }

    private fun onFinished() {
        // Drops any post queued while the request was in flight.
        refreshRunnable?.let { view?.removeCallbacks(it) }
        if (bundleHost.isRefreshDisabled) return
        bundleHost.finishRefresh()
    }
}
