/*
 * Process-wide registry of push handlers: start copies the configured handlers and initializes
 * them, and findHandler lets receivers and callbacks reach one by its id.
 */
package com.sollenex.gear.push

import com.rensara.framework.log.debug.LogManager

object PushManager {

    private var enabled = false
    private val handlers = mutableListOf<PushHandler>()

    @JvmStatic
    fun start(config: PushConfig) {
        this.enabled = config.enabled
        this.handlers.clear()
        this.handlers.addAll(config.handlers)
        // The try wraps the whole loop, so an exception from one init is logged and the handlers
        // after it are not initialized.
        try {
            this.handlers.forEach {
                it.init(config)
            }
        } catch (e: Throwable) {//handler初始化时抛出的异常在这里catch住，避免crash
            LogManager.error(e);
        }
    }

    @JvmStatic
    fun findHandler(handlerID: String): PushHandler? {
        // Returns null before start or when no handler has that id.
        return handlers.firstOrNull { it.handlerId == handlerID }
    }

}
