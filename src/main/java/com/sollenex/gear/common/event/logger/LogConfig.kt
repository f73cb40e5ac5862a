/*
 * Holds the upload settings that UploadChecker reads. The setters ignore zero or negative input
 * and keep the default or the last valid value.
 */
package com.sollenex.gear.common.event.logger

/**
 * 控制上传的几个关键变量
 * @property logSwitch log日志上传开关, 默认关闭
 * @property errorCountThreshold 错误日志数 到多少时才开始上传, 默认 20
 * @property uploadInterval 两次上传 log 的时间间隔, 默认3分钟, 单位为毫秒
 */
class LogConfig {
    private var logSwitch = false
    private var errorCountThreshold = 20
    /**
     * Stored in milliseconds: 3 * 60 * 1000 = 180000.
     */
    private var uploadInterval: Long = 3 * 60 * 1000L

    companion object {
    }

    fun isLogSwitch(): Boolean {
        return logSwitch
    }

    fun setLogSwitch(s: Boolean) {
        logSwitch = s
    }

    fun setErrorCountThreshold(eT: Int) {
        if (eT <= 0) return
        errorCountThreshold = eT
    }

    fun getErrorCountThreshold(): Int {
        return errorCountThreshold
    }

    // 传入单位为秒
    fun setUploadInterval(i: Int) {
        if (i <= 0) return
        // Converts seconds to milliseconds, so 300 becomes 300000. Multiplying by 1000L makes the
        // product a Long, so it cannot overflow Int.
        uploadInterval = i * 1000L
    }

    fun getUploadInterval(): Long {
        return uploadInterval
    }

    override fun toString(): String {
        return "{mLogSwitch = $logSwitch, mErrorCountThreshold = $errorCountThreshold, mUploadInterval = $uploadInterval}"
    }

}
