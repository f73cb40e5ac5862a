/*
 * Manages the debug log files in CacheManager.debugLogPath, which are named by their creation time
 * in milliseconds, and their gzip copies in debugLogZipPath. getLogFile and getUploadContainers
 * both prune the directory first through listLogFiles: files over 2 MB or older than two days are
 * deleted, and at most two remain. getLogFile then returns the newest file unless it is more than
 * a day old. getUploadContainers compresses each remaining file into a uniquely named archive and
 * keeps only archives of 1 MB or less. cleanupLogs deletes the log directory only while the
 * enabled flag is still set, then clears that flag, and it deletes the zip directory on every
 * call.
 */
package com.sollenex.gear.common.event.logger

import android.text.TextUtils
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.gear.common.base.CacheManager
import com.sollenex.gear.common.event.FileCompressor
import java.io.File
import java.io.IOException

object LogFileManager {

    fun cleanupLogs() {
        if (DebugLogStorageManager.isDebugLogEnabled()) {
            FileUtils.deleteDir(CacheManager.debugLogPath)
            DebugLogStorageManager.disableDebugLog()
        }

        FileUtils.deleteDir(CacheManager.debugLogZipPath)
    }

    /**
     * 获取log文件的规则:
     * 1、找到最近的一个日志文件
     * 2、如果没有日志文件，直接创建一个
     * 3、日志文件名字全是数字,需要统一转long
     * 4、最近的日志文件超过一天时重新创建一个
     */
    @Throws(IOException::class)
    fun getLogFile(): File {
        val parentDir = File(CacheManager.debugLogPath)
        FileUtils.createOrExistsDir(parentDir)
        val childFiles = listLogFiles(parentDir)
        if (childFiles.isNullOrEmpty()) {
            return createLogFile()
        }
        //找到最近的日志
        var newestFile: File? = null
        var newestTimestamp: Long = 0
        for (file in childFiles) {
            // A name that is not all digits parses to 0 and is never picked, because only a
            // timestamp above the current best replaces the pick.
            val timestamp = parseLogTimestamp(file)
            if (timestamp > newestTimestamp) {
                newestFile = file
                newestTimestamp = timestamp
            }
        }

        // newestFile stays null only when no remaining file yields a positive timestamp, and in
        // that case a new file is created.
        if (newestFile != null) {
            return if (isOlderThanOneDay(newestFile)) {
                //大于1天以上, 重新创建一个log文件
                createLogFile()
            } else newestFile
        }
        return createLogFile()
    }

    /**
     * 将 [childFiles] 列表维持在给定的上限条以内
     */
    private fun listLogFiles(parentDir: File): MutableList<File> {
        val childFiles: MutableList<File> = FileUtils.listFilesInDir(parentDir)
        LogManager.debug("getLogFile() files count = ${childFiles.size}")
        // Removing through the iterator keeps the list in step with the files deleted from disk.
        val ite = childFiles.listIterator()
        while (ite.hasNext()) {
            val file = ite.next()
            // 超过 2MB 的日志直接删除
            if (FileUtils.getFileLength(file) > 2097152) {
                FileUtils.deleteFile(file)
                ite.remove()
                continue
            }

            // Expiry is judged by the timestamp in the name, not the modification time. A
            // non-numeric name parses to 0, so such a file always counts as expired and is
            // deleted.
            if (isExpired(file)) {
                FileUtils.deleteFile(file)
                ite.remove()
            }
        }
        trimLogFiles(childFiles)
        return childFiles
    }

    // 最多保留 2 个日志文件, 从列表头部开始删除
    private fun trimLogFiles(childFiles: MutableList<File>) {
        // Deletes from the head, so which files survive depends on the order returned by
        // listFilesInDir. For example, with five files the recursion removes the first three: 5 to
        // 4 to 3 to 2.
        if (childFiles.size <= 2)
            return
        FileUtils.deleteFile(childFiles.removeAt(0))
        if (childFiles.size > 2)
            trimLogFiles(childFiles)
    }

    fun getUploadContainers(): List<UploadLogContainer>? {
        val parent = File(CacheManager.debugLogPath)
        if (parent.exists() && parent.isDirectory) {
            val logList = listLogFiles(parent)
            if (logList.isNullOrEmpty()) {
                return null
            }
            return ArrayList<UploadLogContainer>().apply {
                for (log in logList) {
                    var zipStamp = System.currentTimeMillis()
                    // Increments the millisecond stamp until no archive with that name exists, so
                    // two logs compressed in the same millisecond still get distinct files.
                    while (File(CacheManager.debugLogZipPath, "zip_${zipStamp}.tar.gz").exists()) {
                        zipStamp++
                    }
                    val zipFile = File(CacheManager.debugLogZipPath,
                        "zip_${zipStamp}.tar.gz")
                    FileCompressor.compressFile(log, zipFile, false)
                    LogManager.debug("getUploadGzipFile() srcFile size = ${FileUtils.getFileSize(log)}")
                    LogManager.debug("getUploadGzipFile() zipFile size= ${FileUtils.getFileSize(zipFile)}")

                    var finalUploadFile: File? = null
                    // 压缩包上限 1MB
                    if (FileUtils.getFileSize(zipFile) <= 1048576) {
                        finalUploadFile = zipFile
                    } else {
                        //超过限制直接删除该文件
                        FileUtils.deleteFile(log)
                        FileUtils.deleteFile(zipFile)
                    }

                    if (finalUploadFile != null) {
                        add(UploadLogContainer(log, finalUploadFile))
                    }
                }
            }
        }

        // null is also returned when the log path is missing or is not a directory.
        return null
    }

    @Throws(IOException::class)
    private fun createLogFile(): File {
        return CacheManager.createDebugLogFile("${System.currentTimeMillis()}.log")
    }

    private fun isOlderThanOneDay(file: File): Boolean {
        // 86400000 ms is 24 hours; the 172800000 in isExpired is 48 hours.
        return System.currentTimeMillis() - parseLogTimestamp(file) > 86400000      // 超过一天
    }

    private fun isExpired(file: File): Boolean {
        return System.currentTimeMillis() - parseLogTimestamp(file) > 172800000      // 超过两天
    }

    private fun parseLogTimestamp(file: File): Long {
        try {
            val logName = FileUtils.getFileNameNoExtension(file).removeSuffix(".log")
            // A name such as "1000" yields 1000, while an empty or non-digit name yields 0.
            if (logName.isNullOrEmpty() || !TextUtils.isDigitsOnly(logName)) {
                LogManager.debug("exceededOneDay() invalidate log name!")
                return 0
            }
            return logName.toLong()
        } catch (e: Exception) {
            LogManager.error(e)
        }

        return 0
    }

}
