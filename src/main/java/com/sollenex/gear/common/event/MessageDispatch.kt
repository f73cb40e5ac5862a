/*
 * Wraps a single text send as a (Context) -> Unit callback. The Context argument is unused, and
 * all state lives in the owning LogServiceClient.
 */
package com.sollenex.gear.common.event

import android.content.Context

/**
 * 将日志文本发送到日志服务，未连接时先缓存并发起连接
 */
internal class MessageDispatch(private val owner: LogServiceClient,
                               private val data: String) : (Context) -> Unit {

    override fun invoke(context: Context) {
        if (owner.serviceMessenger != null) {
            owner.sendMessage(data)
        } else {
            // onServiceConnected later joins and sends this queued text.
            owner.pendingMessages.add(data)
            owner.connect()
        }
    }
}
