/*
 * Holds, as a singleton, at most one pending placeholder loader per market key and runs each after
 * a 70 ms delay. Scheduling a key again replaces its earlier loader, and cancel removes it before
 * or after it runs.
 */
package com.sollenex.android.stockmodule.quotecenter.topliststore

import android.os.Handler
import android.text.TextUtils
import android.view.View

/**
 * empty state manager.
 */
class EmptyStateManager private constructor() {
    private val pendingLoaders = HashMap<String, EmptyStateLoader>()
    /**
     * Handler() binds to the looper of the thread that first calls getInstance.
     */
    private val handler = Handler()
    private val delayMillis = 70L

    /**
     *  调度空view任务
     */
    fun schedule(market: String, parent: View) {
        if (TextUtils.isEmpty(market)) {
            return
        }

        // Only the earlier callback is removed; the old loader is not cancelled. Entries stay in
        // the map after they run.
        pendingLoaders[market]?.let { handler.removeCallbacks(it) }
        pendingLoaders[market] = EmptyStateLoader(parent, market).apply {
            handler.postDelayed(this, delayMillis)
        }
    }

    /**
     * 移除空view任务
     */
    fun cancel(market: String) {
        if (!TextUtils.isEmpty(market) && pendingLoaders.containsKey(market)) {
            // The key was checked just above, so the !! holds.
            handler.removeCallbacks(pendingLoaders[market]!!)
            pendingLoaders[market]?.cancel()
            pendingLoaders.remove(market)
        }
    }

    companion object {
        @JvmStatic
        fun getInstance() = EmptyStateManagerInstanceHolder.getInstance()
    }

    private object EmptyStateManagerInstanceHolder {
        private val instance: EmptyStateManager = EmptyStateManager()
        fun getInstance(): EmptyStateManager {
            return instance
        }
    }
}
