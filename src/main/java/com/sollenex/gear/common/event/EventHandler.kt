/*
 * Routes each incoming Message's Bundle to a LogCallback, using key_type to choose between the
 * file and console paths. Any other what or type value falls through without a call. For what 1, a
 * missing key_data returns before key_type is checked.
 */
package com.sollenex.gear.common.event

import android.os.Bundle
import android.os.Handler
import android.os.Message

/**
 * 日志服务端消息处理：what 为 1 时是日志数据，为 2 时是控制指令
 */
class EventHandler(private val callback: LogCallback) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            1 -> {
                // A null or non-Bundle obj makes this cast throw on the handler's thread.
                val bundle = msg.obj as Bundle
                val type = bundle.getInt("key_type")
                val data = bundle.getString("key_data") ?: return
                when (type) {
                    1 -> {
                        // File entries also need a level string; if the level is absent, the entry
                        // is dropped silently.
                        val logLevel = bundle.getString("key_debug_log_level") ?: return
                        callback.onFileLog(logLevel, data)
                    }
                    2 -> {
                        callback.onConsoleLog(data)
                    }
                }
            }
            2 -> {
                val bundle = msg.obj as Bundle
                val type = bundle.getInt("key_type")
                when (type) {
                    1 -> callback.onFlushFile()
                    2 -> callback.onFlushConsole()
                }
            }
        }
    }

    interface LogCallback {
        fun onFileLog(level: String?, data: String)
        fun onConsoleLog(data: String)

        fun onFlushFile()
        fun onFlushConsole()
    }
}
