/*
 * Forwards errors from Rx subscriptions, such as DebugLogUploader's buffered log stream, to
 * LogManager.
 */
package com.sollenex.gear.common.event.logger

import com.rensara.framework.log.debug.LogManager
import io.reactivex.functions.Consumer

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogManager.error(throwable)
    }
}
