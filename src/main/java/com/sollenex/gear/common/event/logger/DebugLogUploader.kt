/*
 * Collects debug log lines, appends them to a log file in batches and uploads prepared gzip files
 * on request. log() pushes entries into a subject that is buffered on one thread in ten-second
 * windows. writeLogs appends each non-empty batch to LogFileManager's file and reports every entry
 * to uploadChecker, whose limits come from a remote config fetched during construction.
 * checkUpload() consults uploadChecker and requestUpload() does not; both schedule an UploadTask
 * on the io worker. The uploading flag is shared by writeLogs and UploadTask, so file writes are
 * skipped while a batch is in flight.
 */
package com.sollenex.gear.common.event.logger

import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.JsonObject
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.util.AppSchedulers
import com.sollenex.gear.common.service.ServiceLocator
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import rx.functions.Action0

class DebugLogUploader {
    private val debugLogSubject = PublishSubject.create<XDCDebugLogContainer>()
    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()
    private val uploadChecker = UploadChecker()
    /**
     * Holds the observer registered with the process lifecycle so release() can remove it; stays
     * null if registration threw.
     */
    private var lifecycleObserver: LogLifeCycleObserver? = null

    /**
     * Set by UploadTask through compareAndSet. Cleared after every callback of a batch has counted
     * down.
     */
    private val uploading = AtomicBoolean(false)

    /**
     * Each read starts an asynchronous config fetch and returns Unit. The parsed values go to
     * uploadChecker.updateConfig, not to the caller.
     */
    private val uploadConfig: Unit
        get() {
            val appService = ServiceLocator.getAppService()
            if (appService != null) {

                // The fetch is asynchronous: the getter returns at once, and uploadChecker keeps
                // its previous config until onResponse runs. Nothing is fetched when no app
                // service is available.
                appService.fetchJson("log_upload_config_1.0", object : ResponseListener<JsonObject> {
                    override fun onResponse(o: JsonObject?) {
                        try {
                            LogManager.debug("getLogConfig() response = " + o)
                            //errorCount 错误阈值；uploadInterval 上传时间间隔
                            if (o == null || isJsonFieldMissing(o, "data")) {
                                return
                            }
                            val dataObject = o.getAsJsonObject("data")
                            if (isJsonFieldMissing(dataObject, "log_upload_config_1.0")) {
                                return
                            }
                            val logObject = dataObject.getAsJsonObject("log_upload_config_1.0")
                            if (isJsonFieldMissing(logObject, "content")) {
                                return
                            }
                            val contentObject = logObject.getAsJsonObject("content")
                            // Each of the three fields becomes null when absent. Only an
                            // upload_switch of exactly 1 enables uploading, so 0, 2 or a missing
                            // switch all pass false. A present but non-numeric value throws and is
                            // logged by the catch below, leaving the config unchanged.
                            val uploadSwitch = if (contentObject.get("upload_switch") != null) contentObject.get("upload_switch").asInt else null
                            val errorCount = if (contentObject.get("error_threshold") != null) contentObject.get("error_threshold").asInt else null
                            val uploadInterval = if (contentObject.get("upload_interval") != null) contentObject.get("upload_interval").asInt else null
                            uploadChecker.updateConfig(uploadSwitch == 1, errorCount, uploadInterval)
                        } catch (e: Exception) {
                            LogManager.error(e)
                        }

                    }

                    override fun onErrorResponse(e: SNBFClientException) {
                        LogManager.error("getLogConfig failure!", e)
                    }
                })
            }
        }

    /**
     * Registration failures are swallowed so cleanup, the config fetch and the log stream are
     * still set up; lifecycleObserver then stays null.
     */
    init {
        try {
            val observer = LogLifeCycleObserver(this)
            ProcessLifecycleOwner.get().getLifecycle().addObserver(observer)
            lifecycleObserver = observer
        } catch (e: Exception) {
            //do nothing
        }

        //初始化清理日志文件
        LogFileManager.cleanupLogs()
        //获取配置
        uploadConfig
        //每10秒缓冲一次，过滤空列表
        val logDisposable = debugLogSubject.observeOn(io.reactivex.schedulers.Schedulers.single()).buffer(INTERVAL_SECONDS.toLong(), TimeUnit.SECONDS).filter(NonEmptyListPredicate).subscribe(object : Consumer<Any> {
            override fun accept(o: Any) {
                try {
                    // The buffer emits lists of containers, so this cast holds; a write failure is
                    // logged and that batch is lost without ending the stream.
                    writeLogs(o as List<XDCDebugLogContainer>)
                } catch (e: Exception) {
                    LogManager.error(e)
                }

            }
        }, ErrorLogConsumer)
        // Registered so release() disposes the subscription.
        addDisposable(logDisposable)
    }

    /**
     * 检查是否需要上传日志
     */
    fun checkUpload() {
        // canUpload decides from the fetched config and the entries recorded in writeLogs; when it
        // returns false no task is scheduled.
        if (!uploadChecker.canUpload()) {
            LogManager.debug("checkUpload() no need to upload")
            // The flag belongs to UploadTask, which clears it once its batch has finished.
            return
        }

        scheduleUpload()
    }

    @Throws(IOException::class)
    private fun writeLogs(logs: List<XDCDebugLogContainer>) {
        LogManager.debug("writeLogs() log size = " + logs.size)
        // While a batch is uploading, the whole buffered list is skipped rather than written, so
        // entries logged during an upload are not kept.
        if (uploading.get()) {
            LogManager.debug("writeLogs() upload log is going on")
            return
        }
        val file = LogFileManager.getLogFile()
        for (container in logs) {
            // Appends each entry's data to the same file in arrival order, then passes the entry
            // to uploadChecker.recordLog so later checkUpload calls take it into account.
            FileUtils.writeText(file, container.data, true)
            uploadChecker.recordLog(container)
        }
    }

