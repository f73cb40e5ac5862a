/*
 * Maps cache categories to fixed subfolders of the storage cache and reports their sizes. Every
 * path and size getter resolves its folder again on each read, and nothing is cached here. The log
 * file creators use the same relative folders as the matching path getters.
 */
package com.sollenex.gear.common.base

import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.storage.Storage as CacheHelper
import com.rensara.framework.utils.ext.FileUtils
import java.io.File
import java.io.IOException

object CacheManager {

    val imageCachePath: String
        get() {
            val folder = CacheHelper.getCacheFile("image/image_cache")
            return folder.absolutePath
        }

    val smallImageCachePath: String
        get() {
            val folder = CacheHelper.getCacheFile("image/image_small_cache")
            return folder.absolutePath
        }

    val debugLogPath: String
        get() {
            val folder = CacheHelper.getCacheFile("log/log_debug")
            return folder.absolutePath
        }

    val debugLogZipPath: String
        get() {
            val folder = CacheHelper.getCacheFile("log/log_debug_zip")
            return folder.absolutePath
        }

    val eventLogPath: String
        get() {
            val folder = CacheHelper.getCacheFile("log/log_event")
            return folder.absolutePath
        }

    val eventLogZipPath: String
        get() {
            val folder = CacheHelper.getCacheFile("log/log_event_zip")
            return folder.absolutePath
        }

    /**
     * Measures the whole image folder, which covers both image_cache and image_small_cache.
     */
    val imageCacheSize: Long
        get() {
            val folder = CacheHelper.getCacheFile("image")
            return FileUtils.getFileSize(folder)
        }

    val networkCacheSize: Long
        get() {
            val folder = CacheHelper.getCacheFile("network")
            return FileUtils.getFileSize(folder)
        }

    val videoCacheSize: Long
        get() {
            val folder = CacheHelper.getCacheFile("video")
            return FileUtils.getFileSize(folder)
        }

    /**
     * Covers every log subfolder, including the debug and event folders and their zip folders.
     */
    val logCacheSize: Long
        get() {
            val folder = CacheHelper.getCacheFile("log")
            return FileUtils.getFileSize(folder)
        }

    @JvmStatic
    val totalCacheSize: Long
        get() {
            var totalSize = 0L
            // A failure stops the sum where it occurs, so the earlier sizes are kept: if video
            // fails, the result is network plus image.
            try {
                totalSize += networkCacheSize
                totalSize += imageCacheSize
                totalSize += videoCacheSize
                totalSize += logCacheSize
            } catch (e: Throwable) {
                LogManager.error("getTotalCacheSize Error", e)
            }
            return totalSize
        }

    @Throws(IOException::class)
    fun createDebugLogFile(fileName: String): File {
        // Must stay equal to the folder used by debugLogPath. Any IOException from storage reaches
        // the caller.
        return CacheHelper.createFile("log/log_debug", fileName)
    }

    @Throws(IOException::class)
    fun createEventLogFile(fileName: String): File {
        // Must stay equal to the folder used by eventLogPath.
        return CacheHelper.createFile("log/log_event", fileName)
    }

}
