/*
 * Holds the push settings that PushManager.start reads; each setter returns this so calls can be
 * chained.
 */
package com.sollenex.gear.push

import com.rensara.framework.utils.ext.anyMatch

class PushConfig {

    var enabled = false
        private set

    var appId = ""
        private set

    var appKey = ""
        private set

    var handlers = mutableListOf<PushHandler>()
        private set

    fun setCredentials(appId: String, appKey: String): PushConfig {
        this.appId = appId
        this.appKey = appKey
        return this
    }

    fun addHandler(handler: PushHandler): PushConfig {
        // A handler whose handlerId is already in the list is skipped, so the first one added
        // under an id wins.
        if (!handlers.anyMatch { handler.handlerId == it.handlerId }) {
            handlers.add(handler)
        }
        return this
    }
}
