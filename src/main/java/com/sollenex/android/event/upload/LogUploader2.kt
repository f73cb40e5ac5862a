/*
 * Base uploader that writes tracked events as text lines into per-user log files, and leaves
 * shipping them to a subclass's flush. report moves to an IO worker, fills ids from listeners,
 * merges the extraAttach entries into the event and appends one formatted line. pendingFiles keeps
 * a per-user list of files to reuse or requeue. onUserChanged compresses the previous user's
 * cached files. pendingFiles and extraAttach are each guarded by synchronizing on the map itself.
 * start only registers the lifecycle observer, which later calls the onAppStart and onAppStop
 * hooks.
 */
package com.sollenex.android.event.upload

import android.content.Context
import android.os.Looper
import android.text.TextUtils
import androidx.collection.ArrayMap
import androidx.lifecycle.ProcessLifecycleOwner
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.android.event.AppLifecycleObserver
import com.sollenex.android.event.LogFiles
import com.sollenex.android.event.LogGzipper
import com.sollenex.android.event.LogTrackConfig
import com.sollenex.android.event.PageWidgetInfo
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.foundation.util.AppSchedulers
import com.sollenex.android.foundation.util.FileUtils as FileUtils2
import java.io.File
import java.io.IOException

abstract class LogUploader2 : LogUploader() {
    /**
     * Passed to EventFormatter.fillIds for every reported event.
     */
    private val listeners = ArrayMap<String, PageWidgetInfo>()

    /**
     * File path:
     * context.getFilesDir()/log/$user_id/event_log/xxxxx.log
     * 存储用户的日志
     */
    private val pendingFiles = HashMap<String, ArrayList<File>>()

    /**
     * User common attach,
     * which will repeat in every log line
     */
    private val extraAttach = HashMap<String, String>()

    /**
     * Both parameters are ignored here.
     */
    override fun start(context: Context, logTrackConfig: LogTrackConfig) {
        registerLifecycle()
    }

    /**
     * simple version custom log for common case
     */
    override fun logCustom(key: String, value: String) {
        // A repeated key replaces its earlier value. Nothing in this class removes entries, so
        // each one is copied into every later event.
        synchronized(extraAttach) {
            extraAttach[key] = value
        }
    }

    override fun report(data: TrackEvent) {
        // Formatting and disk writes run on the IO worker, so report returns at once. Failures
        // there are only logged.
        AppSchedulers.ioWorker.schedule {
            try {
                EventFormatter.fillIds(listeners, data)
                writeEventLog(data)
            } catch (e: Exception) {
                LogManager.error(e)
            }
        }
    }

    // Runs flush() off the main thread.
    fun flushOffMainThread() {
        // On the main thread, flush is scheduled on the IO worker. On any other thread it runs
        // synchronously on the caller's thread.
        val currentThread = Thread.currentThread()
        val mainThread = Looper.getMainLooper().thread
        if (currentThread == mainThread) {
            AppSchedulers.ioWorker.schedule { flush() }
        } else {
            flush()
        }
    }

    @Throws(IOException::class)
    private fun writeEventLog(data: TrackEvent?) {
        // A null, empty or "-1" user id falls back to the guest id
        // "0".
        var userId = this.userId
        LogManager.debug("writeEventLog() userId = $userId")
        if (userId == null || userId == "" || userId == "-1") {
            userId = "0"
            LogManager.warn("writeEventLog() userId have not got or set")
        }
        val event = data ?: run {
            LogManager.warn("writeEventLog() event is null!")
            return
        }
        // The file comes from the user's cache, from an existing small log or as a new file.
        val file = obtainLogFile(userId).also {
            if (!it.exists()) {
                FileUtils2.createFile(it)
            }
        }
        // 添加常用埋点信息
        synchronized(extraAttach) {
            // putAll overwrites, so a key shared with extraAttach replaces the event's own value.
            if (extraAttach.isNotEmpty()) {
                event.attach.putAll(extraAttach)
            }
        }
        val content = "${EventFormatter.formatLine(event, extraProvider)}\n"
        LogManager.debug("writeEventLog() log content = $content")
        // The line is appended, and the file then returns to the front of the user's cache for the
        // next write.
        FileUtils.writeText(file, content, true)
        addFileToCache(userId, file)
    }

    private fun obtainLogFile(userId: String): File {
        synchronized(pendingFiles) {
            val files = pendingFiles[userId]
            // Files are taken from the end, and additions go to the front. With [b, a], a write
            // takes a and stores [a, b], so the next write uses b. Cached files are reused
            // whatever their size.
            if (files != null && files.isNotEmpty()) {
                return files.removeAt(files.size - 1)
            }
        }
        // With no cached file, a log file under 102400 bytes in this user's directory is reused.
        for (file in LogFiles.listLogFiles()) {
            // Files of other users, or at or over the limit, are skipped. The first match in
            // listing order wins.
            if (file.parentFile.parentFile.name == userId && FileUtils.getFileSize(file) < LOG_TEMP_FILE_SIZE_LIMIT) {
                return file
            }
        }
        // Creates, for example, log/42/event_log/<millis>.log.
        return LogFiles.newLogFile(userId)
    }

    // Adds file to cache.
    private fun addFileToCache(userId: String, file: File) {
        synchronized(pendingFiles) {
            var files = pendingFiles[userId]
            if (files == null) {
                files = ArrayList()
            }
            // need to move file to first
            files.add(0, file)
            // A new list is stored only the first time. After that, the existing list is changed
            // in place.
            if (!pendingFiles.containsKey(userId)) {
                pendingFiles[userId] = files
            }
        }
    }

    protected fun cacheFile(userId: String, srcFile: File) {
        addFileToCache(userId, srcFile)
    }

    protected fun clearCache() {
        synchronized(pendingFiles) {
            pendingFiles.clear()
        }
    }

    /**
     * Only the exact id "0", the fallback that writeEventLog uses, counts as a guest.
     */
    fun isGuest(userId: String): Boolean {
        return userId == "0"
    }

    /**
     * The old user's list is removed under the lock and compressed outside it. Each zip is named
     * after the file's own directory. A source is deleted only after it compresses successfully.
     * Files in non-digit directories, or files that fail to compress, stay on disk as .log.
     */
    override fun onUserChanged(oldUserId: String) {
        // zip pending file of last user
        val zipFiles = ArrayList<File>()
        synchronized(pendingFiles) {
            val lastFiles = pendingFiles.remove(oldUserId)
            if (lastFiles != null) {
                zipFiles.addAll(lastFiles)
            }
        }
        for (file in zipFiles) {
            val userDir = file.parentFile.parentFile
            val userId = userDir.name
            if (TextUtils.isDigitsOnly(userId) && LogGzipper.compress(
                    file, LogFiles.newZipFile(userId)
                )
            ) {
                FileUtils2.deleteFile(file)
            }
        }
    }

    /**
     * Any exception from registering is logged and swallowed, so start never throws from here.
     */
    private fun registerLifecycle() {
        try {
            val lifecycle = ProcessLifecycleOwner.get().lifecycle
            lifecycle.addObserver(AppLifecycleObserver(this))
        } catch (e: Exception) {
            LogManager.error(e)
        }
    }

    /**
     * Empty hooks called by AppLifecycleObserver. Subclasses may override them.
     */
    open fun onAppStart() {}

    open fun onAppStop() {}

    companion object {
        /**
         * 100 * 1024 = 102400 bytes.
         */
        private const val LOG_TEMP_FILE_SIZE_LIMIT = 100 * 1024
    }
}
