/*
 * Uploads the app's log files to a server, on a 15-second repeating timer while the app runs and
 * once more when it stops. A main-thread Handler holds a weak link to the uploader and, on each
 * tick, calls flushOffMainThread and then queues the next tick. flush checks network and the HTTP
 * handler, then walks every listed log file. It gzips each accepted file, sends it under a user
 * id, and keeps or deletes the original depending on the server reply.
 */
package com.sollenex.android.event.upload

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.event.HttpRequestHandler
import com.sollenex.android.event.LogFiles
import com.sollenex.android.event.LogGzipper
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.body.MultipartParams
import com.sollenex.android.foundation.util.FileUtils as FileUtils2
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference

class LogUploader3 : LogUploader2() {

    companion object {

        private const val MSG_ID_TRY_TO_UPLOAD = 1

        private const val ONE_SECOND = 1000L

        /**
         * 15 × 1000 = 15000 ms between upload attempts.
         */
        private const val MSG_DELAY = 15L * ONE_SECOND

        /**
         * 10 × 1024 × 1024 = 10485760 bytes; a file of this size or larger is deleted rather than
         * sent.
         */
        private const val FILE_SIZE_THRESHOLD = 10L * 1024 * 1024

        // Periodically flushes and tries to upload logs on the main thread.
        class UploadHandler(uploader: LogUploader3) : Handler(Looper.getMainLooper()) {

            /**
             * A weak reference lets the uploader be collected while a delayed message is still
             * queued; after that, get() returns null and the tick does nothing.
             */
            private val uploaderRef = WeakReference(uploader)

            override fun handleMessage(msg: Message) {

                if (msg != null && msg.what == MSG_ID_TRY_TO_UPLOAD) {
                    LogManager.instance.debug("${MSG_DELAY / ONE_SECOND} seconds is coming so try to upload logs")
                    uploaderRef.get()?.flushOffMainThread()
                    // Queuing the next delayed message here makes the timer repeat until
                    // cancelUpload removes it.
                    uploaderRef.get()?.registerLifecycle()
                }
            }
        }
    }

    private val handler = UploadHandler(this)

    override fun onAppStart() {
        registerLifecycle()
    }

    /**
     * Pending ticks are removed first, so no timed flush runs after the stop-time flush.
     */
    override fun onAppStop() {
        cancelUpload()
        flushOffMainThread()
    }

    private fun registerLifecycle() {
        handler.sendEmptyMessageDelayed(MSG_ID_TRY_TO_UPLOAD, MSG_DELAY)
    }

    private fun cancelUpload() {
        handler.removeMessages(MSG_ID_TRY_TO_UPLOAD)
    }

    /**
     * The user the logs are kept for: the page name, as in LogUploader2.
     */
    private fun currentUserId(): String = userId ?: ""

    public override fun flush() {

        // 未联网暂不上传
        if (!NetworkUtils.isConnected(AppContext.instance)) {
            LogManager.instance.debug("upload() 暂无网络")
            return
        }

        // A local copy keeps one non-null handler for the whole loop and its callbacks, even if
        // the field changes meanwhile.
        val httpHandler = this.httpHandler
        if (httpHandler == null) {
            LogManager.instance.error("you must set upload worker!")
            return
        }

        try {
            val logFileList: List<File> = LogFiles.listLogFiles()

            if (logFileList.isEmpty()) {
                LogManager.instance.debug("upload() 暂无日志")
                return
            }

            // clearCache runs before the loop, which may then call cacheFile again for failed
            // uploads.
            clearCache()

            for (file2Upload in logFileList) {

                val parentFile = file2Upload.parentFile

                val grandpaFile = parentFile.parentFile

                // The log owner is taken from the grandparent directory name, e.g.
                // .../12345/dir/log gives "12345".
                val grandpaFileName = grandpaFile.name

                LogManager.instance.info("upload() grandpaFileName = $grandpaFileName")

                // isDigitsOnly returns true for an empty string, so the empty check is needed to
                // skip unnamed directories.
                if (TextUtils.isEmpty(grandpaFileName) || !TextUtils.isDigitsOnly(grandpaFileName)) {
                    continue
                }

                // 文件大于10MB直接丢掉，不上传.
                if (FileUtils.getFileSize(file2Upload) >= FILE_SIZE_THRESHOLD) {
                    LogManager.instance.info("upload() file size exceeded threshold so drop it")
                    FileUtils2.delete(file2Upload)
                    continue
                }

                // 未登录不上传
                if (TextUtils.isEmpty(currentUserId()) || currentUserId() == "-1" || isGuest(currentUserId())) {
                    LogManager.instance.debug("upload() current userId is invalid!")
                    continue
                }

                // A guest's logs are sent under the current user's id, but the zip is still named
                // after the directory.
                var uploadUserId = grandpaFileName
                if (isGuest(grandpaFileName)) {
                    LogManager.instance.debug("upload() current log is invalid but user is valid")
                    uploadUserId = currentUserId()
                }

                // create zip file
                val zipFileWillUpload = LogFiles.newZipFile(grandpaFileName)

                val zipResult = LogGzipper.compress(file2Upload, zipFileWillUpload)

                LogManager.instance.debug("upload() zipFile name = ${zipFileWillUpload.name} and zipResult = $zipResult")

                // 压缩文件失败
                if (!zipResult) {
                    // Only the zip is removed; the original log stays for the next flush.
                    FileUtils2.delete(zipFileWillUpload)
                    continue
                }

                val uploadFileStream = FileInputStream(zipFileWillUpload)

                val multipartParams = MultipartParams()
                multipartParams.addFile("file", zipFileWillUpload.name, uploadFileStream, true)

                // request returns before the reply, so cleanup happens in the callback. The zip is
                // always deleted there. The original is deleted only on a true response; otherwise
                // it is cached under uploadUserId.
                httpHandler.request(uploadUserId, multipartParams, object : ResponseListener<Boolean> {
                    override fun onResponse(response: Boolean) {
                        LogManager.instance.debug("upload() response = $response")

                        // 无论上传成功还是失败，都不需要留着这个zip文件了。
                        FileUtils2.delete(zipFileWillUpload)

                        if (response) {
                            FileUtils2.delete(file2Upload)
                        } else {
                            LogManager.instance.debug("upload() onResponse failed")
                            cacheFile(uploadUserId, file2Upload)
                        }
                    }

                    override fun onErrorResponse(exception: SNBFClientException) {
                        LogManager.instance.error("upload() fail " + exception.message)
                        LogManager.instance.debug("upload() onErrorResponse failed")
                        // 无论上传成功还是失败，都不需要留着这个zip文件了。
                        FileUtils2.delete(zipFileWillUpload)

                        cacheFile(uploadUserId, file2Upload)
                    }
                })


            }
        } catch (e: Exception) {
            // An exception thrown for one file ends the loop, so the remaining files wait for the
            // next flush.
            LogManager.instance.error(e)
        }

    }
}
