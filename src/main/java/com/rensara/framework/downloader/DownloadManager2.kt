/*
 * Runs one download per enqueued task on a shared OkHttpClient that init builds once. enqueue
 * builds a chain that validates the task, cancels any earlier call, runs the HTTP request
 * synchronously on the io scheduler, writes the body to the task's file path and finally removes
 * the task from pendingTasks. DownloadObserver receives the outcome on the main thread, shows the
 * optional notifications and posts a DownloadResult carrying the task's tag to MessageBus, where
 * observeDownloads picks it up. init must run before any enqueued task reaches the filter, or that
 * task fails.
 */
package com.rensara.framework.downloader

import com.rensara.framework.interceptor.LoggingInterceptor
import com.rensara.framework.message.MessageBus
import com.rensara.framework.message.notification.NotificationManager2
import com.rensara.framework.message.notification.builder.BaseNotifyBuilder
import com.rensara.framework.utils.ext.writeBytes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 框架下载的入口类，配置和控制下载任务
 */
object DownloadManager2 {

    /**
     * Null until init runs; the filter rejects tasks while it is null, and a second call to init
     * throws.
     */
    private var client: OkHttpClient? = null

    /**
     * 初始化下载配置
     *
     * @param options 下载的配置选项
     */
    fun init(options: DownloadOptions) {
        if (client != null) {
            throw IllegalStateException("Download manager have already init")
        }

        val builder = OkHttpClient.Builder()
                .connectTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)

        // The custom interceptor is added before the logging one, so OkHttp runs it first as an
        // application interceptor.
        val interceptor = options.getInterceptor()
        if (interceptor != null) {
            builder.addInterceptor(interceptor)
        }

        if (options.isLoggingEnabled()) {
            builder.addInterceptor(LoggingInterceptor())
        }

