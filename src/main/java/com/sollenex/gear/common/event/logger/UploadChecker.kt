/*
 * Decides whether logs may be uploaded. recordLog counts entries whose level is "E". canUpload
 * requires the switch to be on, the count to reach the threshold, and the stored last-upload time
 * to be older than the interval. The count lives only in memory until resetErrorCount is called.
 */
package com.sollenex.gear.common.event.logger

import com.rensara.framework.log.debug.LogManager

/**
 * 检测模块, 用于判断需不需要调用上传接口。
 * 1、检测时间
 *
 */
class UploadChecker {
    private var errorCount: Int = 0
    private val config = LogConfig()

    fun recordLog(container: XDCDebugLogContainer) {
        if (container.level == "E") {
            errorCount++
        }
        LogManager.debug("calculateLog() mErrorCount = $errorCount")
    }

    fun canUpload(): Boolean {
        LogManager.debug("canUpload() mConfig = $config")
        if (!config.isLogSwitch()) {
            LogManager.debug("canUpload() can not upload log switch is closed!")
            return false
        }

        // With the default threshold of 20, nineteen errors still return false.
        if (errorCount < config.getErrorCountThreshold()) {
            LogManager.debug("canUpload() error count is not enough!")
            return false
        }

        // The comparison is strictly greater, so exactly one interval after the last upload is
        // still too soon.
        var uploadFlag = System.currentTimeMillis() - DebugLogStorageManager.getLogUploadTime() > config.getUploadInterval()
        LogManager.debug("canUpload() uploadFlag = $uploadFlag")
        return uploadFlag
    }

    /**
     * A null argument leaves that setting unchanged.
     */
    fun updateConfig(switch: Boolean?, errorCountThreshold: Int?, uploadInterval: Int?) {
        switch?.let { config.setLogSwitch(it) }
        errorCountThreshold?.let { config.setErrorCountThreshold(it) }
        uploadInterval?.let { config.setUploadInterval(it) }
    }

    fun resetErrorCount() {
        errorCount = 0
    }

}
