/*
 * Client side of LogService. It binds on demand and sends log models or raw text as Messages.
 * Public calls hop to the main thread. While serviceMessenger is null, items are buffered in
 * pendingModels or pendingMessages and connect is called; onServiceConnected later drains both
 * queues. A failed send clears serviceMessenger, so the next call binds again.
 */
package com.sollenex.gear.common.event

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import androidx.annotation.MainThread
import com.rensara.framework.AppContext as App
import com.rensara.framework.base.GsonHolder
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.runOnMainThread
import com.sollenex.gear.common.event.logger.XDCDebugLogModel
import java.util.LinkedList

@SuppressLint("NewApi")
class LogServiceClient : ServiceConnection, AutoCloseable {
    private val context: Context = App.INSTANCE
    /**
     * Models waiting for a connection; taken out and resent by onServiceConnected.
     */
    private var pendingModels = LinkedList<XDCDebugLogModel>()
    /**
     * Raw text waiting for a connection; it is flushed as a single console message.
     */
    internal var pendingMessages = LinkedList<String>()
    /**
     * Non-null means a usable connection. It is set in onServiceConnected and cleared on
     * disconnect or on a failed send.
     */
    internal var serviceMessenger: Messenger? = null

    fun log(data: XDCDebugLogModel) {
        context.runOnMainThread({
            if (serviceMessenger != null) {
                sendLogModel(data)
            } else {
                pendingModels.add(data)
                connect()
            }
        })
    }

    /**
     * Control requests are never queued: with no messenger, this request is lost and only a bind
     * is started. A type other than 1 or 2 sends a Bundle without key_type. getInt then reads 0,
     * which EventHandler ignores.
     */
    fun sendControl(type: Int) {
        context.runOnMainThread({
            if (serviceMessenger != null) {
                val msg = Message.obtain(null, 2)
                val bundle = Bundle()
                when (type) {
                    1 -> bundle.putInt("key_type", 1)
                    2 -> bundle.putInt("key_type", 2)
                }
                msg.obj = bundle
                try {
                    serviceMessenger?.send(msg)
                } catch (e: Exception) {
                    serviceMessenger = null
                }
            } else {
                connect()
            }
        })
    }

    /**
     * The messenger is re-checked for each model because sendLogModel may clear it mid-loop. Once
     * that happens, the remaining models go back to pendingModels.
     */
    private fun sendPendingModels(data: Collection<XDCDebugLogModel>) {
        context.runOnMainThread({
            if (serviceMessenger != null) {
                for (model in data) {
                    if (serviceMessenger != null) {
                        sendLogModel(model)
                    } else {
                        pendingModels.add(model)
                    }
                }
            } else {
                pendingModels.addAll(data)
                connect()
            }
        })
    }

    /**
     * Joins the text with no separator, so pending "a" and "b" arrive as one console entry "ab".
     */
    private fun sendPendingMessages(data: Collection<String>) {
        context.runOnMainThread({
            if (serviceMessenger != null) {
                sendMessage(data.joinToString(""))
            } else {
                pendingMessages.addAll(data)
                connect()
            }
        })
    }

    /**
     * Does nothing while a messenger is held. Otherwise it binds with BIND_AUTO_CREATE, which
     * creates LogService if it is not running. Bind errors are logged rather than thrown.
     */
    internal fun connect() {
        if (serviceMessenger == null) {
            try {
                val intent = Intent(context, LogService::class.java)
                context.bindService(intent, this, Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {
                LogManager.instance.error(e)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        LogManager.instance.info("disconnected to log service")
        // With the messenger cleared, later calls queue their data and bind again.
        serviceMessenger = null
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        LogManager.instance.info("connected to log service")
        serviceMessenger = Messenger(service)
        // The queue is copied and cleared before sending, so models re-queued during the send land
        // in the now-empty list and are kept.
        val models = pendingModels.toList()
        pendingModels.clear()
        sendPendingModels(models)
        sendPendingMessages(pendingMessages)
        pendingMessages.clear()
    }

    @MainThread
    private fun sendLogModel(data: XDCDebugLogModel) {
        try {
            val msg = Message.obtain(null, 1)
            val bundle = Bundle()
            // The trailing newline keeps consecutive serialized models on separate lines.
            bundle.putString("key_data", GsonHolder.gson.toJson(data) + "\n")
            bundle.putInt("key_type", 1)
            // The level travels as its own key for the file uploader; a null level makes
            // EventHandler drop the entry.
            bundle.putString("key_debug_log_level", data.logLevel)
            msg.obj = bundle
            try {
                serviceMessenger?.send(msg)
            } catch (e: Exception) {
                serviceMessenger = null
            }
        } catch (e: Exception) {
            LogManager.instance.error(e)
            pendingModels.add(data)
        }
    }

    @MainThread
    internal fun sendMessage(data: String) {
        try {
            val msg = Message.obtain(null, 1)
            val bundle = Bundle()
            bundle.putString("key_data", data)
            bundle.putInt("key_type", 2)
            msg.obj = bundle
            try {
                serviceMessenger?.send(msg)
            } catch (e: Exception) {
                serviceMessenger = null
            }
        } catch (e: Exception) {
            LogManager.instance.error(e)
            pendingMessages.add(data)
        }
    }

    override fun close() {
        context.unbindService(this)
    }
}
