/*
 * Defers work until onActivityCreated. runWhenReady blocks an ioWorker task on lock while ready is
 * false. Once onActivityCreated sets ready and calls notifyAll, the task posts the work to
 * mainWorker.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.os.Bundle
import com.sollenex.android.common.format.ThreadPools
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment

/**
 * 可将任务推迟到 onActivityCreated() 之后执行的 Fragment.
 */
open class DeferredFragment : ThemedFragment() {
    private val lock: Object = Object()
    private var ready: Boolean? = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        synchronized(lock) {
            ready = true
            lock.notifyAll()
        }
    }

    fun runWhenReady(wantDo: Function0<kotlin.Unit>) {
        ThreadPools.ioWorker.schedule{
            if (ready == false) {
                synchronized(lock) {
                    // Rechecked under lock because ready is set under the same lock, so notifyAll
                    // cannot slip in between this check and wait.
                    if (ready == false) {
                        lock.wait()
                    }
                }
            }

            ThreadPools.mainWorker.schedule{
                wantDo()
            }
        }
    }
}
