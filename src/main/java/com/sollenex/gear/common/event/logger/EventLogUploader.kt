/*
 * Collects event log strings, appends them to files in the event log cache folder, compresses full
 * files into tar.gz archives in the zip folder, and posts those archives to the server. enqueueLog
 * feeds a subject whose 10-second batches go to writeLogs on one thread. writeLogs reuses a
 * pending file from logFiles or creates one, and puts files still under the size limit back under
 * lock. Every 15 seconds upload clears logFiles and sends each archive; UploadCallback deletes an
 * archive once it is accepted. stop disposes both subscriptions.
 */
package com.sollenex.gear.common.event.logger

import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.network.NetworkPlaceholder
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.gear.common.base.CacheManager
import com.sollenex.gear.common.event.FileCompressor
import com.sollenex.gear.common.network.CommonApiProvider
import com.sollenex.gear.common.network.ResultObserver
import com.sollenex.gear.common.service.ServiceLocator
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EventLogUploader {

    companion object {
        /**
         * 20 * 1024 = 20480; writeLogs archives a log file once FileUtils.getFileSize reports at
         * least this.
         */
        private const val MAX_LOG_FILE_SIZE = 20 * 1024
        /**
         * Seconds per buffer window; logs enqueued in one window reach writeLogs as one list.
         */
        private const val INTERVAL_TIME = 10L
    }

    private var enabled: Boolean = false
    private val disposables = CompositeDisposable()
    private val subject = PublishSubject.create<String>()
    /**
     * Files under the size limit, kept for later appends and guarded by lock; writeLogs inserts at
     * index 0 and obtainLogFile removes the last, so the file put back earliest is reused first.
     */
    private val logFiles = arrayListOf<File>()
    private val lock = java.lang.Object()

    /**
     * Schedulers.single runs writeLogs calls one at a time, and the filter drops windows with no
     * logs; both subscriptions go into disposables so stop can end them.
     */
    init {
        // 将本地的日志数据持续地写入文件
        val subscribeWrite = subject.observeOn(Schedulers.single())
            .buffer(INTERVAL_TIME, TimeUnit.SECONDS)
            .filter { it.isNotEmpty() }
            .subscribe({ writeLogs(it) }) { LogManager.error(it) }
        addDisposable(subscribeWrite)

        // 定时上传打包好的日志文件
        val subscribeUpload = Observable.interval(15L, TimeUnit.SECONDS)
            .observeOn(Schedulers.io())
            .subscribe({ upload() }) { LogManager.error(it) }
        addDisposable(subscribeUpload)

        // Runs synchronously inside the constructor, after both subscriptions exist.
        zipLeftoverLogs()
    }

    // 初始化时先把日志缓存目录中已有的文件打包并上传
    private fun zipLeftoverLogs() {
        val eventLogFolder = File(CacheManager.eventLogPath)
        if (eventLogFolder.exists() && eventLogFolder.isDirectory) {
            val eventFiles = eventLogFolder.listFiles()
            var stamp = System.currentTimeMillis()
            for (file in eventFiles) {
                // Bumps the stamp until the archive name is free, e.g. if zip_1000.tar.gz exists
                // the file goes to zip_1001.tar.gz.
                while (File(CacheManager.eventLogZipPath, "zip_$stamp.tar.gz").exists()) stamp++
                FileCompressor.compressFile(
                    file,
                    File(CacheManager.eventLogZipPath, "zip_$stamp.tar.gz"),
                    true
                )
            }

            upload()
        }
    }

    private fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    // 把 log 列表写入文件，并进行打包
    private fun writeLogs(logList: List<String>) {
        LogManager.debug("writeLogs() log size = ${logList.size}")

        val logFile = obtainLogFile()

        for (msg in logList) {
            FileUtils.writeText(logFile, msg, true)
        }

        // Example: a pending file at 19000 that gains 2000 reaches 21000, at least 20480, and is
        // archived; below the limit it returns to logFiles.
        if (FileUtils.getFileSize(logFile) >= MAX_LOG_FILE_SIZE) {
            FileCompressor.compressFile(
                logFile,
                File(
                    CacheManager.eventLogZipPath,
                    "zip_${System.currentTimeMillis()}.tar.gz"
                ),
                true
            )
        } else {
            synchronized(lock) {
                logFiles.add(0, logFile)
            }
        }

        LogManager.debug("writeLogs() end")
    }

    // 获取日志文件
    private fun obtainLogFile(): File {
        val fileSize = logFiles.size
        LogManager.debug("getLogFile() log file list size = $fileSize")
        synchronized(lock) {
            if (logFiles.isNotEmpty()) {
                return logFiles.removeAt(fileSize - 1)
            }
        }

        val fileName = "${System.currentTimeMillis()}.log"
        return CacheManager.createEventLogFile(fileName)
    }

    // 将日志塞入队列
    fun enqueueLog(data: String) {
        subject.onNext(data)
    }

    fun upload() {
        if (!enabled) {
            LogManager.debug("upload() event log can not be used now")
            return
        }

        val logZipFolder = File(CacheManager.eventLogZipPath)
        if (logZipFolder.exists() && logZipFolder.isDirectory) {
            val loginService = ServiceLocator.getAccountService()
            // Falls back to 0 when there is no account service or it gives no id.
            val userId = loginService?.getUserId() ?: 0L

            val listFiles = logZipFolder.listFiles()
            if (listFiles.isEmpty()) {
                LogManager.debug("upload() no need to upload since listFiles is empty!")
                return
            }

            synchronized(lock) {
                // Pending small files are dropped from reuse, so the next writeLogs starts a new
                // file.
                logFiles.clear()
            }

            LogManager.debug("upload() start")

            for (file in listFiles) {
                val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                val filePart: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, requestBody)
                // Each archive is its own request; these subscriptions are not in disposables, so
                // stop does not cancel them.
                CommonApiProvider.API
                    .uploadOfflineFile(filePart, userId, "test")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(UploadCallback(file))
            }
        } else {
            LogManager.debug("upload() logZipFolder not exists or is not directory")
        }
    }

    /**
     * Ends writing and periodic upload; logs in the current buffer window are not written.
     */
    fun stop() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
    }

    /**
     * Only success deletes the archive; after an error it stays in the zip folder and is sent
     * again on a later upload.
     */
    class UploadCallback(private val file: File) : ResultObserver<NetworkPlaceholder>() {
        override fun onSuccess(result: NetworkPlaceholder) {
            LogManager.info("upload xdc event log success")
            file.delete()
        }

        override fun onNetworkError(e: Throwable) {
            LogManager.error("upload xdc event log error", e)
        }

        override fun onBusinessError(errorCode: Int, description: String?) {
            LogManager.error("upload xdc event log error: $errorCode --- $description")
        }
    }
}
