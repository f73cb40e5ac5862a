/*
 * Holds settings for two disk image caches, a main one and a small one, along with the bitmap
 * format, memory cache and header interceptor. Each setter returns the same instance so calls can
 * be chained, for example ImageCacheConfig().setCacheDirName("a").setCacheEnabled(false).
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import com.rensara.framework.interceptor.CustomInterceptor

class ImageCacheConfig {
    private var cacheDirName = "image_cache"
    /**
     * 50 * 1024 is computed as Int (51200), then the multiplication by 1024L widens it to Long,
     * giving 52,428,800 bytes.
     */
    private var cacheSize: Long = 50 * 1024 * 1024L
    private var smallCacheDirName = "image_small_cache"
    /**
     * 10 * 1024 * 1024L = 10,485,760 bytes.
     */
    private var smallCacheSize: Long = 10 * 1024 * 1024L
    /**
     * RGB_565 stores two bytes per pixel and no alpha channel, half the memory of ARGB_8888.
     */
    private var bitmapConfig = Bitmap.Config.RGB_565
    private var cacheEnabled = true
    private var smallCacheEnabled = true
    /**
     * Both this and headerInterceptor start as null, so callers of getMemoryCache and
     * getHeaderInterceptor must handle null.
     */
    private var memoryCache: DataRefresher? = null
    private var headerInterceptor: CustomInterceptor? = null

    fun getCacheDirName(): String {
        return cacheDirName
    }

    fun getCacheSize(): Long {
        return cacheSize
    }

    fun getSmallCacheDirName(): String {
        return smallCacheDirName
    }

    fun getSmallCacheSize(): Long {
        return smallCacheSize
    }

    fun getBitmapConfig(): Bitmap.Config {
        return bitmapConfig
    }

    fun isCacheEnabled(): Boolean {
        return cacheEnabled
    }

    fun isSmallCacheEnabled(): Boolean {
        return smallCacheEnabled
    }

    fun getMemoryCache(): DataRefresher? {
        return memoryCache
    }

    fun getHeaderInterceptor(): CustomInterceptor? {
        return headerInterceptor
    }

    /**
     * 设置图片的缓存文件夹的名字
     *
     * @param cacheDirName 缓存文件夹
     * @return 返回
     */
    fun setCacheDirName(cacheDirName: String): ImageCacheConfig {
        // The name is stored as given, with no check for empty text or for a clash with the small
        // cache name.
        this.cacheDirName = cacheDirName
        return this
    }

    /**
     * 设置图片的缓存文件夹的名字
     *
     * @param smallCacheDirName 缓存文件夹
     * @return 返回
     */
    fun setSmallCacheDirName(smallCacheDirName: String): ImageCacheConfig {
        this.smallCacheDirName = smallCacheDirName
        return this
    }

    /**
     * 设置图片的缓存开关
     *
     * @param cacheEnabled 是否缓存图片
     * @return 返回
     */
    fun setCacheEnabled(cacheEnabled: Boolean): ImageCacheConfig {
        // Only stores the flag; whether caching is skipped depends on the code that reads
        // isCacheEnabled.
        this.cacheEnabled = cacheEnabled
        return this
    }

    /**
     * 设置图片的尺寸缓存开关
     *
     * @param smallCacheEnabled
     * @return 返回
     */
    fun setSmallCacheEnabled(smallCacheEnabled: Boolean): ImageCacheConfig {
        this.smallCacheEnabled = smallCacheEnabled
        return this
    }

    /**
     * 设置拦截器
     *
     * @param headerInterceptor 拦截器
     * @return 返回
     */
    fun setHeaderInterceptor(headerInterceptor: CustomInterceptor): ImageCacheConfig {
        this.headerInterceptor = headerInterceptor
        return this
    }
}
