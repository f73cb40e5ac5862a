/*
 * Holds the settings that init reads to build the download client: a logging switch, one timeout
 * in milliseconds used for connect, read and write, and an optional custom interceptor.
 */
package com.rensara.framework.downloader

import com.rensara.framework.interceptor.CustomInterceptor

/**
 * 下载配置选项
 *
 */
class DownloadOptions {
    // 是否开启下载日志
    private var loggingEnabled: Boolean = false

    // 下载的最大超时时间
    private var timeout: Long = 0

    // 下载的自定义拦截器
    private var interceptor: CustomInterceptor? = null

    /**
     * 是否开启下载调试
     */
    fun isLoggingEnabled(): Boolean {
        return loggingEnabled
    }

    /**
     * 下载额超时时间
     */
    fun getTimeout(): Long {
        // With the default of 0, OkHttp applies no timeout to connect, read or write.
        return timeout
    }

    /**
     * 获取自定义拦截器
     */
    fun getInterceptor(): CustomInterceptor? {
        return interceptor
    }

    /**
     * 设置是否开启调试
     *
     * @param enable 开启或者关闭调试
     */
    fun setLoggingEnabled(enable: Boolean): DownloadOptions {
        this.loggingEnabled = enable
        return this
    }
}
