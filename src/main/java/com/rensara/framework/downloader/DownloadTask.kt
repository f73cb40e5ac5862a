/*
 * Describes one download through chained with-setters, and carries the runtime status, progress
 * and active OkHttp call that DownloadManager2 updates. isValid decides whether the task may
 * start, and getFilePath gives the target file.
 */
package com.rensara.framework.downloader

import java.io.File
import okhttp3.Call

/**
 * 下载任务配置对象
 */
class DownloadTask {

    // 任务状态
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status

    private var tag: String? = null
    private var url: String? = null
    private var progress: Float = 0.toFloat()
    private var folderPath: String? = null
    private var fileName: String? = null

    @Status
    private var status: Int = 0

    /**
     * Kept so that a repeated run of the same task can cancel the earlier request before issuing a
     * new one.
     */
    private var call: Call? = null

    fun getTag(): String? {
        return tag
    }

    fun getUrl(): String? {
        return url
    }

    fun setProgress(progress: Float) {
        this.progress = progress
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setCall(call: Call?) {
        this.call = call
    }

    fun getCall(): Call? {
        return call
    }

    /**
     * 设置下载任务的标签
     *
     * @param tag 任务标签
     */
    fun withTag(tag: String): DownloadTask {
        this.tag = tag
        return this
    }

    /**
     * 设置下载文件的地址
     *
     * @param url 下载目标地址
     */
    fun withUrl(url: String): DownloadTask {
        this.url = url
        return this
    }

    /**
     * 设置下载文件的目录和名字
     *
     * @param folderPath 下载文件存放的目录 i.e.: /download
     * @param fileName   下载文件名 i.e.: example.zip
     */
    fun withFile(folderPath: String, fileName: String): DownloadTask {
        this.folderPath = folderPath
        this.fileName = fileName
        return this
    }

    /**
     * 获取文件完整路径
     */
    fun getFilePath(): String {
        // Example: folder "/download" and name "example.zip" give "/download/example.zip" where
        // the separator is "/".
        return folderPath + File.separator + fileName
    }

    /**
     * 下载任务参数是否正确
     */
    fun isValid(): Boolean {
        // Tag, URL, folder and file name must all be non-null and non-empty; an empty tag alone
        // makes this false.
        return !(tag.isNullOrEmpty() || url.isNullOrEmpty()
                || folderPath.isNullOrEmpty() || fileName.isNullOrEmpty())
    }

    companion object
}
