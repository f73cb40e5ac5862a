/*
 * Carries the outcome of one download under the task's tag. The File constructor marks the result
 * successful. The Throwable constructor stores the error, marks the result failed and leaves file
 * null.
 */
package com.rensara.framework.downloader

import java.io.File

/**
 * 下载结果对象
 */
class DownloadResult {

    val tag: String?
    var file: File? = null
        private set
    val isSuccess: Boolean
    private var error: Throwable? = null

    constructor(tag:String, file: File) {
        this.tag = tag
        this.file = file
        this.isSuccess = true
    }

    constructor(tag:String, throwable: Throwable) {
        this.tag = tag
        this.error = throwable
        this.isSuccess = false
    }
}
