package com.rensara.framework.log.event

import com.rensara.framework.AppContext as App
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.utils.ext.runOnMainThread
import com.sollenex.gear.common.event.LogServiceClient

/**
 * Sends each event, as one JSON line, to the log service's console log, which uploads it in batches.
 */
object EventLogger {
    private val client by lazy { LogServiceClient() }

    @JvmStatic
    fun log(event: BaseEvent) {
        val data = GsonHolder.gson.toJson(event) + "\n"
        App.INSTANCE.runOnMainThread({
            if (client.serviceMessenger != null) {
                client.sendMessage(data)
            } else {
                client.pendingMessages.add(data)
                client.connect()
            }
        })
    }
}
