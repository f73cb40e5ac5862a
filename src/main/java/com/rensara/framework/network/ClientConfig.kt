package com.rensara.framework.network

import okhttp3.Interceptor

class ClientConfig {

    private var baseUrl: String = ""

    /**
     * Interceptors.
     */
    private var interceptors: List<Interceptor> = mutableListOf()

    /**
     * Name of the cache directory.
     */
    private var cacheName: String = "network_cache"

    /**
     * Size of the cache.
     */
    private var cacheSize: Long = 100L * 1024 * 1024
}
