/*
 * Uploads the stored event logs over HTTP when the device is online. Each .log whose user
 * directory name is all digits is handled in turn. Files of 10 MiB or more are deleted. If the
 * current user is unset or a guest, the file is left for a later pass. Otherwise the file is
 * gzipped into that user's zip directory and posted as multipart with identifying headers. The
 * server's answer always deletes the zip. It then either deletes the source log or puts it back in
 * the pending cache.
 */
package com.sollenex.android.event.upload

import android.text.TextUtils
import com.rensara.framework.AppContext as App
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.FileUtils
import com.sollenex.android.client.parser.ResponseParser
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.common.format.NetworkUtils
import com.sollenex.android.event.LogFiles
import com.sollenex.android.event.LogGzipper
import com.sollenex.android.foundation.FoundationConfig as FoundationManager
import com.sollenex.android.foundation.http.ResponseListener
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.http.body.MultipartParams
import com.sollenex.android.foundation.util.FileUtils as FileUtils2
import java.io.FileInputStream

class HttpLogUploader : LogUploader2() {

    override fun flush() {
        // With no connection nothing is read or deleted, so the logs wait for a later flush.
        if (!NetworkUtils.isConnected(App.INSTANCE)) return
        try {
            LogManager.debug("upload() gzip file to server")
            val listFiles = LogFiles.listLogFiles()
            if (listFiles.isEmpty()) {
                LogManager.debug("upload() 暂无日志")
                return
            }
            for (fromFile in listFiles) {
                val grandpaFileName = fromFile.parentFile.parentFile.name
                LogManager.info("upload() grandpaFileName = $grandpaFileName")
                if (TextUtils.isDigitsOnly(grandpaFileName)) {
                    // 10 * 1024 * 1024 = 10485760 bytes. A file of exactly that size is also
                    // deleted without being uploaded.
                    val compressSize = 10 * 1024 * 1024
                    val fileSize = FileUtils.getFileSize(fromFile)
                    if (fileSize >= compressSize) {
                        LogManager.info("upload() file size exceeded threshold so drop it")
                        FileUtils2.deleteFile(fromFile)
                        continue
                    }
                    // This checks the uploader's current user, not the file's owner. While the
                    // current id is empty, "-1" or "0", the loop skips every file and leaves it on
                    // disk.
                    var userIdFinal = userId
                    // 1. 当前 userId 不合理
                    if (TextUtils.isEmpty(userIdFinal) || userIdFinal == "-1" || isGuest(userIdFinal)) {
                        LogManager.info("upload() current userId is invalid!")
                        continue
                    }
                    // 当前 userId 合理,且 grandpaFileName 也合理
                    if (isGuest(grandpaFileName)) {
                        LogManager
                            .info("upload() current log is invalid but user is valid")
                        userIdFinal = userId
                    } else {
                        userIdFinal = grandpaFileName
                    }
                    // The zip is named by timestamp and placed in the directory owner's
                    // event_log_zip, even when X-uid is the current user.
                    val toFile = LogFiles.newZipFile(grandpaFileName)
                    val zipResult = LogGzipper.compress(fromFile, toFile)
                    LogManager.info("upload() zipFile name = ${toFile.name} and zipResult = $zipResult")
                    if (zipResult) {
                        val headers = HashMap<String, String>()
                        headers["X-category"] = "user_behavior"
                        headers["X-uid"] = userIdFinal
                        headers["X-isCompress"] = "tar"
                        headers["Content-Encoding"] = "UTF-8"
                        // The header is four space-separated fields. Spaces in the model name are
                        // replaced by underscores, so "A B" becomes "A_B".
                        headers["User-Agent"] =
                            String.format(
                                "%s %s %s %s",
                                source,
                                NetworkUtil.getNetworkType(),
                                NetworkUtils.getAppVersion(App.INSTANCE),
                                NetworkUtil.getDeviceModelName().replace(" ".toRegex(), "_")
                            )
                        val inputStream = FileInputStream(toFile)
                        val body = MultipartParams()
                        body.addStream("file", toFile.name, inputStream, true)
                        // The upload is asynchronous, and the response is read from its isSuccess
                        // field as a Boolean. The loop moves on to the next file at once, so the
                        // callbacks may run after flush has returned.
                        FoundationManager.getInstance().httpService.upload(
                            "/upload/mobile/offlineFile",
                            body,
                            headers,
                            object : ResponseListener<Boolean> {
                                // On a true response the source log is deleted. On false it is
                                // cached under userIdFinal and stays on disk for the next flush.
                                override fun onResponse(response: Boolean) {
                                    FileUtils2.deleteFile(toFile)
                                    if (response) {
                                        FileUtils2.deleteFile(fromFile)
                                    } else {
                                        LogManager.debug("upload() onResponse failed")
                                        cacheFile(userIdFinal!!, fromFile)
                                    }
                                }

                                // A transport error is handled like a false response: the zip is
                                // deleted and the source is recached.
                                override fun onErrorResponse(exception: SNBFClientException) {
                                    LogManager.warn("upload() fail ${exception.message}")
                                    LogManager.debug("upload() onErrorResponse failed")
                                    FileUtils2.deleteFile(toFile)
                                    cacheFile(userIdFinal!!, fromFile)
                                }
                            },
                            ResponseParser<Boolean>("isSuccess", Boolean::class.java)
                        )
                    } else {
                        // 压缩失败，删除 zip 文件
                        FileUtils2.deleteFile(toFile)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception ends the whole pass. Files after the failing one wait for the next
            // flush.
            LogManager.error(e)
        }
    }

    companion object
}
