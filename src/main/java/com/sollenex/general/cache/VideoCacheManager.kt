/*
 * A lazily created, process-wide singleton holding one HttpProxyCacheServer. The server is built
 * on the first getProxyServer call with a limit of ten cached files and reused after that.
 */
package com.sollenex.general.cache

import android.annotation.SuppressLint
import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer

/**
 * 视频缓存管理类
 */
class VideoCacheManager {

    private var proxyServer: HttpProxyCacheServer? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: VideoCacheManager? = null

        fun getInstance(): VideoCacheManager {
            if (instance == null) {
                // Double-checked locking on the class, with @Volatile on instance, so at most one
                // instance is built even when threads race.
                synchronized(VideoCacheManager::class) {
                    if (instance == null) {
                        instance = VideoCacheManager()
                    }
                }
            }
            return instance!!
        }
    }

    // 初始化视频缓存服务
    fun getProxyServer(context: Context): HttpProxyCacheServer {
        // The context is used only on the first call, and contexts passed later are ignored.
        if (proxyServer == null) {
            // 最多缓存10个文件
            proxyServer = HttpProxyCacheServer.Builder(context).maxCacheFilesCount(10).build()
        }
        return proxyServer!!
    }
}