        client = builder.build()
    }

    /**
     * 返回的 [Observable] 会发射 [DownloadResult] 通过 [.enqueue]
     *
     * @return 可观察的下载结果
     */
    fun observeDownloads(): Observable<DownloadResult> {
        return MessageBus.observe(DownloadResult::class.java)
    }

    /**
     * 加入队列下载任务
     *
     * @param task 下载任务
     * @param id 下载文件的通知ID
     * @param startBuilder 如果任务发起, 显示下载文件的通知
     * @param successBuilder 如果任务成功, 显示下载文件的通知
     * @param failBuilder 如果任务失败, 显示下载文件的通知
     */
    fun enqueue(task: DownloadTask,
                id: Int,
                startBuilder: BaseNotifyBuilder?,
                successBuilder: BaseNotifyBuilder?,
                failBuilder: BaseNotifyBuilder?) {

        // A task without a tag is skipped with no callback at all, because the tag keys the posted
        // DownloadResult.
        val tag = task.getTag()
        tag?.let {
            createObservable(task)
                         .subscribeOn(Schedulers.io())
                         .observeOn(AndroidSchedulers.mainThread())
                         .subscribeWith(
                                 DownloadObserver(startBuilder, id, successBuilder, tag,
                                         failBuilder))
        }
    }

    /**
     * 取消等待中的下载任务, 注意：这个取消的不是执行中的, 而是在等待队列的
     *
     * @param task 取消目标下载任务
     */
    fun cancel(task: DownloadTask) {
        if (pendingTasks.contains(task)) {
            pendingTasks.remove(task)
        }
    }

    /**
     * 下载一个项目构成的 [Observable]
     *
     * @param task 下载任务
     * @return 下载的被观察者
     */
    private fun createObservable(task: DownloadTask): Observable<File> {
        // The filter never returns false: it either passes the task or throws, so a bad setup
        // reaches onFailure through onError. doFinally runs after completion, error or disposal.
        return Observable.just(task)
                .filter(DownloadTaskFilter)
                .map(DownloadMapper(task))
                .doFinally(DownloadCleanup(task))
    }

    /**
     * 管理下载任务列表
     */
    private val pendingTasks: MutableList<DownloadTask> = mutableListOf()

    /**
     * [DownloadTask]过滤器
     */
    private object DownloadTaskFilter : Predicate<DownloadTask> {
        override fun test(task: DownloadTask): Boolean {
            if (client == null) {
                throw IllegalStateException("Download manager have not init")
            }

            if (!task.isValid()) {
                throw IllegalArgumentException("Download task parameter error")
            }

            return true
        }
    }

    /**
     * [DownloadTask]映射器
     *
     * @param task 下载任务
     */
    private class DownloadMapper(private val task: DownloadTask) : Function<DownloadTask, File> {
        /**
         * task and downloadTask are the same object, because createObservable passes the task both
         * to Observable.just and to this constructor.
         */
        override fun apply(downloadTask: DownloadTask) : File {
            // A call left over from an earlier run of the same task is cancelled and cleared
            // before a new one is made.
            val oldCall = downloadTask.getCall()
            if (oldCall != null) {
                oldCall.cancel()
                downloadTask.setCall(null)
            }

            downloadTask.setStatus(0)

            val response = executeRequest(downloadTask)

            // On a bad response the body is closed before throwing, and the exception reaches
            // onFailure through onError.
            val exception = validateResponse(response, task)
            if (exception != null) {
                response?.body()?.close()
                throw exception
            }

            return saveToFile(response, downloadTask)
        }
    }

    /**
     * [DownloadTask]结束后的清理动作
     */
    private class DownloadCleanup(private val task: DownloadTask) : Action {
        override fun run() {
            cancel(task)
        }
    }

    /**
     * [DownloadResult]的观察者
     *
     */
    class DownloadObserver
    /**
     * 构造函数
     *
     * @param id 下载文件的通知ID
     * @param startBuilder 如果任务发起, 显示下载文件的通知
     * @param successBuilder 如果任务成功, 显示下载文件的通知
     * @param tag 下载结果标签
     * @param failBuilder 如果任务失败, 显示下载文件的通知
     */
    (private val startBuilder: BaseNotifyBuilder?,
     private val id: Int,
     private val successBuilder: BaseNotifyBuilder?,
     private val tag: String,
     private val failBuilder: BaseNotifyBuilder?) : BaseDownloadObserver() {

        override fun onStart() {
            startBuilder?.let {
                NotificationManager2.show(startBuilder)
            }
        }

        // id is used only here, to cancel the notification when the stream completes without a
        // result.
        override fun onEmpty() {
            // 取消通知
            NotificationManager2.cancel(id)
        }

        override fun onResult(file: File) {
            successBuilder?.let {
                NotificationManager2.show(successBuilder)
            }

            // The tag lets subscribers of observeDownloads tell which task this file belongs to.
            MessageBus.post(DownloadResult(tag, file))
        }

        override fun onFailure(error: Throwable) {
            failBuilder?.let {
                NotificationManager2.show(failBuilder)
            }

            MessageBus.post(DownloadResult(tag, error))
        }
    }

    /**
     * 执行下载任务
     *
     * @param task 下载任务配置
     */
    private fun executeRequest(task: DownloadTask): Response? {
        val request = Request.Builder()
        val url = task.getUrl() ?: ""
        request.url(url)

        // The call is stored on the task so a later run can cancel it; execute blocks the current
        // io thread.
        task.setCall(client?.newCall(request.build()))

        task.setProgress(0f)
        // Status goes to 1 here, to 3 after the file is saved, and to 0 on reset or on an
        // unsuccessful HTTP code.
        task.setStatus(1)

        return task.getCall()?.execute()
    }

    /**
     * 保存下载数据为文件
     *
     * @param response 下载响应
     * @param task 下载任务配置
     */
    private fun saveToFile(response: Response?, task: DownloadTask): File {
        // Any existing file at the path is deleted and recreated, so each run overwrites it.
        val file = File(task.getFilePath())
        if (file.exists()) {
            file.delete()
        }

        file.createNewFile()

        // bytes() reads the whole body into memory before writing; a missing body leaves an empty
        // file that is still returned as the result.
        response?.body()?.bytes()?.let {
            file.writeBytes(it)
        }

        task.setProgress(1F)
        task.setStatus(3)

        return file
    }

    /**
     * 验证响应的正确性
     *
     * @param response 下载响应
     * @param task 下载任务配置
     */
    private fun validateResponse(response: Response?, task: DownloadTask): Exception? {
        // Returns the exception instead of throwing it, so the caller can close the body first;
        // null means the response is usable.
        if (response == null) {
            return NullPointerException("Get null response from request")
        }

        if (response.isSuccessful) {
            return null
        }

        // Example: a 404 with an empty message yields an IOException whose message starts
        // "ErrorCode: 404, ErrorMessage: null".
        task.setStatus(0)
        return IOException("ErrorCode: " + response.code()
                + ", ErrorMessage: " + (if (response.message().isNullOrEmpty()) {
                                          "null"
                                       } else response.message())
                + "}")
    }
}
