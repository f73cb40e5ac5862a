/*
 * Builds the disk layout for event logs under the app's files directory. Plain .log files go in
 * log/<userId>/event_log and compressed copies go in log/<userId>/event_log_zip. Each directory
 * accessor recreates its folder when it is missing. New files are named after the current
 * millisecond timestamp, for example 1700000000000.log.
 */
package com.sollenex.android.event

import com.rensara.framework.AppContext as App
import com.sollenex.android.foundation.util.FileUtils
import java.io.File

/**
 * File path:
 * filesDir/log/$user_id/event_log/xxxxx.log
 * 存储用户的日志
 * filesDir/log/$user_id/event_log_zip/xxxxx.tar.gz
 * 存储gzip后的文件
 */
object LogFiles {

    private val baseDir: File
        get() = App.INSTANCE.filesDir

    /**
     * A regular file sitting at the path is deleted before mkdirs, so it cannot block the
     * directory. An existing directory is left as it is.
     */
    private fun ensureDirectory(relativePath: String): File =
        File(baseDir, relativePath).apply {
            if (!isDirectory) delete()
            if (!exists()) mkdirs()
        }

    private fun getLogDir(userId: String) =
        ensureDirectory("log/$userId/event_log")

    private fun getZipDir(userId: String) =
        ensureDirectory("log/$userId/event_log_zip")

    private val logDir: File
        get() = ensureDirectory("log")

    @JvmStatic
    fun newLogFile(userId: String) =
        File(getLogDir(userId), "${System.currentTimeMillis()}.log").also {
            FileUtils.createFile(it)
        }

    @JvmStatic
    fun newZipFile(userId: String) =
        File(getZipDir(userId), "" + System.currentTimeMillis() + ".tar.gz")
            .also { FileUtils.createFile(it) }


    // 遍历全部 .log
    @JvmStatic
    fun listLogFiles(): List<File> {
        val logFiles = ArrayList<File>()
        // Walks exactly three levels: each entry under log, that entry's event_log child, then
        // every entry inside it, with no extension filter. Files in event_log_zip are never
        // listed. If log cannot be listed, the result is an empty list.
        FileUtils.listFiles(logDir)?.forEach { userDir ->
            FileUtils.listFiles(userDir)?.filter {
                it.name == "event_log"
            }?.forEach { eventLogs ->
                FileUtils.listFiles(eventLogs)?.let {
                    logFiles.addAll(it)
                }
            }
        } ?: return ArrayList()
        return logFiles
    }
}
