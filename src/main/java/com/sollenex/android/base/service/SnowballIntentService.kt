/*
 * Runs each start request one at a time, in arrival order, on a single background thread, then
 * stops the service for that request's start id. onCreate posts a foreground notification on
 * Android O and later, starts a HandlerThread and binds ServiceHandler to its looper.
 * onStartCommand passes through onStart, which packs the intent and start id into a Message. The
 * handler calls the subclass's onHandleIntent and then stopSelf. onDestroy quits the looper, which
 * ends the thread.
 */
package com.sollenex.android.base.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message

import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat

abstract class SnowballIntentService(mName: String) : Service() {

    @Volatile
    private var looper: Looper? = null

    @Volatile
    private var serviceHandler: ServiceHandler? = null
    private val threadName = mName
    private var redeliver = false

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification = NotificationCompat.Builder(this, "app-service-handle")
                .build()

            startForeground(1, notification)
        }

        val thread = HandlerThread("IntentService[$threadName]")
        thread.start()

        looper = thread.looper
        // The handler is bound to the worker thread's looper, so onHandleIntent never runs on the
        // main thread. It must exist before onStart is called.
        serviceHandler = ServiceHandler(looper)
    }

    override fun onStart(intent: Intent?, startId: Int) {
        val msg = serviceHandler!!.obtainMessage()
        // The start id travels with the message so the handler can pass it to stopSelf once this
        // intent is done.
        msg.arg1 = startId
        msg.obj = intent
        serviceHandler!!.sendMessage(msg)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onStart(intent, startId)
        return if (redeliver) Service.START_REDELIVER_INTENT else Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        looper!!.quit()
    }

    @WorkerThread
    abstract fun onHandleIntent(intent: Intent?)

    private inner class ServiceHandler(looper: Looper?) : Handler(looper!!) {
        override fun handleMessage(msg: Message) {
            onHandleIntent(msg.obj as Intent)
            // stopSelf with a start id stops the service only if no newer start request has
            // arrived since, so intents still queued are handled first.
            stopSelf(msg.arg1)
        }
    }

    companion object
}
