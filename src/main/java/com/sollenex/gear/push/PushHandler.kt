/*
 * Contract each push provider implements; PushManager inits it, and callers look it up by
 * handlerId.
 */
package com.sollenex.gear.push

interface PushHandler {

    val handlerId: String

    fun init(config: PushConfig)

    fun onToken(token: String)

    fun onError(code: Long, message: String)

}
