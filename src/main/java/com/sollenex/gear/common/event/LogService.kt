/*
 * Bound service that receives log Messages and passes file entries to a DebugLogUploader and
 * console entries to an EventLogUploader. Both kinds of entry are also echoed to the "info"
 * logger. Clients bind through onBind, which hands out the Messenger's binder. EventHandler
 * decodes each message into a LogCallback call. onDestroy releases both uploaders.
 */
package com.sollenex.gear.common.event

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.Messenger
import com.rensara.framework.log.debug.AndroidLogger
import com.rensara.framework.log.debug.LogManager
import com.sollenex.gear.common.event.logger.DebugLogUploader
import com.sollenex.gear.common.event.logger.EventLogUploader

class LogService : Service() {
    private val fileLogger = DebugLogUploader()
    private val consoleLogger = EventLogUploader()
    /**
     * Handler() takes the looper of the thread that constructs the service, so callbacks run on
     * that thread.
     */
    private val messenger = Messenger(EventHandler(object : EventHandler.LogCallback {
        override fun onFileLog(level: String?, data: String) {
            // A null level skips the file uploader, but the text still reaches the info logger.
            level?.let { fileLogger.log(level, data) }
            (LogManager.instance.getLogger("info") as AndroidLogger?)?.info(data)
        }

        override fun onConsoleLog(data: String) {
            consoleLogger.enqueueLog(data)
            (LogManager.instance.getLogger("info") as AndroidLogger?)?.info(data)
        }

        // Flush requests map to requestUpload for file logs and to upload for console logs.
        override fun onFlushFile() {
            fileLogger.requestUpload()
        }

        override fun onFlushConsole() {
            consoleLogger.upload()
        }
    }))

    override fun onDestroy() {
        super.onDestroy()
        fileLogger.release()
        consoleLogger.stop()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return messenger.binder
    }

    companion object
}
