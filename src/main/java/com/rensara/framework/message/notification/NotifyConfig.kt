package com.rensara.framework.message.notification

/**
 * The channels NotificationManager2.register creates, in the order they were added.
 */
class NotifyConfig {

    val channels: MutableList<NotifyChannel> = ArrayList()

    fun addChannel(channel: NotifyChannel): NotifyConfig = apply { channels.add(channel) }
}