    fun log(level: String, data: String) {
        debugLogSubject.onNext(XDCDebugLogContainer(level, data))
    }

    /**
     * Schedules an upload without asking uploadChecker, unlike checkUpload; UploadTask's own empty
     * check and flag check still apply.
     */
    fun requestUpload() {
        scheduleUpload()
    }

    /**
     * Called only by UploadTask after its latch has reached zero.
     */
    private fun markUploadIdle() {
        uploading.set(false)
    }

    /**
     * Scheduling never blocks the caller; a second task that starts while one is running returns
     * at the compareAndSet in UploadTask.
     */
    private fun scheduleUpload() {
        AppSchedulers.ioWorker.schedule(UploadTask(this))
    }


    /**
     * 释放资源
     */
    fun release() {
        // Disposing ends the buffering subscription, so entries passed to log() afterwards are no
        // longer written to the file.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose()
        }
        lifecycleObserver?.let {
            try {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(it)
            } catch (e: Exception) {
                //do nothing
            }
            lifecycleObserver = null
        }
    }

    private fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    /**
     * 判断字段是否缺失
     */
    private fun isJsonFieldMissing(obj: JsonObject?, field: String?): Boolean {
        // Returns true for a null object or field name, an absent key, or a key whose value is
        // JSON null; the config parser stops at the first such gap.
        return obj == null || field == null || !obj.has(field) || obj.get(field) == null || obj.get(field).isJsonNull
    }

    /**
     * Runs on the io worker and uploads every container from LogFileManager as one batch, blocking
     * until all of their callbacks have reported.
     */
    private class UploadTask internal constructor(private val uploader: DebugLogUploader) : Action0 {
        override fun call() {
            try {
                val logs = LogFileManager.getUploadContainers()
                // Returning before the compareAndSet leaves the flag untouched, so an empty batch
                // never blocks writeLogs.
                if (logs == null || logs.isEmpty()) {
                    return
                }
                // Only the task that flips the flag from false to true proceeds; any other task
                // running at the same time returns here.
                if (!uploader.uploading.compareAndSet(false, true)) {
                    return
                }

                LogManager.debug("uploadLogInternal() start!")
                DebugLogStorageManager.setLogUploadTime(System.currentTimeMillis())
                // One count per container: each upload callback, or a missing app service, counts
                // down once. Example: three containers start the latch at 3, and await returns
                // after the third countdown.
                val latch = CountDownLatch(logs.size)
                //批量上传
                for (logContainer in logs) {
                    val file = logContainer.srcFile
                    val gzipFile = logContainer.gzipFile
                    val appService = ServiceLocator.getAppService()
                    if (appService != null) {
                        appService.uploadFile(gzipFile, UploadCallback(gzipFile, file, latch, this, logs))
                    } else {
                        latch.countDown()
                    }
                }
                // Blocks this io worker thread until every container is accounted for; only then
                // is the flag cleared and writeLogs resumes writing.
                latch.await()
                uploader.markUploadIdle()
            } catch (e: Exception) {
                LogManager.error(e)
            }

        }

        /**
         * Handles one container's upload result; every path ends by counting the shared latch
         * down.
         */
        class UploadCallback internal constructor(private val gzipFile: File, private val srcFile: File, private val latch: CountDownLatch, private val task: UploadTask, private val logs: List<UploadLogContainer>) : ResponseListener<JsonObject> {

            override fun onResponse(response: JsonObject?) {
                try {
                    // If handling the response throws, the gzip file is still deleted and the
                    // latch still counted down, so the batch can finish.
                    handleUploadResult(response)
                } catch (e: Exception) {
                    LogManager.error("uploadLogInternal() upload debug log fail gzipFile = " + gzipFile.getName(), e)
                    gzipFile.delete()
                    latch.countDown()
                }
            }

            private fun handleUploadResult(response: JsonObject?) {
                // Success needs a non-null response whose data object holds result true; any
                // missing part leaves result false. Example: {"data":{"result":true}} succeeds,
                // {"data":{}} fails.
                var result = false
                if (response != null) {
                    val responseElement = response!!.getAsJsonObject("data")
                    if (responseElement != null) {
                        val resultElement = responseElement.get("result")
                        if (resultElement != null) {
                            result = resultElement.getAsBoolean()
                        }
                    }
                }
                //删除压缩文件
                gzipFile.delete()
                //返回值为true表示上传成功
                if (result) {
                    LogManager.info("uploadLogInternal() upload debug log success gzipFile name = " + gzipFile.getName())
                    // A success resets the checker's error count and removes the source file; on a
                    // false result the source file stays on disk.
                    task.uploader.uploadChecker.resetErrorCount()
                    //删除之前保存的文件
                    srcFile.delete()
                } else {
                    LogManager.error("uploadLogInternal() upload debug log fail gzipFile = " + gzipFile.getName())
                }
                latch.countDown()
            }

            /**
             * Transport failure is treated like a false result: the gzip file is deleted and the
             * source file kept.
             */
            override fun onErrorResponse(exception: SNBFClientException?) {
                LogManager.error("upload debug log fail", exception)
                gzipFile.delete()
                latch.countDown()
            }
        }
    }

    companion object {
        /**
         * Length in seconds of each buffer window used in init.
         */
        private val INTERVAL_SECONDS = 10
    }
}
