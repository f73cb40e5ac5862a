/*
 * Base for the panel managers. onResume and onPause flip a paused flag that isAlive reports.
 * startPolling runs loadData every three seconds on an IO worker and skips ticks while paused or
 * outside trading time. Subclasses resume and then start polling, and pause and then stop it.
 */
package com.sollenex.android.stockchart.view.stockpankou.manager

import android.view.View
import com.sollenex.android.client.Liveness
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.util.StockUtils
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.functions.Action0

abstract class BaseViewManager : Liveness {

    private var pollSubscription: Subscription? = null
    private var paused = false

    open fun onResume() {
        paused = false
    }

    open fun onPause() {
        paused = true
    }

    open fun setClickListener(l: View.OnClickListener) {
    }

    override fun isAlive(): Boolean {
        return paused.not()
    }

    abstract fun loadData()

    // Reloads the data every few seconds while not paused and the check allows it
    fun startPolling() {
        // Cancels any earlier schedule first, so calling startPolling twice does not leave two
        // timers running.
        stopPolling()
        pollSubscription = ThreadPools.ioWorker.schedulePeriodically(Action0 {
            if (paused)
                return@Action0
            if (StockUtils.isTradingTime()) {
                loadData()
            }
        }, intervalSeconds.toLong(), intervalSeconds.toLong(), TimeUnit.SECONDS)
    }

    fun stopPolling() {
        pollSubscription?.unsubscribe()
    }

    companion object {
        private val intervalSeconds = 3
    }
}
